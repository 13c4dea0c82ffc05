package jp.co.d3p.dreamclock00.amane.model;

/**
 * One call of the character: its action name, the voice file it plays and the alarm sound.
 */
public class PhoneCallInfo {
    private final String name;
    private final String voice;
    private final String soundFileName;

    public PhoneCallInfo(String name, String voice, String soundFileName) {
        this.name = name;
        this.voice = voice;
        this.soundFileName = soundFileName;
    }

    public String getName() {
        return name;
    }

    public String getVoice() {
        return voice;
    }

    public String getSoundFileName() {
        return soundFileName;
    }
}

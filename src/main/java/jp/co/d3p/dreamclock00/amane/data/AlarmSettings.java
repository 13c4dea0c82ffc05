package jp.co.d3p.dreamclock00.amane.data;

/**
 * The alarm: its time (with the date it was last scheduled for), whether it is set, snooze, and
 * the number of voices at scheduling.
 */
public class AlarmSettings {
    private final DateTime time = new DateTime();
    public boolean enabled = false;
    public boolean snooze = false;
    public int voiceCount = 0;

    public DateTime getTime() {
        return time;
    }

    public void copyFrom(AlarmSettings other) {
        time.copyFrom(other.time);
        enabled = other.enabled;
        snooze = other.snooze;
        voiceCount = other.voiceCount;
    }
}

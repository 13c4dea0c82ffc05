package jp.co.d3p.dreamclock00.amane;

/**
 * Told of the character's voice events; the first one starts the first shutter sequence.
 */
class VoiceEventListener {

    private final ShootingActivity activity;

    VoiceEventListener(ShootingActivity activity) {
        this.activity = activity;
    }

    void onVoiceEvent() {
        ShootingActivity.startFirstSequence(activity);
    }
}

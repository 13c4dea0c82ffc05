package jp.co.d3p.dreamclock00.amane;

import android.media.MediaPlayer;

/**
 * Told when the call's voice ends: hangs up and closes the screen 3 s later.
 */
class PhoneCallListener implements MediaPlayer.OnCompletionListener {

    private final DreamPhoneActivity activity;

    PhoneCallListener(DreamPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.showHangUpState();
        activity.handler.postDelayed(activity.timeoutRunnable, 3000);
    }
}

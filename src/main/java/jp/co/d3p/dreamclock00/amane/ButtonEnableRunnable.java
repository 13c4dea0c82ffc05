package jp.co.d3p.dreamclock00.amane;

import android.widget.Button;

/**
 * Turns the shutter and the camera switch on or off while a shot is under way.
 */
class ButtonEnableRunnable implements Runnable {

    private final ShootingActivity activity;
    private final boolean enabled;

    ButtonEnableRunnable(ShootingActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        ShootingActivity.setButtonEnabled((Button) activity.findViewById(R.id.shutter_button), enabled);
        ShootingActivity.setButtonEnabled((Button) activity.findViewById(R.id.change_camera), enabled);
    }
}

package jp.co.d3p.dreamclock00.amane;

import jp.co.d3p.dreamclock00.amane.voice.CameraStateListener;

/**
 * Told by the shutter controller at the end of a shutter voice. The shutter moment shoots a
 * sequence nobody pressed for (the first one, the switch to the front camera); a pressed shutter
 * is shot by onShutterFinished, so it is not shot twice.
 */
class CameraStateObserver implements CameraStateListener {

    private final ShootingActivity activity;

    CameraStateObserver(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShutter() {
        if (!activity.shutterPressed) activity.triggerShutter();
    }

    @Override
    public void onShutterFinished() {
        ShootingActivity.onShutterFinished(activity);
    }
}

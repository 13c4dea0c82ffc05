package jp.co.d3p.dreamclock00.amane;

/**
 * The shot on an album picture: the figure is captured and laid over the picture.
 */
class CaptureRunnable implements Runnable {

    private final ShootingActivity activity;

    CaptureRunnable(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.voiceManager.capture(activity.captureListener);
    }
}

package jp.co.d3p.dreamclock00.amane;

/**
 * Closes the phone screen: the ring timeout and the close after hanging up.
 */
class TimeoutRunnable implements Runnable {

    private final DreamPhoneActivity activity;

    TimeoutRunnable(DreamPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}

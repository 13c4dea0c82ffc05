package jp.co.d3p.dreamclock00.amane;

import jp.co.d3p.dreamclock00.amane.data.AlarmSettings;
import jp.co.d3p.dreamclock00.amane.data.DateTime;

/**
 * Snooze: arms a copy of the stored alarm again for 5 minutes from now, through the same
 * scheduling code as the alarm screen, then closes the screen.
 */
class AlarmTimeoutTask implements Runnable {

    private final AlarmDialogActivity activity;

    AlarmTimeoutTask(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AlarmSettings alarm = new AlarmSettings();
        alarm.copyFrom(DreamClockApplication.getAppData().getAlarm());
        alarm.getTime().copyFrom(new DateTime(System.currentTimeMillis() + 5 * 60 * 1000));
        AlarmActivity.setAlarm(activity, alarm);
        activity.finish();
    }
}

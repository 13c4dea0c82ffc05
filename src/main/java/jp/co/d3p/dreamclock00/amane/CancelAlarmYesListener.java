package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the cancel-alarm dialog: cancels and disables the stored alarm, saved, then closes the
 * screen.
 */
class CancelAlarmYesListener implements DialogInterface.OnClickListener {

    private final AlarmActivity activity;

    CancelAlarmYesListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DreamClockApplication.getAppData().cancelAlarm(activity, true);
        activity.finish();
    }
}

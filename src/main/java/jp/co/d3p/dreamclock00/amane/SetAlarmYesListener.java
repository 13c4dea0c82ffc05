package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the set-alarm dialog: stores and schedules the edited alarm, then closes the screen.
 */
class SetAlarmYesListener implements DialogInterface.OnClickListener {

    final AlarmActivity activity;

    SetAlarmYesListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlarmActivity.setAlarm(activity, activity.alarm);
        activity.finish();
    }
}

package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * No of the snooze dialog: no snooze, back to the clock.
 */
class SnoozeNoListener implements DialogInterface.OnClickListener {

    private final AlarmDialogActivity activity;

    SnoozeNoListener(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.returnToClock();
    }
}

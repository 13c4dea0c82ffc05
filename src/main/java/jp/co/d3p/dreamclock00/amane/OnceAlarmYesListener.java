package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the one-shot alarm dialog: back to the clock.
 */
class OnceAlarmYesListener implements DialogInterface.OnClickListener {

    private final AlarmDialogActivity activity;

    OnceAlarmYesListener(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.returnToClock();
    }
}

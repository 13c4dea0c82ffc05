package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * No of the one-shot alarm dialog: closes the screen.
 */
class OnceAlarmNoListener implements DialogInterface.OnClickListener {

    private final AlarmDialogActivity activity;

    OnceAlarmNoListener(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

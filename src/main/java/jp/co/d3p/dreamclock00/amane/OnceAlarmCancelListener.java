package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Back on the one-shot alarm dialog: closes the screen.
 */
class OnceAlarmCancelListener implements DialogInterface.OnCancelListener {

    private final AlarmDialogActivity activity;

    OnceAlarmCancelListener(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}

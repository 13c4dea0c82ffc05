package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Back on the running-app dialog: closes, uncovering the app's screens beneath.
 */
class RunningAppCancelListener implements DialogInterface.OnCancelListener {

    private final AlarmDialogActivity activity;

    RunningAppCancelListener(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}

package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the running-app dialog: closes, uncovering the app's screens beneath.
 */
class RunningAppYesListener implements DialogInterface.OnClickListener {

    private final AlarmDialogActivity activity;

    RunningAppYesListener(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

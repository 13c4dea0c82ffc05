/*
 * Cancelling the snooze dialog only finishes the screen: it runs neither returnToClock, as No
 * does, nor the snooze timeout, as Yes does.
 */
package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Back on the snooze dialog: closes the screen.
 */
class SnoozeCancelListener implements DialogInterface.OnCancelListener {

    private final AlarmDialogActivity activity;

    SnoozeCancelListener(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}

package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the snooze dialog: snoozes at once, as the unanswered timeout would.
 */
class SnoozeYesListener implements DialogInterface.OnClickListener {

    private final AlarmDialogActivity activity;

    SnoozeYesListener(AlarmDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.snoozeTimeout.run();
    }
}

/*
 * Cancelling the saved dialog hides the captured picture, as OK does; the picture was already
 * saved and counted by the save dialog's Yes.
 */
package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * The saved dialog cancelled: back to the preview.
 */
class SuccessCancelListener implements DialogInterface.OnCancelListener {

    private final ShootingActivity activity;

    SuccessCancelListener(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ShootingActivity.hideCapturedImage(activity);
    }
}

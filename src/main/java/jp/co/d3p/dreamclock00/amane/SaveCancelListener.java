/*
 * Cancelling the save dialog hides the captured picture and goes back to the preview, as No does,
 * so the picture is neither saved nor counted.
 */
package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * The save dialog cancelled: back to the preview.
 */
class SaveCancelListener implements DialogInterface.OnCancelListener {

    private final ShootingActivity activity;

    SaveCancelListener(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ShootingActivity.hideCapturedImage(activity);
    }
}

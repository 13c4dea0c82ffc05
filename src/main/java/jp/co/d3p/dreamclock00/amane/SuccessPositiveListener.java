package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * OK of the saved dialog: back to the preview.
 */
class SuccessPositiveListener implements DialogInterface.OnClickListener {

    private final ShootingActivity activity;

    SuccessPositiveListener(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShootingActivity.hideCapturedImage(activity);
    }
}

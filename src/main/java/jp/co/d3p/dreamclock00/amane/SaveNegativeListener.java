package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * No of the save dialog: back to the preview.
 */
class SaveNegativeListener implements DialogInterface.OnClickListener {

    private final ShootingActivity activity;

    SaveNegativeListener(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShootingActivity.hideCapturedImage(activity);
    }
}

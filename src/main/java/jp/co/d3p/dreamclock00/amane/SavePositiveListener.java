package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the save dialog: saves the picture, counts it for the current character and tells the
 * user; a picture that can't be saved returns to the preview.
 */
class SavePositiveListener implements DialogInterface.OnClickListener {

    private final ShootingActivity activity;

    SavePositiveListener(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A picture that could not be saved goes back to the preview, uncounted.
        if (ShootingActivity.savePicture(activity, activity.capturedImage) == null) {
            ShootingActivity.hideCapturedImage(activity);
            return;
        }
        DreamClockApplication.getAppData().getCounts()
                .increment(DreamClockApplication.getAppData().getCharacterName());
        activity.showDialog(1);
    }
}

package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the save dialog: saves the picture, counts it for the current character and tells the
 * user.
 */
class SavePositiveListener implements DialogInterface.OnClickListener {

    private final ShootingActivity activity;

    SavePositiveListener(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShootingActivity.savePicture(activity, activity.capturedImage);
        DreamClockApplication.getAppData().getCounts()
                .increment(DreamClockApplication.getAppData().getCharacterName());
        activity.showDialog(1);
    }
}

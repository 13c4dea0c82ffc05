package jp.co.d3p.dreamclock00.amane;

import android.graphics.Bitmap;

import jp.co.d3p.dreamclock00.amane.render.CaptureCallback;
import jp.co.d3p.dreamclock00.amane.render.CaptureStep;

/**
 * Told when the figure is captured: lays it over the preview image and fades the picture in. A
 * picture that can't be composed returns to the preview.
 */
class CaptureListener implements CaptureCallback {

    private final ShootingActivity activity;

    CaptureListener(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptured(CaptureStep step) {
        Bitmap image = activity.composeImage(activity.previewImage, null, step);
        if (image == null) {
            ShootingActivity.hideCapturedImage(activity);
            return;
        }
        activity.capturedImage = image;
        ShootingActivity.showCapturedImage(activity);
    }
}

package jp.co.d3p.dreamclock00.amane;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

/**
 * The shot on the camera: the taken frame becomes the preview image and the figure is captured
 * and laid over it. A frame that can't be decoded gives a blank picture of the preview size.
 */
class PictureSaveCallback implements Camera.PictureCallback {

    private final ShootingActivity activity;

    PictureSaveCallback(ShootingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        }
        activity.previewImage = frame;
        activity.voiceManager.capture(activity.captureListener);
    }
}

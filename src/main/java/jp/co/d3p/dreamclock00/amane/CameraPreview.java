package jp.co.d3p.dreamclock00.amane;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera picture of the shooting screen. The camera is opened with the surface and freed with
 * it or on release.
 */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera = null;
    private int cameraId = 0;
    private Camera.PictureCallback pictureCallback = null;

    CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    void setPictureCallback(Camera.PictureCallback callback) {
        pictureCallback = callback;
    }

    boolean isFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    // The next camera of the device.
    void switchCamera() {
        release();
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        open();
    }

    // Takes the picture; the picture callback gets it.
    void startPreview() {
        camera.takePicture(null, null, pictureCallback);
    }

    // Taking a picture stops the preview; this shows the camera again.
    void restartPreview() {
        camera.startPreview();
    }

    void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void open() {
        camera = Camera.open(cameraId);
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        open();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }
}

/*
 * A surface that paints the shooting screen's preview image, centre-cropped. It draws only from
 * surfaceChanged, which also follows surface creation and so gives the first frame.
 */
package jp.co.d3p.dreamclock00.amane;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The album picture of the shooting screen, drawn as the picture will be composed.
 */
class ImagePreview extends SurfaceView implements SurfaceHolder.Callback {

    private final ShootingActivity activity;

    ImagePreview(Context context, ShootingActivity activity) {
        super(context);
        this.activity = activity;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Canvas canvas = holder.lockCanvas();
        activity.drawCenterCrop(canvas, activity.previewImage);
        // Posting hands the frame to the screen and releases the lock taken by lockCanvas; the two
        // must always come as a pair.
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

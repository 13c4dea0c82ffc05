/*
 * Keeps a translucent SurfaceView whose canvas is wiped and redrawn by the renderer whenever the
 * surface changes size or format. Creation and destruction do nothing, so drawing happens only in
 * surfaceChanged.
 */
package jp.co.d3p.dreamclock00.amane.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The see-through surface above the picture that the character's figure is drawn on.
 */
public class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback {

    private final FigureRenderer renderer;

    public PreviewSurface(Context context, FigureRenderer renderer) {
        super(context);
        this.renderer = renderer;
        // The translucent format lets the picture below show wherever the renderer leaves pixels
        // clear.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Canvas canvas = holder.lockCanvas();
        // CLEAR mode erases earlier pixels; drawing transparent over them in the default mode
        // would leave them as they were.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        renderer.draw(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

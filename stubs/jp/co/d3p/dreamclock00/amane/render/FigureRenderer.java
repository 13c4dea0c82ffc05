package jp.co.d3p.dreamclock00.amane.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for the character renderer, a host engine that is not rebuilt here. It loads nothing
 * and draws the same placeholder for every character: a filled red circle left of the centre.
 */
public class FigureRenderer {

    public void load(String packageName, String character) {
    }

    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawCircle(canvas.getWidth() / 4f, canvas.getHeight() / 2f, canvas.getWidth() / 8f, paint);
    }
}

/*
 * On the first draw after each layout pass, dispatchDraw measures the box around all children's
 * on-screen rectangles and picks one scale for both axes. It then moves each child with layout so
 * the scaled box is centred on the canvas. laidOut stops later draws from repeating this until
 * onLayout clears the flag.
 */
package jp.co.d3p.dreamclock00.amane;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 	子ビュー全体をアスペクト比を保ったままキャンバスに収まるよう
 *  拡大縮小して中央に配置するレイアウトクラス
 */
public class AspectFitLayout extends FrameLayout {

	public AspectFitLayout(Context context) {
		super(context);
	}

	public AspectFitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectFitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean laidOut = false;

	// A layout pass puts the children back at their own positions, so the next draw fits them again.
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		laidOut = false;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int cw = canvas.getWidth();
		int ch = canvas.getHeight();

		// Runs on the first draw after each layout pass; later draws keep the positions set here.
		if (laidOut == false)
		{
			// br starts at 0,0,0,0, so the box always includes the origin. Children spanning
			// 50,100 to 250,400 give a box of 0,0 to 250,400.
			Rect br = new Rect();		
														
			{		
				Rect fr = new Rect();
					
				for (int i = 0; i < getChildCount(); i++) {
					View v = getChildAt(i);
					v.getGlobalVisibleRect(fr);
					br.left = Math.min(br.left, fr.left);
					br.top = Math.min(br.top, fr.top);
					br.right = Math.max(br.right, fr.right);
					br.bottom = Math.max(br.bottom, fr.bottom);		
				}
			}
			
			float xscale = (float)cw / (br.right - br.left);
			float yscale = (float)ch / (br.bottom - br.top);
			// The smaller ratio keeps the aspect. A 480x800 canvas and a 320x480 box give 1.5 and
			// about 1.67, so 1.5 is used. The scaled box is then 480x720, leaving xadd 0 and yadd
			// 40.
			xscale = yscale = Math.min(xscale, yscale);
			float xadd = (cw - (br.right - br.left) * xscale) / 2;
			float yadd = (ch - (br.bottom - br.top) * yscale) / 2;
			
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				Rect r = new Rect();			
				v.getGlobalVisibleRect(r);
				
				// Each edge is scaled, shifted by the centring offset and truncated to int.
				r.left = (int)(r.left * xscale + xadd);
				r.top = (int)(r.top * yscale + yadd);
				r.right = (int)(r.right * xscale + xadd);
				r.bottom = (int)(r.bottom * yscale + yadd);				
				v.layout(r.left, r.top, r.right, r.bottom);			
			}
			
			laidOut = true;
		}
		
		super.dispatchDraw(canvas);
	}
}

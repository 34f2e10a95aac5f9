/*
 * ImageView that draws a 2-pixel vertical line through its horizontal center beneath its image,
 * covering the full height, the top half, the bottom half or nothing, as chosen by setState.
 */
package com.bradania.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LineImageView extends ImageView {
	
	public static final int STATE_ALL = 0;
	public static final int STATE_TOP = 1;
	public static final int STATE_BOTTOM = 2;
	public static final int STATE_NONE = 3;
	private static float widthHalf = 1;
	private Paint paint;
	private RectF rectF;
	private int state = STATE_ALL;
	
	public LineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		rectF = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xffd6dae1);
		// canvas.getWidth() / 2 is integer division before widthHalf is added, so a 101-pixel-wide
		// canvas gives left 49 and right 51.
		if (state == STATE_ALL) {
			rectF.bottom = canvas.getHeight();
			rectF.top = 0;
			rectF.right = canvas.getWidth() / 2 + widthHalf;
			rectF.left = canvas.getWidth() / 2 - widthHalf;
		} else if (state == STATE_TOP) {
			rectF.bottom = canvas.getHeight() / 2;
			rectF.top = 0;
			rectF.right = canvas.getWidth() / 2 + widthHalf;
			rectF.left = canvas.getWidth() / 2 - widthHalf;
		} else if (state == STATE_BOTTOM) {
			rectF.bottom = canvas.getHeight();
			rectF.top = canvas.getHeight() / 2;
			rectF.right = canvas.getWidth() / 2 + widthHalf;
			rectF.left = canvas.getWidth() / 2 - widthHalf;
		} else if (state == STATE_NONE) {
			// A zero-size rect is still drawn but paints nothing.
			rectF.bottom = 0;
			rectF.top = 0;
			rectF.right = 0;
			rectF.left = 0;
		}
		
		canvas.drawRect(rectF, paint);
		// The line is painted before super.onDraw, so the image draws over it.
		super.onDraw(canvas);
	}
	
	/**
	 * A value other than the four state codes leaves the previous rectangle in place.
	 */
	public void setState(int state) {
		this.state = state;
		invalidate();
	}

}

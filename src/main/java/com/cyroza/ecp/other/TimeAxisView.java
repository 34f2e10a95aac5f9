/*
 * Draws an order-progress axis across the view, split into eighths. A gray track runs from the
 * left edge to 7/8 of the width, with gray markers at 1, 3, 5 and 7 eighths. A green bar runs from
 * the left to a point chosen by status, with a green marker at its end. Both marker bitmaps are
 * loaded and measured once in the constructor, and setStatus triggers a redraw.
 */
package com.cyroza.ecp.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyroza.ecp.R;
import com.bradania.library.ui.utils.BitmapUtils;

public class TimeAxisView extends View
{
    private Paint bitmapPaint;
    private Paint grayPaint;
    private Paint greenPaint;

    private RectF grayRectF;
    private RectF greenRectF;

    /**
     * Bar thickness in pixels; onDraw centres it vertically in the view.
     */
    private float barHeight = 3;

    private Bitmap grayBitmap;
    private Bitmap greenBitmap;

    private int grayBitmapWidth;
    private int greenBitmapWidth;

    private int greenBitmapHeight;
    private int grayBitmapHeight;

    private int status;

    public TimeAxisView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        bitmapPaint = new Paint();

        grayPaint = new Paint();
        greenPaint = new Paint();

        grayRectF = new RectF();
        greenRectF = new RectF();

        grayPaint.setColor(0xffD6DAE1);
        greenPaint.setColor(0xff00ff00);

        grayBitmap = BitmapUtils.getBitmapByIdWithDoNothing(R.drawable.gray);
        greenBitmap = BitmapUtils.getBitmapByIdWithDoNothing(R.drawable.green);

        greenBitmapWidth = greenBitmap.getWidth();
        grayBitmapWidth = grayBitmap.getWidth();

        grayBitmapHeight = grayBitmap.getHeight();
        greenBitmapHeight = greenBitmap.getHeight();
    }

    public void setStatus(int status)
    {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        float greenPosition = 0;

        // Example: at width 800, space is 100, the gray track ends at 700 and the markers are
        // centred at 100, 300, 500 and 700.
        float space = width / 8.0f;

        float grayRightSide = space * 7;

        float top = (height - barHeight) / 2.0f;
        float bottom = top + barHeight;

        grayRectF.left = 0;
        grayRectF.right = grayRightSide;

        grayRectF.top = top;
        grayRectF.bottom = bottom;

        // 订单状态决定绿色进度的位置，其他状态为0
        switch (status)
        {
            case 10:
                greenPosition = 1 * space;
                break;
            case 21:
                greenPosition = 3 * space;
                break;
            case 30:
                greenPosition = 5 * space;
                break;
            case 60:
                greenPosition = 7 * space;
                break;
        }

        greenRectF.left = 0;
        greenRectF.right = greenPosition;

        greenRectF.top = top;
        greenRectF.bottom = bottom;

        canvas.drawRect(grayRectF, grayPaint);
        canvas.drawRect(greenRectF, greenPaint);

        //0左  1  2  3  4  5  6  7右

        //灰色4个位置
        // (1,3,5,7)
        for (int i = 1; i <= 4; i++)
        {
            int divisor = i * 2 - 1;

            // Subtracting half the bitmap width and height centres each gray marker on its x
            // position and on the view's vertical middle.
            canvas.drawBitmap(grayBitmap, divisor * width / 8.0f - (grayBitmapWidth / 2.0f)
                    , ((height / 2.0f) - (grayBitmapHeight / 2.0f)), null);
        }
        //绿色位置
        canvas.drawBitmap(greenBitmap, greenPosition - (greenBitmapWidth / 2.0f)
                , top - greenBitmapHeight / 2.0f, null);
    }
}

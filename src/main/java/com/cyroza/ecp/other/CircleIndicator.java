/*
 * Draws a centred row of dots, one per page, with the selected one in white and the rest in gray.
 * Its size comes from the dot count, radius and gap, so setCount re-measures while showSelected
 * only redraws.
 */
package com.cyroza.ecp.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a banner: one dot per page, the selected one drawn highlighted.
 */
public class CircleIndicator extends View {

    private int count;
    private int selected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and gap are 4 dp and 8 dp turned into pixels with the screen density.
     */
    private final float radius;
    private final float gap;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
    }

    public void setCount(int count) {
        this.count = count;
        // The selection is reset to the first dot when it no longer falls inside the new count.
        if (selected >= count) {
            selected = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * No range check: a position outside 0..count-1 leaves every dot gray.
     */
    public void showSelected(int position) {
        this.selected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 3 dots at density 2 give radius 8 and gap 16, so 3×16 + 2×16 = 80 px plus
        // padding; 0 dots give width equal to padding alone.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // x starts at the first dot's centre; with width 100 and total 80 the centres are 18, 50
        // and 82.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}

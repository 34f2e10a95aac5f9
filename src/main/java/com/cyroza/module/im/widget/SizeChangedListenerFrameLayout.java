/*
 * Forwards each layout size change to one optional listener after FrameLayout has handled it, so a
 * screen can react when its height changes, for instance as the soft keyboard opens.
 */
package com.cyroza.module.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports its size changes, e.g. when the soft keyboard resizes the chat screen.
 */
public class SizeChangedListenerFrameLayout extends FrameLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops the callbacks.
     */
    private OnSizeChangedListener onSizeChangedListener;

    public SizeChangedListenerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the listener sees the view already at its new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}

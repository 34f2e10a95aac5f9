/*
 * Single-method callback that returns the index of the frame to redraw.
 */
package com.cyroza.widget;

public interface GifReDraw {
    /**
     * 返回要重绘的帧位置
     *
     * @return
     */
    int reDraw();
}

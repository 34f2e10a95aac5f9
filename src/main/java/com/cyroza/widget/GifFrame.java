package com.cyroza.widget;

import android.graphics.Bitmap;

/**
 * Gif动画帧
 */
public class GifFrame {
    public Bitmap image;
    /**
     * 延时， 时间间隔 millisecond
     */
    public int delay;

    /**
     * @param image
     * @param delay 时间间隔
     */
    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }

}

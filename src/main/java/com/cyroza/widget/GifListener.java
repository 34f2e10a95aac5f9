/*
 * Callback for a GIF frame count and an end notice with a count; the constants choose what is
 * reported.
 */
package com.cyroza.widget;

public interface GifListener {
    /**
     * 只返回循环次数
     */
    int LOOP_ONLY = 1;

    /**
     * 只返回帧数
     */
    int FRAME_COUNT_ONLY = 2;

    /**
     * 同时返回帧数与循环动画次数
     */
    int LOOP_AND_FRAME_COUNT = 3;

    void frameCount(int count);

    void gifEnd(int count);
}

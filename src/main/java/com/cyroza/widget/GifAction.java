/*
 * Callback a GIF decoder uses to report parse progress through one of four integer flags, plus
 * loop end.
 */
package com.cyroza.widget;

public interface GifAction {

    /**
     * 初次显示动画
     */
    int RETURN_FIRST = 1;
    /**
     * Gif线程解析完成
     */
    int RETURN_FINISH = 2;
    /**
     * gif增量绘制中
     */
    int RETURN_CACHE_FINISH = 3;

    /**
     * 停止解析
     */
    int RETURN_ERROR = 4;

    public void parseReturn(int flag);

    /**
     * 停止解析
     */
    void loopEnd();

}

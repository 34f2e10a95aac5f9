package com.cyroza.im.manager.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务放到主线程执行
 */
public class XExecutorMainThread {

    private static volatile Handler mainHandler;

    private static Handler getHandler() {
        if (mainHandler == null) {
            synchronized (XExecutorMainThread.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * 投递到主线程的消息队列
     */
    public static void postTask(Runnable task) {
        if (task == null) {
            return;
        }
        getHandler().post(task);
    }
}

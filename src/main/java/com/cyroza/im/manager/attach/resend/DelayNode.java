/*
 * Holds one pending message together with at most one one-shot timer task. All nodes share a
 * single daemon Timer thread.
 */
package com.cyroza.im.manager.attach.resend;

import com.cyroza.im.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 延时节点：保存一条待处理的消息和它的定时任务，到时执行一次，stopTimer 取消。
 */
public class DelayNode<T> {
    // 所有节点共用一个守护线程的定时器
    private static final Timer TIMER = new Timer("DelayNodeTimer", true);

    private String messageid;
    private T messageInfo;
    private TimerTask timerTask;

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public T getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(T messageInfo) {
        this.messageInfo = messageInfo;
    }

    /**
     * 设置并启动定时任务，delay 毫秒后执行一次；已有的任务先取消
     */
    public synchronized void setTimerTask(final TimerTask task, int delay) {
        // Cancelling first ensures a node never has two tasks pending; only the newest one runs.
        stopTimer();
        // 包一层捕获异常：任务抛出的异常会终止共用的定时器线程
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    Logger.e("DelayNode task error msgid:" + messageid, e);
                }
            }
        };
        // Runs once after delay milliseconds, on the shared timer thread.
        TIMER.schedule(timerTask, delay);
    }

    public synchronized void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            // purge drops cancelled tasks from the shared timer's queue. Cancel does not stop a
            // task that is already running.
            TIMER.purge();
        }
    }
}

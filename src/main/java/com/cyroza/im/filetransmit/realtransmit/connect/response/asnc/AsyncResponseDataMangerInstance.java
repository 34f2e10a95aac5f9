/*
 * Single shared access point to one AsyncResponseDataBlockingQueue. Creating INSTANCE starts that
 * queue's dispatch loop on a background thread, and the other methods pass calls straight to the
 * queue.
 */
package com.cyroza.im.filetransmit.realtransmit.connect.response.asnc;

import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.interfaze.DataRequestCallback;
import com.cyroza.im.manager.thread.XExecutorFactory;

/**
 * 该对象设计为单例模式，所有处理数据均在同一线程队列中处理
 */
public enum AsyncResponseDataMangerInstance {
    INSTANCE;
    private AsyncResponseDataBlockingQueue dataQueue;

    AsyncResponseDataMangerInstance() {
        dataQueue = new AsyncResponseDataBlockingQueue();
        // The loop starts only once, when the enum is created. After stop() ends it, no method
        // here starts it again.
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(dataQueue);
    }

    /**
     * 注册异步返回类型的数据队列监听
     */
    public void registerResponseDataListener(DataRequestCallback callback) {
        dataQueue.registerResponseDataListener(callback);
    }

    /**
     * 取消异步返回类型的数据队列监听
     */
    public void unRegisterResponseDataListener(long traceid) {
        dataQueue.unRegisterResponseDataListener(traceid);
    }

    public void addItem(Data data) {
        dataQueue.addItem(data);
    }

    public boolean isEmpty() {
        return dataQueue.isEmpty();
    }

    public void stop() {
        dataQueue.stop();
    }

}

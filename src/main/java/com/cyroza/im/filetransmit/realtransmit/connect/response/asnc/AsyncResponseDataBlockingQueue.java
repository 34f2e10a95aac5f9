/*
 * Delivers asynchronous responses to callbacks registered by trace id. Producers call addItem.
 * run(), on its own thread, takes each Data in arrival order and calls onSuccess on the callback
 * registered for that Data's traceid. A callback must be registered before its response is taken;
 * otherwise the response is dropped.
 */
package com.cyroza.im.filetransmit.realtransmit.connect.response.asnc;

import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.interfaze.DataRequestCallback;
import com.cyroza.im.utils.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class AsyncResponseDataBlockingQueue implements Runnable {
    /**
     * stop() clears this flag, but the loop only checks it between items, so a thread blocked in
     * take() keeps waiting until one more item arrives.
     */
    private boolean isRun = true;
    private BlockingQueue<Data> mBlockingQueue;
    private ConcurrentHashMap<Long, DataRequestCallback> callbackMap;

    public AsyncResponseDataBlockingQueue() {
        mBlockingQueue = new LinkedBlockingDeque<>();
        callbackMap = new ConcurrentHashMap<>();
    }

    public void registerResponseDataListener(DataRequestCallback callback) {
        if (callback == null) return;
        long traceid = callback.getTraceId();
        // Callbacks with a trace id of zero or less are ignored, so responses for them are never
        // delivered.
        if (traceid <= 0) return;
        callbackMap.put(traceid, callback);
    }

    public void unRegisterResponseDataListener(long traceid) {

        if (callbackMap.containsKey(traceid)) {
            callbackMap.remove(traceid);
        }
    }

    public void addItem(Data data) {

        // LinkedBlockingDeque created without a capacity is bounded only by Integer.MAX_VALUE, so
        // the drop-oldest loop only runs at that size.
        while (!mBlockingQueue.offer(data)) {
            //队列已满时去除队列头元素
            mBlockingQueue.poll();
        }
    }

    public boolean isEmpty() {
        return mBlockingQueue.isEmpty();
    }


    public void stop() {
        isRun = false;
    }

    @Override
    public void run() {
        isRun = true;
        while (isRun) {
            if (!isRun) continue;
            try {
                Data response = mBlockingQueue.take();
                if (callbackMap == null) {
                    Logger.e("error callbackMap can not be null");
                    return;
                }
                // When no callback is registered at all, the taken response is discarded rather
                // than put back.
                if (callbackMap.isEmpty()) {
                    Logger.e("error callbackMap is empty,please register DataRequestCallback before call request");
                    continue;
                }
                // Callbacks stay registered after onSuccess, so every later response with the same
                // traceid also reaches it until unRegisterResponseDataListener is called.
                DataRequestCallback dataRequestCallback = callbackMap.get(response.getTraceid());
                if (dataRequestCallback != null) {
                    dataRequestCallback.onSuccess(response);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("stop");
        isRun = false;
    }


}

/*
 * Lets a caller wait synchronously for responses to one trace id. The caller calls initMsgQueue
 * before sending. The receiver passes each response to onReceiveResponseData, which routes it to
 * the queue for its traceid. The caller blocks in getResponseData for up to overTime milliseconds,
 * and cancel then removes the queue. Responses for trace ids that have no queue are dropped.
 */
package com.cyroza.im.filetransmit.realtransmit.connect.response.sync;

import com.cyroza.im.data.Data;

import java.util.concurrent.ConcurrentHashMap;

public enum SyncResponseDataBlockManagerInstance {
    INSTANCE;

    private ConcurrentHashMap<Long, SyncResponseDataBlockingQueue> map;

    SyncResponseDataBlockManagerInstance() {
        map = new ConcurrentHashMap<>();
    }

    public void initMsgQueue(long traceId) {
        if (map == null) {
            map = new ConcurrentHashMap<>();
        }
        // Calling initMsgQueue again for the same id keeps the existing queue and any responses
        // already buffered in it.
        if (map.containsKey(traceId)) return;
        SyncResponseDataBlockingQueue connectPacketQueue = new SyncResponseDataBlockingQueue(traceId);
        map.put(traceId, connectPacketQueue);
    }

    public Data getResponseData(long traceId, long overTime) {

        SyncResponseDataBlockingQueue connectPacketQueue = getConnectPacketQueue(traceId);
        if (connectPacketQueue == null) {
            // Without a prior initMsgQueue this returns null at once instead of waiting for
            // overTime.
            return null;
        }
        return connectPacketQueue.poll(overTime);
    }


    public void onReceiveResponseData(Data data) {
        if (data == null) return;
        SyncResponseDataBlockingQueue connectPacketQueue = getConnectPacketQueue(data.getTraceid());
        // A response that arrives before initMsgQueue or after cancel is discarded.
        if (connectPacketQueue == null) return;
        connectPacketQueue.offer(data);

    }

    public void cancel(long traceId) {
        if (map == null || map.isEmpty()) return;
        if (!map.containsKey(traceId)) return;
        // Removing the queue does not wake a thread already blocked in poll; that thread waits
        // until its timeout.
        map.remove(traceId);

    }

    private SyncResponseDataBlockingQueue getConnectPacketQueue(long traceId) {
        if (map == null || map.isEmpty()) return null;
        if (!map.containsKey(traceId))
            return null;
        return map.get(traceId);


    }


}

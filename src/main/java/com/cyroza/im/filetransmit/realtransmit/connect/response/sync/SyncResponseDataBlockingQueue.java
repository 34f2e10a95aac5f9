/*
 * Bounded buffer of responses for one trace id. offer ignores data carrying another traceid and
 * evicts the oldest entries when all 200 slots are full. poll waits up to overTime milliseconds
 * and returns null on timeout; an interrupt is rethrown as RuntimeException.
 */
package com.cyroza.im.filetransmit.realtransmit.connect.response.sync;

import com.cyroza.im.data.Data;
import com.cyroza.im.utils.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SyncResponseDataBlockingQueue {
    private long traceId = -1;
    private volatile ArrayBlockingQueue<Data> resultQueue;

    //最大做多存放200个文件包
    public SyncResponseDataBlockingQueue(long traceId) {
        this.traceId = traceId;
        resultQueue = new ArrayBlockingQueue<>(200);
    }

    public Data poll(long overTime) {
        try {
            return resultQueue.poll(overTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.e("nextResult ", e);
            throw new RuntimeException(e);
        }
    }

    public void offer(Data data) {
        if (data == null) return;
        Logger.e("FilePacketCollector processPacket this.traceid:" + traceId + " recv traceid:" + data.getTraceid());
        if (traceId == data.getTraceid()) {
            // When full, each new packet evicts the oldest one; for example the 201st packet
            // pushes out the 1st.
            while (!resultQueue.offer(data)) {
                //队列已满时丢弃最早的包
                resultQueue.poll();
            }
        }

    }
}

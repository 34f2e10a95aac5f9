/*
 * Collects the Data packets whose traceid equals the id given at construction and buffers them
 * until a caller takes them with nextResult, waiting up to a timeout. PacketConnection creates and
 * registers collectors; cancel removes this one from that connection once.
 */
package com.cyroza.im.manager;

import com.cyroza.im.data.Data;
import com.cyroza.im.utils.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PacketCollector {
    private ArrayBlockingQueue<Data> resultQueue;
    private long traceid = -1;
    private PacketConnection conn;
    private boolean cancelled = false;

    public PacketCollector(PacketConnection conn,long id){
        this.conn = conn;
        this.traceid = id;
        // The buffer holds at most 200 packets.
        this.resultQueue = new ArrayBlockingQueue<Data>(200);
    }

    public long getFilterid(){
        return traceid;
    }

    public Data nextResult(long timeout){
        Data ret;
        try {
            // Returns null if no packet arrives within the timeout. An interrupt is rethrown as an
            // unchecked RuntimeException.
            ret = resultQueue.poll(timeout,TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return  ret;
    }

    public void processPacket(Data data){
        if(data == null)
            return;
        Logger.e("processPacket this.traceid:"+this.traceid
                +" recv traceid:"+data.getTraceid());
        // Packets with a different traceid are ignored.
        if(this.traceid==data.getTraceid()){
            // drop the oldest entries when the queue is full
            while(!resultQueue.offer(data)){
                resultQueue.poll();
            }
        }
    }

    public void cancel(){
        // The flag makes repeated cancel calls remove the collector only once.
        if(!cancelled){
            cancelled = true;
            conn.removePacketCollector(this);
        }
    }
}

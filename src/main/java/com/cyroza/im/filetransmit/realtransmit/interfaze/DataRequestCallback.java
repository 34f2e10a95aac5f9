/*
 * Base for request callbacks that deliver Data; it holds the traceId given at construction so a
 * result can be matched to its upper-layer message.
 */
package com.cyroza.im.filetransmit.realtransmit.interfaze;

import com.cyroza.im.data.Data;

/**
 * 真正数据发送相关的回调
 * 因为回调用来处理上层消息，所以需要记住traceId
 *
 */
public abstract class DataRequestCallback implements IRequestCallback<Data> {
    long traceId;
    public DataRequestCallback(long traceId){
        this.traceId = traceId;
    }

    public long getTraceId() {
        return traceId;
    }
}

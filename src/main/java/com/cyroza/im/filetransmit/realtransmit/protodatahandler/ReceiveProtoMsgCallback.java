package com.cyroza.im.filetransmit.realtransmit.protodatahandler;

import com.cyroza.im.data.Data;

/**
 * 最终处理完数据的回调处理
 *
 * 处理后的消息包抛到上层，由上层进行消息包的相关操作
 */
public interface ReceiveProtoMsgCallback {
    // Data 是网络层与上层交接沟通的对象
    void onReceive(Data data);
}

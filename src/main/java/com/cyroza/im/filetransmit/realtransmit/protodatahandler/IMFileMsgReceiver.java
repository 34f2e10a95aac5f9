/*
 * Netty inbound handler that queues decoded FileProtocol frames into its own
 * IMFileProtocolProcessor. The processor runs on a background thread started in the constructor,
 * so body parsing and callbacks happen off the I/O thread. Connection loss is reported through
 * DisconnectCallback, and on channelInactive the processor is also stopped, which ends its thread.
 */
package com.cyroza.im.filetransmit.realtransmit.protodatahandler;

import com.cyroza.im.filetransmit.realtransmit.pb.FileProtocol;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.utils.Logger;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import java.net.InetSocketAddress;

/**
 * 消息接收器
 */
public class IMFileMsgReceiver extends ChannelHandlerAdapter {
    private static final String TAG = "IMFileMsgReceiver";
    private IMFileProtocolProcessor imFileProcessor;
    private DisconnectCallback disconnectCallback;
    /**
     * 这里保存了处理数据的接口和断开回调接口对象，并在后台线程启动消息处理器
     *
     * @param receiveProtoMsgCallback 处理数据的接口
     * @param disconnectCallback 断开回调接口对象
     */
    public IMFileMsgReceiver(ReceiveProtoMsgCallback receiveProtoMsgCallback, DisconnectCallback disconnectCallback) {
        this.disconnectCallback = disconnectCallback;
        imFileProcessor = new IMFileProtocolProcessor(receiveProtoMsgCallback);
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(imFileProcessor);
    }
    /**
     * 读取到正常的消息
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only decoder output is queued; anything else is logged and dropped.
        if (msg instanceof FileProtocol) {
            FileProtocol protocol = (FileProtocol) msg;
            Logger.e(TAG + "protocol.ack : " + (int) protocol.ack+" protocol command :"+String.valueOf(protocol.command)+ " result:"+(int) protocol.result+" traceId: "+protocol.traceId);
            imFileProcessor.add(protocol);
        } else {
            Logger.d(TAG + "未知的消息体");
        }
    }
    /**
     * 连接断开
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        InetSocketAddress localAddr = (InetSocketAddress) ctx.channel().localAddress();
        Logger.d(TAG + "channelInactive----"+"channel连接主动断开 ChannelId="
                +ctx.channel().id()
                +"--ChannelPort="+localAddr.getPort());
        // Callback first, then stop. Nothing in this class starts the processor again, so after
        // this the receiver dispatches no more frames.
        disconnectCallback.onDisconnect();
        imFileProcessor.stop();
    }
    /**
     * 连接异常，记录后通知断开
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // super passes the exception along the pipeline. A disconnect is then reported without
        // closing the channel or stopping the processor, so if the channel later goes inactive,
        // onDisconnect runs a second time.
        super.exceptionCaught(ctx, cause);
        InetSocketAddress localAddr = (InetSocketAddress) ctx.channel().localAddress();
        Logger.e(TAG + "exceptionCaught----"+"服务器连接断开 but never disconnect,ChannelId="
                +ctx.channel().id()
                +"--ChannelPort="+localAddr.getPort()+"--ExceptionCause=", cause);
        disconnectCallback.onDisconnect();
    }
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);

    }
}

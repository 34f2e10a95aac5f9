/*
 * Takes decoded Protocol messages, hands them to one of two MessageProcessorQueue instances and
 * keeps the link alive with heartbeats. sendHeartBeat raises heartbeatIndex and a heartbeat reply
 * in channelRead resets it. Once two heartbeats go unanswered, the next call tears the connection
 * down and reconnects. A closed channel also reconnects, while an exception only disconnects.
 */
package com.cyroza.im.net.processor;

import com.cyroza.im.IMService;
import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.im.protobuf.Protocol;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.Utils;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import java.net.InetSocketAddress;
import java.util.Random;
import java.util.Timer;

public class MessageHandler extends ChannelHandlerAdapter {

    private IMService service;
    private MessageProcessorQueue processor;
    /**
     * This counts heartbeats sent since the last reply; sendHeartBeat gives up when it reaches 2.
     */
    private int heartbeatIndex = 0;
    private Channel channel = null;
    private Timer mTimer = null;
    private MessageProcessorQueue processorAck;

    public MessageHandler(IMService service, MessageProcessorQueue processor, MessageProcessorQueue processorAck) {
        this.service = service;
        this.processor = processor;
        this.processorAck = processorAck;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object obj) throws Exception {
        if (obj != null && obj instanceof Protocol) {
            Protocol msg = (Protocol) obj;

            // 心跳回包
            if (msg.command == 1) {
                heartbeatIndex = 0;
                Logger.d("收到心跳包反馈");
            } else {
                Logger.d("channelRead protocol.ack : " + msg.ack + " protocol command :" + String.valueOf(msg.command)+" result:"+msg.result+" traceId: "+msg.traceId);
                // Only command 513 with ack 0 goes to processor. Every other non-heartbeat
                // message, including 513 with a nonzero ack, goes to processorAck.
                if (msg.command == 513 && msg.ack==(byte)0) {
                    processor.add(msg);
                }else{
                    processorAck.add(msg);
                }
            }
        } else {
            Logger.e("未知的消息体");
        }
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        //服务器断开了该凡连接，或者服务器宕机
        if (ctx.channel() != null) {
            InetSocketAddress netSoc = (InetSocketAddress) ctx.channel().localAddress();
            Logger.e("连接被断开 but never disconnect " + ctx.channel().id() + " port:" + netSoc.getPort());
        }
        // Disconnect and then connect(null), so every closed channel is followed by a reconnect
        // attempt.
        service.getBinder().disconnect();
        service.getBinder().connect(null);
    }

    /**
     * 随机值
     */
    private int randomValue(int min, int max) {
        Random random = new Random();
        // For min 1 and max 10, nextInt gives 0 to 9, the modulo by 10 keeps it at 0 to 9, and
        // adding min yields 1 to 10. Any non-positive result becomes 5.
        int value = random.nextInt(max) % (max - min + 1) + min;

        return value <= 0 ? 5 : value;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The exception is passed to the next handler before the binder disconnects. Unlike
        // channelInactive, no reconnect is requested.
        super.exceptionCaught(ctx, cause);
        Logger.e("服务器连接断开", cause);
        service.getBinder().disconnect();
    }

    public void stopMessageProcessorQueue() {
        if (processor != null) {
            processor.stop();
        }
        if (processorAck != null) {
            processorAck.stop();
        }
    }

    public void sendHeartBeat() {
        // With the counter at 0 or 1 a heartbeat is sent. At 2, or with the channel null or
        // inactive, the counter resets and the connection is rebuilt.
        if (heartbeatIndex < 2 && channel != null && channel.isActive()) {
            InetSocketAddress netSoc = (InetSocketAddress) channel.localAddress();
            Logger.e("发送" + (heartbeatIndex + 1) + "个心跳 channelid:" + channel.id() + " prot:" + netSoc.getPort());
            channel.writeAndFlush(getHeartbeatPack()).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        Logger.e("客户端发心跳包成功！");
                    } else {
                        Logger.e("客户端发心跳包失败！");
                    }
                }
            });

            // The counter is raised once the write is queued, not on success, so a failed send
            // still counts toward the limit.
            heartbeatIndex++;
        } else {
            heartbeatIndex = 0;
            Logger.e("多次心跳没有返回,连接被断开");
            service.getBinder().disconnect();
            service.getBinder().connect(null);
        }
    }

    /**
     * 构建心跳包
     */
    public Protocol getHeartbeatPack() {
        // Only uid, command, app, traceId and body are set; MessageEncoder works out the length
        // from the body.
        final long uid = IMServiceCache.getIMUid();
        final int appId = IMServiceCache.getAppId();

        ProtoIM.Heartbeat.Builder builder = ProtoIM.Heartbeat.newBuilder();
        builder.setUid(uid);
        byte[] body = builder.build().toByteArray();
        Protocol protocol = new Protocol();
        protocol.uid = uid;
        protocol.command = 1;
        protocol.app = appId;
        protocol.traceId = Utils.getPBTraceId();
        protocol.body = body;

        Logger.d("心跳 traceid:" + protocol.traceId);

        return protocol;
    }
}

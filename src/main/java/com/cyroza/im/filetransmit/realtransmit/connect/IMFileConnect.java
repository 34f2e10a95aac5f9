/*
 * Holds one Netty client socket for file-protocol traffic and sends Data packets over it,
 * connecting on demand. The constructor only prepares a Bootstrap; no socket exists until
 * tryToSendMessage finds no live connection and calls doConnect, which on success stores the
 * channel, sets the connected flag and then sends the pending packet. Incoming frames are decoded
 * and passed to a receiver built with the supplied callback, and that receiver's disconnect
 * callback calls disConnect. isConnect needs both the channel and the flag, so both must be set
 * before sendMessage will write.
 */
package com.cyroza.im.filetransmit.realtransmit.connect;

import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.connect.filepacket.IMFilePacketFactory;
import com.cyroza.im.filetransmit.realtransmit.pb.FileProtocol;
import com.cyroza.im.filetransmit.realtransmit.pb.MessageFileDecoder;
import com.cyroza.im.filetransmit.realtransmit.pb.MessageFileEncoder;
import com.cyroza.im.filetransmit.realtransmit.protodatahandler.DisconnectCallback;
import com.cyroza.im.filetransmit.realtransmit.protodatahandler.IMFileMsgReceiver;
import com.cyroza.im.filetransmit.realtransmit.protodatahandler.ReceiveProtoMsgCallback;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.PreferenceCache;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

public class IMFileConnect {

    private static final String TAG = "IMFileConnect-";

    /**
     * Set only by a successful connect; disConnect leaves it pointing at the closed channel, so
     * isConnect then relies on the flag.
     */
    private Channel channel;

    private boolean isConnect = false;

    private EventLoopGroup loop;

    private Bootstrap bootstrap;

    /**
     * Shared between callers so that concurrent connects join one pending attempt instead of
     * opening several sockets.
     */
    private ChannelFuture connectFuture;

    public IMFileConnect(final ReceiveProtoMsgCallback receiveProtoMsgCallback) {
        Logger.e("init IMFileConnect....");
        // Any failure here is only logged, leaving the object without a working bootstrap.
        try {
            bootstrap = new Bootstrap();
            loop = new NioEventLoopGroup();
            bootstrap.group(loop);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    // Each new channel gets its own receiver; when it reports a disconnect, this
                    // object closes the channel and clears the flag.
                    final IMFileMsgReceiver imMsgReceiver = new IMFileMsgReceiver(receiveProtoMsgCallback, new DisconnectCallback() {
                        @Override
                        public void onDisconnect() {
                            disConnect();
                        }
                    });

                    // Inbound bytes pass the decoder, then the receiver; writes made on the
                    // channel start at the tail and pass through the encoder.
                    ChannelPipeline pipeline = ch.pipeline();
                    pipeline.addLast(new MessageFileDecoder());
                    pipeline.addLast(imMsgReceiver);
                    pipeline.addLast(new MessageFileEncoder());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("initIMSocket error:" + e);
        }
    }

    public boolean isConnect() {
        if(channel == null){
            return false;
        }
        return isConnect;
    }

    public void disConnect() {
        // The channel is closed if it is in any of these states; the flag is cleared in every case.
        if (channel != null && (channel.isActive() || channel.isOpen() || channel.isWritable())) {
            channel.close();
        }
        isConnect = false;
    }

    public boolean tryToSendMessage(final Data data) {
        // When offline, the packet is sent only after the asynchronous connect succeeds, and this
        // call returns false at once even if that later send works; if the connect fails, the
        // packet is dropped and the failure only logged.
        if (!isConnect()) {
            Logger.e(" tryToSendMessage doConnect ");
            doConnect(new ConnectedCallback() {
                @Override
                public void onSuccess() {
                    IMFileConnect.this.sendMessage(data);
                }

                @Override
                public void onFailed(String notice) {
                    Logger.e("doConnect failed notice=" + notice);
                }
            });
            return false;
        }

        return sendMessage(data);
    }

    private boolean sendMessage(Data data) {
        if (isConnect()) {
            InetSocketAddress insocket = (InetSocketAddress) channel.localAddress();
            Logger.e("sendFileMessage traceid:" + data.getTraceid() + " channelid:" + channel.id() + " prot:" + insocket.getPort());
            // The factory turns Data into the FileProtocol message the encoder writes;
            // writeAndFlush is asynchronous, so true means only that the write was queued, not
            // that it was delivered.
            FileProtocol protocol = IMFilePacketFactory.getProtocolPacket(data);
            channel.writeAndFlush(protocol);
            return true;
        } else {
            Logger.eToServer("sendFileMessage error channel is null or not connected");
            return false;
        }
    }


    private void doConnect(final ConnectedCallback callBack) {

        try {
            // Cleared first so senders treat the link as down while the attempt runs.
            isConnect = false;
            // Host and port are read from the preference cache on every attempt, so changes apply
            // on the next connect.
            String host = PreferenceCache.getLargeFileUrl();
            int port = PreferenceCache.getLargeFilePort();
            Logger.e(TAG + "doConnect file url:" + host + "  port:" + port);

            ChannelFuture future;
            synchronized (this) {
                // A finished future, successful or not, is replaced with a new attempt; an
                // unfinished one is reused, so a second caller adds its listener to the same
                // connect.
                if (connectFuture == null || connectFuture.isDone()) {
                    connectFuture = bootstrap.connect(host, port);
                }
                future = connectFuture;
            }
            // If the future has already completed, Netty calls this listener right away.
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    if (future.isSuccess()) {
                        // The channel is stored before the flag is set, because isConnect returns
                        // false while the channel is null.
                        channel = future.channel();
                        Logger.e("file socket init success");
                        isConnect = true;
                        callBack.onSuccess();
                    } else {
                        String error = "do connect result not success";
                        Logger.eToServer(error);
                        callBack.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("IMFileConnect-do connect exception:", e);
            callBack.onFailed("do connect exception:" + e.getMessage());
        }
    }


    /**
     * Reports the outcome of one connect attempt to the caller of doConnect.
     */
    public interface ConnectedCallback {
        void onSuccess();

        void onFailed(String notice);
    }

}

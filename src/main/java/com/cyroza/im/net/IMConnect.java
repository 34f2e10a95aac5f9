/*
 * Keeps a single process-wide TCP connection to the IM server, built on Netty. The constructor
 * starts two processor queues and a send queue on service threads. It also builds a bootstrap
 * whose pipeline decodes, handles and encodes messages. connect() closes any current channel and
 * calls doConnect, which clears the channel state and reports the connecting state through the
 * binder. doConnect then dials the address held in IMServiceCache and, on success, attaches the
 * channel to the send queue and handler and writes a login packet. Only setConnectState can make
 * the connect flag true, and both sendMessage and isConnect need that flag.
 */
package com.cyroza.im.net;

import com.cyroza.im.IMService;
import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.constants.ConnectState;
import com.cyroza.im.data.Data;
import com.cyroza.im.model.XResult;
import com.cyroza.im.net.processor.MessageDecoder;
import com.cyroza.im.net.processor.MessageEncoder;
import com.cyroza.im.net.processor.MessageHandler;
import com.cyroza.im.net.processor.MessageProcessorQueue;
import com.cyroza.im.net.processor.MessageSendQueue;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.im.protobuf.Protocol;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.Utils;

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

/**
 * Socket连接和数据读写
 * 
 */
public class IMConnect {

	private static final String TAG = "IMConnect";

	/**
	 * Created by the first getInstance call; the service passed to any later call is ignored.
	 */
	private static IMConnect _instance;
	private Bootstrap bootstrap;
	private EventLoopGroup loop;
	private Channel channel;
	/**
	 * Set false when a connection starts and on disconnect; only setConnectState sets it true.
	 */
	private boolean connect = false;// 连接是否是正常的

	/**
	 * Its channel is swapped by doConnect: null while reconnecting, then the new channel once
	 * connected.
	 */
	private MessageSendQueue sendQueue = new MessageSendQueue();
	/**
	 * Two separate queues, each given to its own service thread and both passed to every new
	 * MessageHandler.
	 */
	private MessageProcessorQueue processor;
	private MessageProcessorQueue processorAck;
	/**
	 * Replaced in initChannel for each new channel and null until the first channel is
	 * initialised.
	 */
	private MessageHandler msgHandler = null;

	private IMService service;

	/**
	 * 单例构造方法，请使用getInstance()
	 */
	private IMConnect(IMService service) {
		Logger.d("init IMConnect....");

		this.service = service;
		processor = new MessageProcessorQueue(service);
		service.runThread(processor);
		
		processorAck = new MessageProcessorQueue(service);
		service.runThread(processorAck);
		
		initIMSocket();
	}

	public static IMConnect getInstance(IMService service) {
		if (_instance == null) {
			synchronized (IMConnect.class) {
				if (_instance == null) {
					_instance = new IMConnect(service);
				}
			}
		}
		return _instance;
	}

	/**
	 * 发送消息,把消息放到队列中
	 */
	public boolean sendMessage(Data data) {
		// Both a channel and the connect flag are required; otherwise nothing is queued and false
		// is returned.
		if (channel != null && connect) {
			InetSocketAddress insocket = (InetSocketAddress) channel
					.localAddress();
			Logger.d("sendMessage traceid:" + data.getTraceid() + " channelid:" + channel.id() + " prot:" + insocket.getPort());
			// true means the message was queued, not that it was written to the socket.
			sendQueue.add(data);
		} else {
			Logger.d("sendMessage error channel is null");
			return false;
		}
		return true;
	}
	
	/**
	 * 初始化长链接，但不进行连接
	 */
	public void initIMSocket() {

		bootstrap = new Bootstrap();
		loop = new NioEventLoopGroup();
		bootstrap.group(loop);
		bootstrap.channel(NioSocketChannel.class);
		// TCP_NODELAY turns off Nagle batching so small packets go out at once; SO_KEEPALIVE turns
		// on OS keep-alive probes.
		bootstrap.option(ChannelOption.TCP_NODELAY, true);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		bootstrap.handler(new ChannelInitializer<SocketChannel>() {

			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				// A new handler per channel, stored in the field so doConnect and sendHeartBeat
				// use the latest one.
				msgHandler = new MessageHandler(service,processor,processorAck);
				ChannelPipeline pipeline = ch.pipeline();
				// Inbound bytes pass the decoder and then the handler; writes made on the channel
				// start at the tail and pass the encoder.
				pipeline.addLast(new MessageDecoder());
				pipeline.addLast(msgHandler);
				pipeline.addLast(new MessageEncoder());
			}
		});
		
		service.runThread(sendQueue);
	}
	
	/**
	 * Stops connect attempts from overlapping: it is set under the lock and cleared in the connect
	 * listener.
	 */
	private boolean isConnecting;
	private void doConnect(){
		synchronized (this) {
			if (isConnecting) {
				return;
			}
			isConnecting = true;
		}
		// Cleared before dialing so sendMessage and isConnect report no connection while the
		// attempt runs.
		connect = false;
		channel = null;
		sendQueue.setChannel(null);
		if(msgHandler!=null){
			msgHandler.setChannel(null);
		}
		
		service.getBinder().sendRemoteMessage(new Data(3,new XResult(ConnectState.CONNECT_INING.ordinal(),0L)));
		
		Logger.d("doConnect imurl:" + IMServiceCache.getImIp() + " port:" + IMServiceCache.getIMPort());
		// Asynchronous: the method returns at once and the listener runs later on the event loop
		// thread.
		bootstrap.connect(IMServiceCache.getImIp(), IMServiceCache.getIMPort())
				.addListener(new ChannelFutureListener() {
					@Override
					public void operationComplete(ChannelFuture f) {
						if (f == null) {
							Logger.e("bootstrap connect "
									+ " operationComplete , future is null");
							return;
						}
						// Cleared before success is checked, so a failed attempt lets the next
						// doConnect proceed.
						isConnecting = false;
						if (f.isSuccess()) {
							channel = f.channel();
							if (channel == null) {
								Logger.e("bootstrap connect "
										+ " operationComplete success, channel is null");
								return;
							}
							// The connect flag is still false here, so sendMessage keeps rejecting
							// data until setConnectState(true).
							sendQueue.setChannel(channel);
							if(msgHandler!=null){
								msgHandler.setChannel(channel);
							}
							
							InetSocketAddress insocket = (InetSocketAddress) channel.localAddress();
							Logger.d("doConnect channelId:" + channel.id() + " prot:" + insocket.getPort());
							
							// null means no valid uid: the channel is closed and CONNECT_FAILED is
							// reported.
							Protocol p = getLoginProtocolPack();
							if (p == null) {
								channel.close();
								service.getBinder().sendRemoteMessage(new Data(3,new XResult(ConnectState.CONNECT_FAILED.ordinal(),0L)));
								return;
							}
							channel.writeAndFlush(p).addListener(
									new ChannelFutureListener() {
										@Override
										public void operationComplete(ChannelFuture future) throws Exception {
											// Success is only logged; on failure CONNECT_FAILED is
											// reported and the channel is left as it is.
											if (future.isSuccess()) {
												Logger.d("向服务器发登录包成功！");
											} else {
												service.getBinder().sendRemoteMessage(new Data(3,new XResult(ConnectState.CONNECT_FAILED.ordinal(),0L)));
												Logger.d("向服务器发登录包失败！");
											}
										}
									});
							

						} else {
							Logger.e("doConnect 服务器连接失败！");
							Logger.e(
									"connect im server failed",
									f.cause());

							service.getBinder().sendRemoteMessage(new Data(3,new XResult(ConnectState.CONNECT_FAILED.ordinal(),0L)));
						}
					}
				});
	}
	
	/**
	 * 连接长链接
	 */
	public void connect() {
		// The close is asynchronous; doConnect then clears the field right away.
		if(channel != null){
			channel.close();
		}
		
		// If an attempt is already running, doConnect returns at once, after the old channel was
		// closed.
		doConnect();
	}

	/**
	 * 关闭长链接
	 */
	public void disconnect() {
		if (channel != null) {
			channel.close();
		}

		// The channel field stays set, so isConnect turns false through the connect flag.
		service.getBinder().sendRemoteMessage(new Data(3,
				new XResult(ConnectState.CONNECT_NOT.ordinal(),0L)));
		connect = false;
	}

	/**
	 * 检查是否连接 true为连接 false为断开
	 */
	public boolean isConnect() {
		return channel != null && connect;
	}

	private Protocol getLoginProtocolPack() {

		long uid = IMServiceCache.getIMUid();
		// A uid of zero or below yields null, which makes doConnect abort the connection.
		if (uid <= 0) {
			return null;
		}

		String imToken = IMServiceCache.getToken();
		int shopId = IMServiceCache.getAppId();
		
		ProtoIM.UserLogin.Builder _UserLogin = ProtoIM.UserLogin.newBuilder();
		_UserLogin.setUid(uid);
		_UserLogin.setToken(imToken);
		_UserLogin.setDeviceId(IMServiceCache.getDeviceid());
		// The body is a UserLogin protobuf holding uid, token and device id, serialized to bytes.
		byte[] buffer = _UserLogin.build().toByteArray();

		// Wraps the body in a Protocol frame with command 2, the cached app id and a fresh trace
		// id.
		Protocol pack = new Protocol();
		pack.uid = uid;
		pack.command = 2;
		pack.app = shopId;
		pack.traceId = Utils.getPBTraceId();
		pack.body = buffer;
		Logger.e("IMLogin cmd user login...发登录包traceid:" + pack.traceId);
		return pack;
	}

	/**
	 * 发送心跳包
	 */
	public void sendHeartBeat() {
		// Goes to the handler of the most recently initialised channel.
		msgHandler.sendHeartBeat();
	}
	
	/**
	 * The only place the connect flag can become true.
	 */
	public void setConnectState(boolean isSuccess){
		connect = isSuccess;
	}
}

/*
 * Sends outgoing Data requests on the thread that calls run. add queues them, and run takes each
 * one, converts it with PacketFactory and writes it to the current channel. stopQueue clears the
 * flag and queues an empty Data to wake the blocked take.
 */
package com.cyroza.im.net.processor;

import com.cyroza.im.data.Data;
import com.cyroza.im.protobuf.PacketFactory;
import com.cyroza.im.protobuf.Protocol;
import com.cyroza.im.utils.Logger;

import io.netty.channel.Channel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageSendQueue implements Runnable {
	private BlockingQueue<Data> list = new LinkedBlockingQueue<Data>();
	private boolean run;
	private Channel channel;


	public MessageSendQueue() {

		run = true;
	}

	@Override
	public void run() {
		run = true;
		while (run) {
			try {
				Logger.d("send message BlockingQueue size" + run);
				if (!run) {
					continue;
				}
				// The wake-up Data from stopQueue still passes through getProtocolPack before the
				// run check below discards it.
				Data msg = list.take();
				Protocol pack = PacketFactory.getProtocolPack(msg);

				if(!run){
					continue;
				}
				if (channel != null&&pack!=null) {
					channel.writeAndFlush(pack);
				}
			} catch (Exception e) {
				Logger.e("MessageSendQueue error:" + e.toString());
				e.printStackTrace();
			}

		}
		run = false;

	}

	public void setChannel(Channel channel) {
		this.channel = channel;
		if (channel != null) {
			Logger.d("send message uses Channel channelid:" + channel.id());
		}
	}
    
    public void add(Data msgModel){
        try {
        	// Requests made while no channel is set are dropped, not held for later.
        	if(channel==null){
        		return;
        	}
            list.add(msgModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void stopQueue(){
        run = false;
        list.add(new Data());
    }


}

/*
 * Turns decoded Protocol messages into Data events by command and passes each to the binder
 * through sendRemoteMessage, on whatever thread calls run. take blocks until add supplies a
 * message, so run holds its thread until stop is called. Each message is handled inside its own
 * try, so one failure does not end the loop.
 */
package com.cyroza.im.net.processor;

import com.cyroza.im.IMService;
import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.constants.ConnectState;
import com.cyroza.im.data.Data;
import com.cyroza.im.model.XResult;
import com.cyroza.im.protobuf.ProtoChannel;
import com.cyroza.im.protobuf.ProtoIM;
import com.cyroza.im.protobuf.Protocol;
import com.cyroza.im.protobuf.UnpackFactory;
import com.cyroza.im.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageProcessorQueue implements Runnable {
	private static final String TAG = "MessageProcessorQueue";
	/**
	 * This is an unbounded queue shared by the callers of add and the thread inside run.
	 */
	private BlockingQueue<Protocol> list = new LinkedBlockingQueue<Protocol>();
	private IMService service;
	private boolean run;

	public MessageProcessorQueue(IMService service) {
		this.service = service;
		Logger.d("MessageProcessorQueue receive thread init");
	}

	@Override
	public void run() {
		run = true;
		while (run) {
			if(!run){
				continue;
			}

			try {
				Protocol protocol = list.take();
				// This check catches the empty Protocol queued by stop, so the wake-up message is
				// never dispatched.
				if(!run){
					continue;
				}
				short command = protocol.command;
				Logger.e("MessageProcessorQueue protocol command :" + String.valueOf(command)+" result:"+protocol.result+" trace id :"+protocol.getTraceId());
				// data stays null for commands that produce no event, such as 768 or unlisted
				// ones, and then nothing is forwarded.
				Data data = null;
				switch (command) {
					case 2:///cmd user login...连接回包
					{
						Logger.e(TAG + " cmd user login...连接回包ok traceid:" + protocol.getTraceId() + " state:" + protocol.result);
						int state = ConnectState.CONNECT_NOT.ordinal();
						// Results -2 and -4 take the token-error branch. The body is not parsed,
						// the connection drops and a type 19 event with the raw result is sent at
						// once, while data stays null.
						if (protocol.result != -2 && protocol.result != -4) {
							ProtoIM.UserLoginResponse userLoginResponse = ProtoIM.UserLoginResponse.parseFrom(protocol.body);
							// The channel id is cached before the result is checked, so it is
							// stored even when a nonzero result then disconnects.
							IMServiceCache.putChannelId(userLoginResponse.getChannelId());
							data = new Data();
							data.setType(3);
							data.setTraceid(protocol.getTraceId());
	
							// Only result 0 marks the binder connected and reports
							// CONNECT_SUCCESS. Any other result disconnects and reports
							// CONNECT_NOT, still as a type 3 event.
							if (protocol.result == 0) {
								//连接OK
								service.getBinder().setConnectState(true);
								state = ConnectState.CONNECT_SUCCESS.ordinal();
							} else {
								service.getBinder().disconnect();
							}
							data.setData(new XResult(state, IMServiceCache.getIMUid()));
						} else {
							Logger.e(TAG + " protocol token error ");
							//token错误
							service.getBinder().disconnect();
							service.getBinder().sendRemoteMessage(new Data(19,new XResult(1,protocol.result)));
						}
						break;
					}
					case 3: {
						// Reply-only commands parse no body and report the server result with the
						// current uid. 520, 259, 517, 1026, 1028, 522, 1030, 1032 and 5 follow the
						// same pattern, each with its own event type.
						data = new Data();
						data.setType(5);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
					case 513: {
						Logger.e("MessageProcessorQueue CMD_IM_SEND_MSG receive:" + protocol.result + " ack:" + protocol.ack);
						// The body is parsed as an ImMsg, and UnpackFactory builds the event from
						// it and the frame; 260 takes the same path.
						ProtoIM.ImMsg message = ProtoIM.ImMsg.parseFrom(protocol.body);
						data = UnpackFactory.getMessage(protocol, message);
						break;
					}
					case 260: {
						Logger.e("MessageProcessorQueue CMD_ROBOT_MSG receive:" + protocol.result + " ack:" + protocol.ack);
						ProtoIM.ImMsg message = ProtoIM.ImMsg.parseFrom(protocol.body);
						data = UnpackFactory.getMessage(protocol, message);
						break;
					}
					case 768: {
						Logger.e("MessageProcessorQueue CMD_CONSULT_IM_MSG receive:" + protocol.result + " ack:" + protocol.ack);
						// This command is only logged; data stays null and no event is forwarded.
						break;
					}
	
					case 4: {//用户在别处登录
						Logger.d("MessageProcessorQueue protocol CMD_USER_KICK traceid:" + protocol.getTraceId());
	
						// The kick details go out as a raw map under the keys uid, deviceid and
						// extra, in a type 9 event with no trace id set here.
						Map map = new HashMap<>();
						ProtoIM.KickUser kickUser = ProtoIM.KickUser.parseFrom(protocol.body);
						map.put("uid", kickUser.getUid());
						map.put("deviceid", kickUser.getDeviceId());
						map.put("extra", kickUser.getExtra());
	
						data = new Data(9);
						data.setData(map);
						break;
					}
					case 524: {
						ProtoIM.UserData userData = ProtoIM.UserData.parseFrom(protocol.body);
	
						data = UnpackFactory.getMsgUnReadNum(protocol, userData);
						break;
					}
					case 519: {
	
						ProtoIM.UserData userData = ProtoIM.UserData.parseFrom(protocol.body);
						data = UnpackFactory.getListMsgReader(protocol, userData);
	
						break;
					}
	
					case 520: {
						data = new Data();
						data.setType(15);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
					case 518: {
						ProtoIM.ReadReportSyncMsg readReportSyncMsg = ProtoIM.ReadReportSyncMsg.parseFrom(protocol.body);
						data = UnpackFactory.getReadReportSyncMsg(protocol, readReportSyncMsg);
						break;
					}
					case 259: {
						data = new Data();
						data.setType(24);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
					case 256: {
						ProtoIM.NoticeMsg message = ProtoIM.NoticeMsg.parseFrom(protocol.body);
						data = UnpackFactory.getNoticeMessage(protocol, message);
						break;
					}
					case 258:
					{
						ProtoIM.UserData message = ProtoIM.UserData.parseFrom(protocol.body);
						data = UnpackFactory.getGroupConversationListByGrpID(protocol, message);
						break;
					}
	
					case 517: {
						data = new Data();
						data.setType(25);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
					case 1024: {
						Logger.e("MessageProcessorQueue channelmessage CMD_CHANNEL_SEND_MSG receive:" + protocol.result + " ack:" + protocol.ack);
						ProtoChannel.ChannelMsg message = ProtoChannel.ChannelMsg.parseFrom(protocol.body);
						data = UnpackFactory.getChannelMessage(protocol, message);
						break;
					}
					// 1025, 1027, 1029, 1031, 1033 and 1034 hand the frame to UnpackFactory with
					// its body unparsed.
					case 1025: 
					{
						data = UnpackFactory.getChannelMsgNotify(protocol);
						break;
					}
					case 1026: 
					{
						data = new Data();
						data.setType(38);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
					case 1027: {
						data = UnpackFactory.getChannelIssueReadSeq(protocol);
						break;
					}
					case 1028: {
						data = new Data();
						data.setType(40);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
					case 521:
					{
						data = UnpackFactory.getIssueGroup(protocol, ProtoIM.IssueReadSeqMsg.parseFrom(protocol.body));
						break;
					}
					case 522:
					{
						data = new Data();
						data.setType(30);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
	
					case 1029:
					{
						data = UnpackFactory.getChannelIssueDeleteMsgNoti(protocol);
						break;
					}
	
					case 1030: {
						data = new Data();
						data.setType(42);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
	
					case 1031:
					{
						data = UnpackFactory.getChannelIssueEditMsg(protocol);
						break;
					}
	
					case 1032: {
						data = new Data();
						data.setType(44);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}
	
					case 1033: {
						data = UnpackFactory.getChannelReadReportMsgSync(protocol);
						break;
					}
	
					case 1034: {
						data = UnpackFactory.getChannelIssuePraiseChanMsg(protocol);
						break;
					}
					case 5:
					{
						data = new Data();
						data.setType(49);
						data.setTraceid(protocol.getTraceId());
						data.setData(new XResult(protocol.result, IMServiceCache.getIMUid()));
						break;
					}

					default: {
						Logger.e("command not support");
						break;
					}
				}
				if (data != null) {
					service.getBinder().sendRemoteMessage(data);
				}
			} catch (Exception e) {
				// A failure such as a body that does not parse is logged and skipped, and the loop
				// goes on to later messages.
				Logger.e("MessageProcessorQueue protocol error:", e);
				e.printStackTrace();
			}
        }
        this.run = false;
    }

    public void add(Protocol msg){
        list.add(msg);
    }

    public void stop(){
        // Clearing the flag alone would leave run blocked in take, so an empty Protocol is queued
        // to wake it.
        run = false;
        list.add(new Protocol());
    }

}

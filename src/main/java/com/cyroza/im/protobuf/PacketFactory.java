/*
 * Turns an outgoing request, given as a type code plus a JSON string, into a Protocol packet ready
 * to send. getProtocolPack switches on the type and hands the JSON to one builder per request.
 * Each builder parses the JSON with fastjson and fills a protobuf message builder. It then wraps
 * the serialized bytes in a Protocol whose header carries the caller's traceId, a fixed command
 * code, and the uid and app id read from IMServiceCache at that moment. The two message builders
 * delegate field mapping to getMessage and getChannelMessage, and any builder can yield null.
 */
package com.cyroza.im.protobuf;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.cache.IMServiceCache;
import com.cyroza.im.data.Data;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XPushData;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.model.channebean.ChannelPushData;
import com.cyroza.im.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so it keeps no state between calls; the only state read
 * is whatever IMServiceCache holds when a builder runs.
 */
public class PacketFactory {
	/**
	 * Returns null for null or blank data and for any type not listed in the switch, because
	 * packet keeps its initial null. Otherwise it returns whatever the chosen builder returns,
	 * which may itself be null, so the result must be checked before use. The traceId is copied
	 * unchanged into every packet's header.
	 */
	public static Protocol getProtocolPack(Data data) {
		int type = data.getType();
		long traceId = data.getTraceid();
		String senderData = data.getData();
		Protocol packet = null;
		// The check trims first, so data made only of spaces counts as empty: type 109 with data "
		// " returns null even though getLogoutPack never reads the data.
		if(null == senderData || "".equals(senderData.trim())){
			return null;
		}
		switch (type) {
		case 101://发送消息
			packet = getMessagePack(traceId, senderData);
			break;
		case 111://获取群信息
			packet = getGroupConversationListByGrpIDPack(traceId, senderData);
			break;
		case 104:
			packet = getReadSeqPack(traceId, senderData);
			break;
		case 109: // logout
			packet = getLogoutPack(traceId, senderData);
			break;
		case 117://撤回消息
			packet = getRevokeMsgPack(traceId,senderData);
			break;
		case 113: // getMsgAck
			packet = SendNoticeMessageAck(traceId, senderData);
			break;
		case 114: // Msg ReadReport
			packet = SendReadReportMsg(traceId, senderData);
			break;
		case 115: // list Msg Reader
			packet = SendListMsgReader(traceId, senderData);
			break;
		case 116: // list Msg UnReadNum
			packet = SendListMsgUnReadNum(traceId, senderData);
			break;

		case 126: //发送远程通道消息
			packet = getChannelMessagePack(traceId,senderData);
			break;
		case 122://获取通道远程消息已读业
			packet = getChannelReadSeq(traceId,senderData);
			break;
		case 123://删除通道远程消息
			packet = getChannelDeleteMsg(traceId,senderData);
			break;
		case 124://编辑通道远程消息
			packet = getChannelEditMsg(traceId, senderData);
			break;
		case 125://通道远程消息已读回执
			packet = getChannelReadMsgReport(traceId, senderData);
			break;
		case 127: //修改在线状态
			packet = getChangeOnlineState(traceId, senderData);
			break;
		}
		return packet;
	}

	/**
	 * Device and channel ids come from IMServiceCache, while uid, clientId and state come from the
	 * JSON. fastjson's getLongValue and getIntValue return 0 for a missing key, so {"state":1}
	 * sends uid 0, clientId 0 and state 1. Sent with command 0x0005.
	 */
	private static Protocol getChangeOnlineState(long traceId, String senderData) {
		if(TextUtils.isEmpty(senderData)){
			return null;
		}
        ProtoIM.ChangeOnlineState.Builder builder = ProtoIM.ChangeOnlineState.newBuilder();
		JSONObject json = JSON.parseObject(senderData);
		builder.setDeviceId(IMServiceCache.getDeviceid());
		builder.setChannelId(IMServiceCache.getChannelId());
		builder.setUid(json.getLongValue("uid"));
		builder.setClientId(json.getIntValue("clientId"));
		builder.setState(json.getIntValue("state"));
		builder.setExtra(json.getString("extra"));
		Protocol protocol = new Protocol();
		protocol.uid = IMServiceCache.getIMUid();
		protocol.command = (short) 0x0005;
        protocol.app = IMServiceCache.getAppId();
        protocol.traceId = traceId;
        protocol.body = builder.build().toByteArray();
		return protocol;
	}

	/**
	 * Ignores senderData: uid, device id and channel id all come from IMServiceCache, so the
	 * logout describes whichever session the cache holds when this runs. The data must still be
	 * non-blank to pass getProtocolPack's check. Sent with command 0x0003.
	 */
	private static Protocol getLogoutPack(long traceId, String senderData) {
		ProtoIM.UserLogout.Builder logoutMsg = ProtoIM.UserLogout.newBuilder();
		
		logoutMsg.setUid(IMServiceCache.getIMUid());
		logoutMsg.setDeviceId(IMServiceCache.getDeviceid());
		logoutMsg.setChannelId(IMServiceCache.getChannelId());
		
		Protocol protocol = new Protocol();
		protocol.uid = IMServiceCache.getIMUid();
		protocol.command = (short) 0x0003;
		protocol.app = IMServiceCache.getAppId();
		protocol.traceId = traceId;
		protocol.body = logoutMsg.build().toByteArray();
		
		return protocol;
		
	}

	/**
	 * Any exception in parsing or in getMessage leaves packet null, because the Protocol is only
	 * created after getMessage returns; the stack trace is printed and null is returned instead of
	 * propagating the error.
	 */
	public static Protocol getMessagePack(long traceId, String senderData) {
		Protocol packet = null;
		try {
			XMessage senderMsg = JSON.parseObject(senderData, XMessage.class);
			int GroupMsgType = 0x0201;
			int groupType = senderMsg.getGroupType();
			// Only groupType 6 changes the command, to 0x0104; every other value, including 1 and
			// 2, keeps 0x0201. For example, groupType 3 sends 0x0201.
			switch (groupType) {
			case 1:
			case 2:
				GroupMsgType = 0x0201;
				break;
			case 6:
				GroupMsgType = 0x0104;
				break;
			default:
				break;
			}
			ProtoIM.ImMsg.Builder imMsg = getMessage(senderMsg);
			packet = new Protocol();
			packet.uid = IMServiceCache.getIMUid();
			packet.command = (short) GroupMsgType;
			packet.app = IMServiceCache.getAppId();
			packet.traceId = traceId;
			packet.body = imMsg.build().toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packet;
	}

	/**
	 * Copies an XMessage field by field into an ImMsg builder. Each nullable string is replaced by
	 * an empty string before its setter, since protobuf-java string setters reject null. The
	 * optional sub-messages (at list, attachment, location, push data) are set only when their
	 * trigger field is present, so an absent one leaves the field unset rather than empty. The
	 * builder is returned unbuilt for the caller to serialize.
	 */
	private static ProtoIM.ImMsg.Builder getMessage(XMessage senderMsg) {
		ProtoIM.ImMsg.Builder imMsg;
		imMsg = ProtoIM.ImMsg.newBuilder();
		if(null != senderMsg.getMsgId()){
			imMsg.setMsgId(senderMsg.getMsgId());
		}else{
			imMsg.setMsgId("");
		}
		imMsg.setMsgType(senderMsg.getMsgType());
		if(null != senderMsg.getMsgBody()){
			imMsg.setMsgBody(senderMsg.getMsgBody());
		}else{
			imMsg.setMsgBody("");
		}
		imMsg.setFromUid(senderMsg.getSenderId());
		if(null != senderMsg.getSenderName()){
			imMsg.setFromName(senderMsg.getSenderName());
		}else{
			imMsg.setFromName("");
		}
		if(null != senderMsg.getSenderRemark()){
			imMsg.setFromRemark(senderMsg.getSenderRemark());
		}else{
			imMsg.setFromRemark("");
		}
		if(null != senderMsg.getGroupId()){
			imMsg.setGroupId(senderMsg.getGroupId());
		}else{
			imMsg.setGroupId("");
		}
		imMsg.setGroupType(senderMsg.getGroupType());
		if(null != senderMsg.getGroupName()){
			imMsg.setGroupName(senderMsg.getGroupName());
		}else{
			imMsg.setGroupName("");
		}
		imMsg.setSendTime(senderMsg.getSendTime());
		imMsg.setMsgSeqId(senderMsg.getMsgSeqId());

		if(null != senderMsg.getMsgUrl()){
			imMsg.setMsgUrl(senderMsg.getMsgUrl());
		}else{
			imMsg.setMsgUrl("");
		}
		imMsg.setUnReadNum(senderMsg.getUnreadNum());
		imMsg.setOrigiImg(senderMsg.getAttachOrigiImg());
		imMsg.setExtra(senderMsg.getExtra());

		// altUidStr is itself a JSON string holding atType and a comma-separated atUids string.
		// Empty pieces are skipped, so {"atType":1,"atUids":"12,,34"} gives atUids [12, 34]. A
		// non-numeric piece throws NumberFormatException, which is not caught here and makes
		// getMessagePack return null.
		String altUidStr = senderMsg.getAltUidStr();
		if(!TextUtils.isEmpty(altUidStr)){
			JSONObject json = JSON.parseObject(altUidStr);
			List<Long> atUids = new ArrayList<>();
			String uids = json.getString("atUids");
			if(!TextUtils.isEmpty(uids)){
				String multiUids[] = uids.split(",");
				for(String uid : multiUids){
					if(!TextUtils.isEmpty(uid)){
						atUids.add(Long.parseLong(uid));
					}
				}
			}
			// The at sub-message is set whenever altUidStr is non-empty, even when it lists no
			// uids; then only atType is sent.
			ProtoIM.ImAtMsg.Builder atMsg = ProtoIM.ImAtMsg.newBuilder();
			atMsg.setAtType(json.getIntValue("atType"));
			if(!atUids.isEmpty()){
				atMsg.addAllAtUids(atUids);
			}
			imMsg.setAtMsg(atMsg);
		}
		// Only attachment types 2, 3, 4 and 6 produce an attachment entry; any other type, 0
		// included, sends none. The attachment's extra is taken from the message-level extra, not
		// from attachExtra.
		int attachType = senderMsg.getAttachType();
		if(attachType == 2 
				|| attachType == 3 
				|| attachType == 4 
				|| attachType == 6){
			ProtoIM.ImMsgAttach.Builder attach = ProtoIM.ImMsgAttach.newBuilder();
			if(!TextUtils.isEmpty(senderMsg.getAttachId())){
				attach.setAttachId(senderMsg.getAttachId());
			}else{
				attach.setAttachId("");
			}
			attach.setAttachType(senderMsg.getAttachType());
			if(!TextUtils.isEmpty(senderMsg.getAttachName())){
				attach.setAttachName(senderMsg.getAttachName());
			}else{
				attach.setAttachName("");
			}
			
			if(!TextUtils.isEmpty(senderMsg.getAttachUrl())){
				attach.setAttachUrl(senderMsg.getAttachUrl());
			}else{
				attach.setAttachUrl("");
			}
			attach.setAttachSize(senderMsg.getAttachSize());
			attach.setWidth(senderMsg.getAttachWidth());
			attach.setHeight(senderMsg.getAttachHeight());
			attach.setAttachPlaytime(senderMsg.getAttachPlayTime());
			attach.setAttachUploadtime(senderMsg.getAttachUploadTime());
			attach.setExtra(senderMsg.getExtra());
			
			imMsg.addAttch(attach);
		}
		// msgType 5 adds a location whose msgId is filled from attachId rather than the message's
		// own id; its image url shares attachUrl with the attachment.
		if(senderMsg.getMsgType() == 5){
			ProtoIM.ImMsgLocation.Builder location = ProtoIM.ImMsgLocation.newBuilder();
			if(!TextUtils.isEmpty(senderMsg.getAttachId())){
				location.setMsgId(senderMsg.getAttachId());
			}else{
				location.setMsgId("");
			}
			location.setLongitude(senderMsg.getAttachLongitude());
			location.setLatitude(senderMsg.getAttachLatitude());
			if(!TextUtils.isEmpty(senderMsg.getAttachContent())){
				location.setContent(senderMsg.getAttachContent());
			}else{
				location.setContent("");
			}
			if(!TextUtils.isEmpty(senderMsg.getAttachUrl())){
				location.setImgUrl(senderMsg.getAttachUrl());
			}else{
				location.setImgUrl("");
			}
			if(!TextUtils.isEmpty(senderMsg.getAttachExtra())){
				location.setExtra(senderMsg.getAttachExtra());
			}else{
				location.setExtra("");
			}
			imMsg.setLocation(location);
		}
		// pushDataStr is a second embedded JSON string, parsed into XPushData; each of its strings
		// defaults to empty, and XPushData's extra maps onto the protobuf's extras field.
		if(!TextUtils.isEmpty(senderMsg.getPushDataStr())){
			ProtoIM.PushDataMsg.Builder pushData = ProtoIM.PushDataMsg.newBuilder();
			XPushData pushDataModel = JSON.parseObject(senderMsg.getPushDataStr(), XPushData.class);
			if(!TextUtils.isEmpty(pushDataModel.getMsgId())){
				pushData.setMsgId(pushDataModel.getMsgId());
			}else{
				pushData.setMsgId("");
			}
			if(!TextUtils.isEmpty(pushDataModel.getTitle())){
				pushData.setTitle(pushDataModel.getTitle());
			}else{
				pushData.setTitle("");
			}
			
			if(!TextUtils.isEmpty(pushDataModel.getContent())){
				pushData.setContent(pushDataModel.getContent());
			}else{
				pushData.setContent("");
			}
			if(!TextUtils.isEmpty(pushDataModel.getActivity())){
				pushData.setActivity(pushDataModel.getActivity());
			}else{
				pushData.setActivity("");
			}
			if(!TextUtils.isEmpty(pushDataModel.getUrl())){
				pushData.setUrl(pushDataModel.getUrl());
			}else{
				pushData.setUrl("");
			}
			if(!TextUtils.isEmpty(pushDataModel.getExtra())){
				pushData.setExtras(pushDataModel.getExtra());
			}else{
				pushData.setExtras("");
			}
			imMsg.setPushData(pushData);
		}

		// receiveUids is a comma-separated list. Unlike the at list, a bad number is caught here,
		// so the message is still sent. The loop stops at the first bad piece: "5,x,6" adds 5 but
		// not 6, and "5,,6" adds 5 and 6.
		if(!TextUtils.isEmpty(senderMsg.getReceiveUids())){
			try {
				String[] uids = senderMsg.getReceiveUids().split(",");
				if (uids.length > 0) {
					for (String uid : uids) {
						if (!TextUtils.isEmpty(uid)) {
							imMsg.addReceiveUids(Long.parseLong(uid));
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		imMsg.setWhetherHide(senderMsg.getWhetherHide());
		imMsg.setWhetherNonCount(senderMsg.getWhetherNonCount());
		imMsg.setIsPushBlock(senderMsg.getIsPushBlock());
		return imMsg;
	}

    /**
     * Reads uid and groupid from the JSON, while the header uid still comes from IMServiceCache,
     * so the two values can differ. A missing uid becomes 0. Sent with command 0x0102.
     */
    public static Protocol getGroupConversationListByGrpIDPack(long traceId, String senderData) {
        Protocol packet;
        JSONObject json = JSON.parseObject(senderData);
        long uid = json.getLongValue("uid");
        String groupid = json.getString("groupid");
    	
    	ProtoIM.GetGroupByIdMsg.Builder getGroupMsg = ProtoIM.GetGroupByIdMsg.newBuilder();
    	getGroupMsg.setUid(uid);
    	getGroupMsg.setGroupId(groupid);
    	
    	packet  = new Protocol();
        packet.uid = IMServiceCache.getIMUid();
        packet.command = (short) 0x0102;
        packet.app = IMServiceCache.getAppId();
        packet.traceId = traceId;
        packet.body = getGroupMsg.build().toByteArray();
        return packet;
	}
    
    /**
     * Acknowledges a notice message using uid, groupid, messageid and receiveSeqId from the JSON.
     * receiveSeqId is read with getLong, which yields a boxed Long, so the key must be present for
     * the setter's long argument; uid falls back to 0 when absent. Sent with command 0x0103.
     */
    public static Protocol SendNoticeMessageAck(long traceId,String senderData) {
    	Protocol packet;
    	JSONObject json = JSON.parseObject(senderData);
    	long uid = json.getLongValue("uid");
    	ProtoIM.NoticeAckMsg.Builder noticeACKMsg = ProtoIM.NoticeAckMsg.newBuilder();
    	noticeACKMsg.setUid(uid);
    	noticeACKMsg.setGroupId(json.getString("groupid"));
    	noticeACKMsg.setMsgId(json.getString("messageid"));
    	noticeACKMsg.setReceiveSeqId(json.getLong("receiveSeqId"));
    	Logger.d("SendNoticeMessageAck msgid:" + json.getString("messageid"));
    	packet = new Protocol();
    	packet.uid = IMServiceCache.getIMUid();
        packet.command = (short) 0x0103;
        packet.app = IMServiceCache.getAppId();
        packet.traceId = traceId;
        packet.body = noticeACKMsg.build().toByteArray();
        return packet;
	}

	/**
	 * Builds a read report with fromuid as the sender and readuid as the reader; readuid is a
	 * boxed read and must be present. The keys here and in the next two builders are lowercase
	 * (groupid, messageid), unlike the camelCase keys of getReadSeqPack and getRevokeMsgPack. Sent
	 * with command 0x0205.
	 */
	public static Protocol SendReadReportMsg(long traceId,String senderData) {
		Protocol packet;
		JSONObject json = JSON.parseObject(senderData);
		long uid = json.getLongValue("fromuid");
		ProtoIM.ReadReportMsg.Builder reportMsg = ProtoIM.ReadReportMsg.newBuilder();
		reportMsg.setFromUid(uid);
		reportMsg.setGroupId(json.getString("groupid"));
		reportMsg.setReadUid(json.getLong("readuid"));
		reportMsg.setMsgId(json.getString("messageid"));
		
		packet = new Protocol();
    	packet.uid = IMServiceCache.getIMUid();
        packet.command = (short) 0x0205;
        packet.app = IMServiceCache.getAppId();
        packet.traceId = traceId;
        packet.body = reportMsg.build().toByteArray();
        return packet;
	}

	/**
	 * Asks for the readers of one message in one group; a missing uid becomes 0. Sent with command
	 * 0x0207.
	 */
	public static Protocol SendListMsgReader(long traceId,String senderData) {
		Protocol packet;
		JSONObject json = JSON.parseObject(senderData);
		long uid = json.getLongValue("uid");
		ProtoIM.ListMsgReader.Builder listMsgReader = ProtoIM.ListMsgReader.newBuilder();
		listMsgReader.setUid(uid);
		listMsgReader.setGroupId(json.getString("groupid"));
		listMsgReader.setMsgId(json.getString("messageid"));
		
		packet = new Protocol();
    	packet.uid = IMServiceCache.getIMUid();
        packet.command = (short) 0x0207;
        packet.app = IMServiceCache.getAppId();
        packet.traceId = traceId;
        packet.body = listMsgReader.build().toByteArray();
        return packet;
	}

	/**
	 * Asks for unread counts of several messages in one group. Sent with command 0x020C.
	 */
	public static Protocol SendListMsgUnReadNum(long traceId,String senderData) {
		Protocol packet;
		JSONObject json = JSON.parseObject(senderData);
		long uid = json.getLongValue("uid");
		ProtoIM.ListMsgUnReadNum.Builder listMsgUnReadNum = ProtoIM.ListMsgUnReadNum.newBuilder();
		listMsgUnReadNum.setUid(uid);
		listMsgUnReadNum.setGroupId(json.getString("groupid"));
		
		// params must be an array. Each element contributes its messageid in order, so
		// [{"messageid":"a"},{"messageid":"b"}] adds a then b, and an empty array sends no ids.
		JSONArray jsonArray = json.getJSONArray("params");
		for(int i = 0;i < jsonArray.size();i ++){
			JSONObject jsonObject =  jsonArray.getJSONObject(i);
			listMsgUnReadNum.addMsgId(jsonObject.getString("messageid"));
		}
		
		packet = new Protocol();
    	packet.uid = IMServiceCache.getIMUid();
        packet.command = (short) 0x020C;
        packet.app = IMServiceCache.getAppId();
        packet.traceId = traceId;
        packet.body = listMsgUnReadNum.build().toByteArray();
        return packet;
	}

	/**
	 * The uid comes from the imUid key. Sent with command 0x0208.
	 */
	public static Protocol getReadSeqPack(long traceId, String senderData){
		JSONObject json = JSON.parseObject(senderData);
		
		ProtoIM.SubmitReadSeqMsg.Builder readSeq = ProtoIM.SubmitReadSeqMsg.newBuilder();
		readSeq.setUid(json.getLongValue("imUid"));
		
		// params is fetched as text and parsed again, so it is accepted either as a nested JSON
		// array or as a string holding one.
		JSONArray params = JSONArray.parseArray(json.getString("params"));
		for (int i = 0; i < params.size(); i++) {
			JSONObject obj = (JSONObject) params.get(i);
			readSeq.setGroupId(obj.getString("groupId"));
			readSeq.setReadSeqId(obj.getLongValue("readSeqId"));
		}
		
		Protocol protocol = new Protocol();
		
		protocol.uid = IMServiceCache.getIMUid();
		protocol.command = (short) 0x0208;
		protocol.app = IMServiceCache.getAppId();
		protocol.traceId = traceId;
		protocol.body = readSeq.build().toByteArray();
		
		return protocol;
	}
	
	/**
	 * Uses camelCase keys (imUid, nickName, groupId, messageId), and a missing imUid becomes 0.
	 * Sent with command 0x020A.
	 */
	public static Protocol getRevokeMsgPack(long traceId,String senderData){
		JSONObject json = JSON.parseObject(senderData);
		
		ProtoIM.RevokeMsg.Builder revokemsg = ProtoIM.RevokeMsg.newBuilder();
		//用户uid
		revokemsg.setUid(json.getLongValue("imUid"));
		//用户名称
		revokemsg.setNickName(json.getString("nickName"));
		//群组id
		revokemsg.setGroupId(json.getString("groupId"));
		//消息id
		revokemsg.setMsgId(json.getString("messageId"));
		
		Protocol protocol = new Protocol();
		protocol.uid = IMServiceCache.getIMUid();
		protocol.command = (short) 0x020A;
		protocol.app = IMServiceCache.getAppId();
		protocol.traceId = traceId;
		protocol.body = revokemsg.build().toByteArray();
		return protocol;
	}

	/**
	 * Submits a channel read sequence; uid and readSeqId default to 0 when missing. Unlike
	 * getChangeOnlineState, the channel id here comes from the JSON, not from IMServiceCache. Sent
	 * with command 0x0402.
	 */
	public static Protocol getChannelReadSeq(long traceId, String senderData) {
		if(TextUtils.isEmpty(senderData)){
			return null;
		}
        ProtoChannel.SubmitChanReadSeq.Builder builder = ProtoChannel.SubmitChanReadSeq.newBuilder();
		JSONObject json = JSON.parseObject(senderData);
		builder.setUid(json.getLongValue("uid"));
		builder.setChannelId(json.getString("channelId"));
		builder.setExtra(json.getString("extra"));
		builder.setReadSeqId(json.getLongValue("readSeqId"));
		Protocol protocol = new Protocol();
		protocol.uid = IMServiceCache.getIMUid();
		protocol.command = (short) 0x0402;
        protocol.app = IMServiceCache.getAppId();
        protocol.traceId = traceId;
        protocol.body = builder.build().toByteArray();
		return protocol;
	}

	/**
	 * Deletes a channel message identified by channelId and msgId from the JSON; a missing uid
	 * becomes 0. Sent with command 0x0404.
	 */
	public static Protocol getChannelDeleteMsg(long traceId, String senderData) {
		if(TextUtils.isEmpty(senderData)){
			return null;
		}
		ProtoChannel.DeleteChanMsg.Builder builder = ProtoChannel.DeleteChanMsg.newBuilder();
		JSONObject jsonObject = JSON.parseObject(senderData);
		builder.setUid(jsonObject.getLongValue("uid"));
		builder.setNickName(jsonObject.getString("nickName"));
		builder.setChannelId(jsonObject.getString("channelId"));
		builder.setMsgId(jsonObject.getString("msgId"));
		builder.setExtra(jsonObject.getString("extra"));
		Protocol protocol = new Protocol();
		protocol.uid = IMServiceCache.getIMUid();
		protocol.command = (short) 0x0404;
        protocol.app = IMServiceCache.getAppId();
        protocol.traceId = traceId;
        protocol.body = builder.build().toByteArray();
		return protocol;
	}

	/**
	 * 编辑远程通道消息
	 */
	public static Protocol getChannelEditMsg(long traceId, String senderData) {
		if(TextUtils.isEmpty(senderData)){
			return null;
		}
		// msgSeqId is read with getLong, a boxed value, so the key must be present; uid falls back
		// to 0. Sent with command 0x0406.
		ProtoChannel.EditChanMsg.Builder builder = ProtoChannel.EditChanMsg.newBuilder();
		JSONObject jsonObject = JSON.parseObject(senderData);
		builder.setUid(jsonObject.getLongValue("uid"));
		builder.setNickName(jsonObject.getString("nickName"));
		builder.setChannelId(jsonObject.getString("channelId"));
		builder.setMsgId(jsonObject.getString("msgId"));
		builder.setMsgSeqId(jsonObject.getLong("msgSeqId"));
		builder.setMsgBody(jsonObject.getString("msgBody"));
		builder.setExtra(jsonObject.getString("extra"));
		Protocol protocol = new Protocol();
		protocol.uid = IMServiceCache.getIMUid();
		protocol.command = (short) 0x0406;
        protocol.app = IMServiceCache.getAppId();
        protocol.traceId = traceId;
        protocol.body = builder.build().toByteArray();
		return protocol;
	}

	/**
	 * 远程通道消息已读回执
	 */
	public static Protocol getChannelReadMsgReport(long traceId, String senderData) {
		if(TextUtils.isEmpty(senderData)){
			return null;
		}
		// readUid and specialMsgType are boxed reads, so both keys must be present; fromUid falls
		// back to 0. The JSON key specialMsgType feeds the setter named setSepcialMsgType. Sent
		// with command 0x0408.
		ProtoChannel.ReadChanMsgReport.Builder builder = ProtoChannel.ReadChanMsgReport.newBuilder();
		JSONObject jsonObject = JSON.parseObject(senderData);
		builder.setFromUid(jsonObject.getLongValue("fromUid"));
		builder.setChannelId(jsonObject.getString("channelId"));
		builder.setReadUid(jsonObject.getLong("readUid"));
		builder.setSepcialMsgType(jsonObject.getInteger("specialMsgType"));
		builder.setMsgId(jsonObject.getString("msgId"));
		builder.setExtra(jsonObject.getString("extra"));
		Protocol protocol = new Protocol();
		protocol.uid = IMServiceCache.getIMUid();
		protocol.command = (short) 0x0408;
        protocol.app = IMServiceCache.getAppId();
        protocol.traceId = traceId;
        protocol.body = builder.build().toByteArray();
		return protocol;
	}

	/**
	 * Follows the same pattern as getMessagePack but always uses command 0x0400. Any exception in
	 * parsing or mapping leaves packet null, since the Protocol is created only after
	 * getChannelMessage returns.
	 */
	public static Protocol getChannelMessagePack(long traceId, String senderData) {
		Protocol packet = null;
		try {
            ChannelMessage message = JSON.parseObject(senderData, ChannelMessage.class);
            ProtoChannel.ChannelMsg.Builder builder = getChannelMessage(message);//消息体
			int command = 0x0400;
			packet = new Protocol();
			packet.uid = IMServiceCache.getIMUid();
			packet.command = (short) command;
			packet.app = IMServiceCache.getAppId();
			packet.traceId = traceId;
			packet.body = builder.build().toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packet;
	}

    //构造消息
    private static ProtoChannel.ChannelMsg.Builder getChannelMessage(ChannelMessage msg) {
		// Maps a ChannelMessage onto a ChannelMsg builder, defaulting each null string to empty.
		// Unlike getMessage, it always adds exactly one attachment, one location and one at
		// sub-message, whatever the message type. A plain text message therefore still carries an
		// attachment and a location filled with empty strings and zero numbers.
		ProtoChannel.ChannelMsg.Builder chMsg;
		chMsg = ProtoChannel.ChannelMsg.newBuilder();
		if(null != msg.getChannelId()){
			chMsg.setChannelId(msg.getChannelId());
		}else{
			chMsg.setChannelId("");
		}
		chMsg.setChannelType(msg.getChannelType());
		if(null != msg.getChannelName()){
			chMsg.setChannelName(msg.getChannelName());
		}else{
			chMsg.setChannelName("");
		}
		if(null != msg.getMsgId()){
			chMsg.setMsgId(msg.getMsgId());
		}else{
			chMsg.setMsgId("");
		}
		chMsg.setMsgType(msg.getMsgType());
		if(null != msg.getMsgBody()){
			chMsg.setMsgBody(msg.getMsgBody());
		}else{
			chMsg.setMsgBody("");
		}
		chMsg.setFromUid(msg.getFromUid());
		if(null != msg.getFromName()){
			chMsg.setFromName(msg.getFromName());
		}else{
			chMsg.setFromName("");
		}
		chMsg.setSendTime(msg.getSendTime());
		chMsg.setMsgSeqId(msg.getMsgSeqId());
		chMsg.setSpecialMsgType(msg.getSpecialMsgType());
		chMsg.setPraiseCount(msg.getPraiseCount());
		// Lists are added only when non-null; a null list leaves the repeated field empty rather
		// than failing.
		if(null != msg.getPraiseUids()){
			chMsg.addAllPraiseUids(msg.getPraiseUids());
		}
		if(null != msg.getMsgUrl()){
			chMsg.setMsgUrl(msg.getMsgUrl());
		}else{
			chMsg.setMsgUrl("");
		}
		// The attachment's extra comes from attachExtra here, whereas getMessage uses the
		// message-level extra.
		ProtoChannel.ChanMsgAttach.Builder at = ProtoChannel.ChanMsgAttach.newBuilder();
		if(null != msg.getAttachId()){
			at.setAttachId(msg.getAttachId());
		}else{
			at.setAttachId("");
		}
		if(null != msg.getAttachName()){
			at.setAttachName(msg.getAttachName());
		}else{
			at.setAttachName("");
		}
		at.setAttachType(msg.getAttachType());
		if(null != msg.getAttachUrl()){
			at.setAttachUrl(msg.getAttachUrl());
		}else{
			at.setAttachUrl("");
		}
		at.setAttachSize(msg.getAttachSize());
		at.setWidth(msg.getAttachWidth());
		at.setHeight(msg.getAttachHeight());
		at.setAttachPlaytime(msg.getAttachPlayTime());
		at.setAttachUploadtime(msg.getAttachUploadTime());
		if(null != msg.getAttachExtra()){
			at.setExtra(msg.getAttachExtra());
		}else{
			at.setExtra("");
		}
		chMsg.addAttch(at);

		// The location's msgId is the message's own id here, whereas getMessage fills it from
		// attachId.
		ProtoChannel.ChanMsgLocation.Builder location = ProtoChannel.ChanMsgLocation.newBuilder();
		if(null != msg.getMsgId()){
			location.setMsgId(msg.getMsgId());
		}else{
			location.setMsgId("");
		}
		location.setLongitude(msg.getAttachLongitude());
		location.setLatitude(msg.getAttachLatitude());
		if(null != msg.getAttachUrl()){
			location.setImgUrl(msg.getAttachUrl());
		}else{
			location.setImgUrl("");
		}

		if(null != msg.getAttachContent()){
			location.setContent(msg.getAttachContent());
		}else{
			location.setContent("");
		}

		if(null != msg.getAttachExtra()){
			location.setExtra(msg.getAttachExtra());
		}else{
			location.setExtra("");
		}
		chMsg.setLocation(location);
		chMsg.setUnReaderNum(msg.getUnReaderNum());
		chMsg.setOrigiImg(msg.getAttachOrigiImg());

		ProtoChannel.ChanAtMsg.Builder atMsg = ProtoChannel.ChanAtMsg.newBuilder();
		atMsg.setAtType(msg.getAtType());
		if(null != msg.getAtUids()){
			atMsg.addAllAtUids(msg.getAtUids());
		}
		if(null != msg.getAltExtra()){
			atMsg.setExtra(msg.getAltExtra());
		}else{
			atMsg.setExtra("");
		}
		chMsg.setAtMsg(atMsg);
		chMsg.setIsPushBlock(msg.getIsPushBlock());
		// Push data arrives as an already-parsed ChannelPushData object, not as an embedded JSON
		// string as in getMessage. It is the only optional sub-message in this method.
		ChannelPushData pushData = msg.getPushData();
		if(pushData != null){
			ProtoChannel.PushChanMsg.Builder pushMsg = ProtoChannel.PushChanMsg.newBuilder();
			if(!TextUtils.isEmpty(pushData.getMsgId())){
				pushMsg.setMsgId(pushData.getMsgId());
			}else{
				pushMsg.setMsgId("");
			}
			if(!TextUtils.isEmpty(pushData.getContent())){
				pushMsg.setContent(pushData.getContent());
			}else{
				pushMsg.setContent("");
			}
			if(!TextUtils.isEmpty(pushData.getTitle())){
				pushMsg.setTitle(pushData.getTitle());
			}else{
				pushMsg.setTitle("");
			}
			if(!TextUtils.isEmpty(pushData.getActivity())){
				pushMsg.setActivity(pushData.getActivity());
			}else{
				pushMsg.setActivity("");
			}
			if(!TextUtils.isEmpty(pushData.getUrl())){
				pushMsg.setUrl(pushData.getUrl());
			}else{
				pushMsg.setUrl("");
			}
			if(!TextUtils.isEmpty(pushData.getExtras())){
				pushMsg.setExtras(pushData.getExtras());
			}else{
				pushMsg.setExtras("");
			}
			chMsg.setPushData(pushMsg);
		}
		// The model's booleans become ints, with true sent as 1 and false as 0; isTimelyMsg is
		// passed as it stands.
		chMsg.setWhetherNonCount(msg.isWhetherNonCount() ? 1 : 0);
		chMsg.setWhetherHide(msg.isWhetherHide() ? 1 : 0);
		chMsg.setIsTimelyMsg(msg.getIsTimelyMsg());
		chMsg.setIsDelete(msg.isDelete() ? 1 : 0);
		if (msg.getReceiveUids() != null) {
			chMsg.addAllReceiveUids(msg.getReceiveUids());
		}
		if(msg.getTrackGroupId() != null){
			chMsg.setTrackGroupId(msg.getTrackGroupId());
		}else{
			chMsg.setTrackGroupId("");
		}
		chMsg.setTrackMsgCount(msg.getTrackMsgCount());
		if(msg.getExtra() != null){
			chMsg.setExtra(msg.getExtra());
		}else{
			chMsg.setExtra("");
		}
		return chMsg;
    }


}

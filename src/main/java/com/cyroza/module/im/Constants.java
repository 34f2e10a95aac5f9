/*
 * Holds string keys, integer codes and nested groups of type constants shared across the IM
 * module, plus two mutable static fields, the current group id and chat type, reached through
 * static accessors. IMEventConsumer uses ChatType and the IM_CHAT_EXTRA_DATA key to start chats,
 * and IMGlobalListenerManager reads MessageType.notice and getGroupId. Whoever opens a chat has to
 * call setGroupId before the IM layer asks for it.
 */
package com.cyroza.module.im;

/**
 * Description:常量类
 */

public class Constants
{

	public static final String IM_CHAT_USER_INFO = "im.chat.user.info";
	public static final String IM_CHAT_NOTICE_INFO = "im.chat.notice.info";
	public static final String IM_CHAT_EXTRA_DATA = "im.chat.extra.data";
	public static final String IM_CHAT_GROUP_INFO = "im.chat.group.info";
	public static final String IM_CHAT_GROUP_USER_lIST_EXTRO = "im.chat.group.user.list";


	//聊天配置
	public static final int EMOTICON_CLICK_TEXT = 10000;
	public static final int EMOTICON_CLICK_BIGIMAGE = 10001;
	public static final String ACCESS_TOKEN = "access_token";
	public static final String FLAG_MEETING_QRCODE_KEY = "meetingkey=";
	public static final String IM_GROUP_QRCODE_KEY = "gome.im.group.qrcode=";

	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	public static final long IM_MESSAGE_INTERVAL_TIME = 5 * 60 * 1000;
	public static final int SELECT_USER_CODE = 4;
	public static final int SELECT_FILE_CODE = 5;
	public static final int SELECT_FILE_PIC = 8;
	public static final int CHAT_SET_RESULT = 6;
	public static final int AT_EXTRA_TAG = 7;
	/**
	 * Process-wide state with no locking; the last setter wins. Until set, groupId is null and
	 * chatType is 0, which matches no ChatType value.
	 */
	private static String groupId;
	private static int chatType;
	public static final int MESSAGE_TYPE_ADD = 1;
	public static final int MESSAGE_TYPE_UPDATE = 2;
	public static final int MESSAGE_TYPE_RETURN = 3;


	 /**
	  * IMEventConsumer puts Single for one event code and Group for another when it builds the
	  * chat intent.
	  */
	 public static class ChatType{
		 public static final int Single = 1;
		 public static final int Group = 2;
		 public static final int System = 3;
		 public static final int Secretary = 4;
		 public static final int Service = 5;
	 }
	 public static class GroupType{
		 public static final int dissolve = 1;
		 public static final int quit = 2;
	 }
	 public static class GroupUserType{
		 public static final int makeOver = 1;
		 public static final int remove = 2;
		 public static final int at = 3;
	 }
	 public static class MessageType {
		 /**
		  * onNoticeComming forwards a notice only when the message type equals this value.
		  */
		 public static final int notice = 99;
		 public static final int recepit = 100001;
		 public static final int at = 100002;
	 }

	 public static class ChatExtraType{
		 public static final int order = 1;
		 public static final int share = 2;
	 }
	 public static class NoticeType{
		 public static final int meeting = 1;
		 public static final int schedule = 2;
	 }

	 public static class NotificationType{
		 public static final String MESSAGE = "flag.notification.message";
		 public static final String NOTICE = "flag.notification.notice";
	 }
	public static int getChatType() {
		return chatType;
	}

	public static void setChatType(int chatType) {
		Constants.chatType = chatType;
	}


	/**
	 * Returned to the IM layer through IMGlobalListenerManager.getGroupId, so it reports null
	 * until setGroupId runs.
	 */
	public static String getGroupId() {
		return groupId;
	}

	public static void setGroupId(String groupId) {
		Constants.groupId = groupId;
	}

}

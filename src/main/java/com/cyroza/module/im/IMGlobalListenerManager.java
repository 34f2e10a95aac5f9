/*
 * Bridges callbacks from IMManager and IMWorkManager into EventDispatcher events. A single
 * process-wide instance serves as global listener, message listener and send-message callback at
 * once. addGlobalListener registers it in all three roles and removeGlobalListener withdraws each
 * one, and also drops the conversation listener. Session failures log out of IMWorkManager before
 * posting an event. Incoming and sent messages are posted under their own codes, and conversation
 * and network listeners are handed straight to IMManager.
 */
package com.cyroza.module.im;

import android.content.Context;

import com.cyroza.baseapp.event.EventDispatcher;
import com.cyroza.baseapp.event.model.UserKickoutParamInfo;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.manager.base.GlobalListener;
import com.cyroza.im.manager.base.IConversationListener;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.IMMessageListener;
import com.cyroza.im.manager.base.INetChangeListener;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XReadMsg;
import com.cyroza.im.model.XResult;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * Description:IMListener管理类管理和暂提供给外部使用的监听接口
 * 其中对IM信息的实时监听由IMManager实现
 * GlobalListener(如权限，连接状态监听)，
 * IMMessageListener(消息监听)，
 * IConversationListener（会话列表切换监听）
 * 根据需要选择任意监听
 */

public class IMGlobalListenerManager extends IMMessageListener implements GlobalListener,IMCallBack
{
	private static final String TAG = IMGlobalListenerManager.class.getSimpleName();

	private Context mContext;

	/**
	 * volatile makes the double-checked locking publish a fully built instance to other threads.
	 */
	private static volatile IMGlobalListenerManager mManager = null;

	public static IMGlobalListenerManager getInstance()
	{
		if (mManager == null)
		{
			synchronized (IMGlobalListenerManager.class)
			{
				if (mManager == null)
				{
					mManager = new IMGlobalListenerManager();
				}
			}
		}
		return mManager;
	}

	private IMGlobalListenerManager()
	{
	}

	/**
	 * Must run before any callback can arrive. The context is kept in mContext.
	 */
	public void addGlobalListener(Context context)
	{
		mContext = context;
		IMManager.getManager().setGlobalListener(this);
		IMManager.getManager().setIMMessageListener(this);
		IMWorkManager.getInstance().setSendMsgCallBack(this);
	}

	public void removeGlobalListener()
	{
		removeIConversationListener();
		IMManager.getManager().removeGlobleListener();
		IMManager.getManager().removeIMMessageListener(this);
		IMWorkManager.getInstance().removeSendMsgCallBack(this);
	}


	@Override
	public void onImLogin()
	{
		Logger.e("登录成功");
		EventDispatcher.postEvent(22);
	}

	/**
	 * Logs out first, then posts 126 with a new UserKickoutParamInfo, so receivers see the session
	 * already closed.
	 */
	@Override
	public void onKickUser()
	{
		IMWorkManager.getInstance().logout();
		EventDispatcher.postEvent(126,new UserKickoutParamInfo());
		Logger.e("onKickUser");
	}

	@Override
	public void onTokenTimeOut()
	{
		// Timeout, token error and parameter error all log out and post 106, which IMEventConsumer
		// answers with a token refresh; the error code is ignored.
		Logger.e("onTokenTimeOut");
		IMWorkManager.getInstance().logout();
		EventDispatcher.postEvent(106);
	}

	@Override
	public void onTokenError()
	{
		Logger.e("onTokenError");
		IMWorkManager.getInstance().logout();
		EventDispatcher.postEvent(106);
	}

	@Override
	public void onImParamError(int errorcode)
	{
		IMWorkManager.getInstance().logout();
		EventDispatcher.postEvent(106);
		Logger.e("onImParamError");
	}

	@Override
	public void onCMDMessageComming(XMessage mesg)
	{
		Logger.e("onCMDMessageComming");
	}

	@Override
	public void onMessageReaded(XReadMsg msg)
	{
		Logger.e("onMessageReaded :" + msg.toString());
		EventDispatcher.postEvent(101, msg);
	}

	@Override
	public void onImConnectChanged(XResult result)
	{
		Logger.e("onImConnectChanged");
		EventDispatcher.postEvent(113, result);
	}

	@Override
	public void onOffLineMessageAlert(List<XConversation> info)
	{
		Logger.e("onOffLineMessageAlert");
	}

	@Override
	public void onOffLineMsgs(List<XMessage> msgs)
	{
		Logger.e("onOffLineMsgs");
	}

	@Override
	public void onNewMessageComming(XMessage mesg)
	{
		Logger.e("新消息:" + mesg.toString());
		// Posts the same code 22 as onImLogin.
		EventDispatcher.postEvent(22);
	}

	@Override
	public void onNoticeComming(XMessage mesg)
	{
		Logger.e("自定义通知NoticeMsg:Comming " + mesg.toString());
		// Every notice is acknowledged before its type is checked. Only type MessageType.notice
		// (99) is posted as 121, a code IMEventConsumer subscribes to.
		IMWorkManager.getInstance().sendNoticeMessageAck(mesg.getGroupId(),mesg.getMsgId());
		if (mesg.getMsgType() == Constants.MessageType.notice){
			EventDispatcher.postEvent(121, mesg);
		}
	}

	/**
	 * 监听会话列表的更改
	 * @param listener
	 */
	public void registerIConversationListener(IConversationListener listener)
	{
		IMManager.getManager().setIMConversationListener(listener);
	}

	public void removeIConversationListener()
	{
		IMManager.getManager().removeIMConversationListener();
	}

	public void registerINetChangeListener(INetChangeListener listener)
	{
		IMManager.getManager().setIMNetChangeListener(listener);
	}

	public void removeINetChangeListener()
	{
		IMManager.getManager().removeIMNetChangeListener();
	}

	@Override
	public void newMessageComing(int type, Object o)
	{
		Logger.e("newMessageComing");
		// Payloads that are not an XMessage are ignored, and messages whose whetherHide is 1 are
		// dropped before code 117 is posted.
		if (o instanceof XMessage)
		{
			XMessage mesg = (XMessage) o;
			if (mesg.getWhetherHide() == 1 ){
				return;
			}
			EventDispatcher.postEvent(117, mesg);
		}
	}

	@Override
	public void sendOutMessage(int i, Object o)
	{
		// Posts the XMessage as 118, while Complete and Error post 119 and 120; the int argument
		// is unused in all three.
		Logger.e("sendOutMessage");
		if (o instanceof XMessage){
			EventDispatcher.postEvent(118, (XMessage)o);
		}

	}

	@Override
	public String getGroupId()
	{
		// Gives IMManager the chat's group id from Constants, which is null until setGroupId runs.
		return Constants.getGroupId();
	}

	@Override
	public void Complete(int i, Object o)
	{
		Logger.e("Complete");
		if (o instanceof XMessage){
			EventDispatcher.postEvent(119, (XMessage)o);
		}
	}

	@Override
	public void Error(int i, Object o)
	{
		if (o instanceof XMessage){
			EventDispatcher.postEvent(120, (XMessage)o);
		}
	}
}

/*
 * Receives the event codes it lists through BaseEventConsumer and acts on some of them. Code 106
 * refreshes the IM token using the saved login ticket and IM id. Codes 109 and 127 open
 * IMChatMessageActivity with the event payload wrapped in a ChatMessageData, as a group chat or a
 * single chat.
 */
package com.cyroza.module.im;

import android.content.Context;
import android.content.Intent;

import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.baseapp.entity.IMTokenInfo;
import com.cyroza.baseapp.event.BaseEventConsumer;
import com.cyroza.baseapp.event.model.EventInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.WebApiService;
import com.cyroza.module.im.activity.IMChatMessageActivity;
import com.cyroza.module.im.bean.ChatMessageData;
import com.orhanobut.logger.Logger;
import com.bradania.library.develop.utils.file.PreferenceUtil;

public class IMEventConsumer extends BaseEventConsumer
{
	/**
	 * Passed to the base constructor, which decides which posted events reach handleEvent.
	 */
	private static final int[] EVENTS = new int[]{109, 121, 123, 124, 125, 127, 106};

	public IMEventConsumer(Context context)
	{
		super(context, EVENTS);
		// Assigned after super returns; handleEvent starts activities through the base class's
		// context instead.
		mContext = context.getApplicationContext();
	}

	private Context mContext;

	@Override
	public void handleEvent(EventInfo info)
	{
		switch (info.what)
		{
			case 106:
				// IM token expired or invalid
				getRefreshImToken();
				break;
			case 109:
				ChatMessageData groupData = new ChatMessageData();
				groupData.chatType = Constants.ChatType.Group;
				groupData.data = info.data;
				// FLAG_ACTIVITY_NEW_TASK is needed because the context here need not be an
				// activity.
				context.startActivity(new Intent(context, IMChatMessageActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(Constants.IM_CHAT_EXTRA_DATA, groupData));
				break;
			case 127:
				ChatMessageData messageData = new ChatMessageData();
				messageData.chatType = Constants.ChatType.Single;
				messageData.data = info.data;
				context.startActivity(new Intent(context, IMChatMessageActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(Constants.IM_CHAT_EXTRA_DATA, messageData));
				break;
		}
	}

	private void getRefreshImToken()
	{
		final WebApiService service = new WebApiService(mContext);
		// Requires a saved login: the ticket is set on the service before the refresh call that
		// carries the IM id.
		UserInfo userInfo = PreferenceUtil.getInstance().getLoginImTicketInfo();
		service.setTicket(userInfo.getTicket());
		service.refreshToken(userInfo.getImId(), new IResponseListener<IMTokenInfo.IMTokenInfoRsp>()
		{
			@Override
			public void onSuccess(IMTokenInfo.IMTokenInfoRsp rsp)
			{
				Logger.e(rsp.response.data.bizData.token);
			}

			@Override
			public void onError(String code, String msg)
			{

			}
		});
	}
}

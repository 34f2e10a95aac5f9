package com.cyroza.baseapp.event;

import com.cyroza.baseapp.event.model.EventInfo;
import com.cyroza.baseapp.event.model.UserKickoutParamInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts app events by id over the default EventBus. Posting may happen on any thread; observers
 * (BaseEventConsumer, BaseGomeWorkActivity, BaseGomeWorkFragment) receive them on the main thread.
 */
public final class EventDispatcher
{
	private EventDispatcher()
	{
	}

	public static void postEvent(int what)
	{
		// Receivers of this id get a null payload.
		postEvent(what, null);
	}

	public static void postEvent(int what, Object data)
	{
		// Every call posts an EventInfo, including calls whose payload also triggers a LoginEvent
		// below.
		EventBus.getDefault().post(new EventInfo(what, data));
		// Being kicked out ends the login: screens listening for LoginEvent log the user out.
		if (data instanceof UserKickoutParamInfo)
		{
			EventBus.getDefault().post(new LoginEvent());
		}
	}
}

package com.cyroza.baseapp.event;

import android.content.Context;

import com.cyroza.baseapp.event.model.EventInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives app-wide events without a screen (for example to open a chat from anywhere). After
 * attach(), every event whose id is in the given list reaches handleEvent on the main thread.
 */
public abstract class BaseEventConsumer
{
	protected Context context;

	private final int[] eventIds;
	/**
	 * The observer registers this object with the EventBus, so onEventInfo below is what receives
	 * events.
	 */
	private final EventObserver observer = new EventObserver(this);

	public BaseEventConsumer(Context context, int[] eventIds)
	{
		this.context = context;
		this.eventIds = eventIds;
	}

	public void attach()
	{
		// Registration happens here, not in the constructor; no event arrives before attach().
		observer.observe(eventIds);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventInfo(EventInfo event)
	{
		// The bus hands every EventInfo to every subscriber; this check keeps only the ids given
		// to the constructor.
		if (observer.accepts(event))
		{
			handleEvent(event);
		}
	}

	protected abstract void handleEvent(EventInfo info);
}

package com.cyroza.baseapp.base;

import android.support.v4.app.FragmentActivity;

import com.cyroza.baseapp.event.EventObserver;
import com.cyroza.baseapp.event.model.EventInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of screens that react to app events (EventDispatcher): a subclass names the ids with
 * observeEvents and receives them in handleEvent on the main thread until it is destroyed.
 * It is a FragmentActivity (support fragments) whose findViewById is generic, so subclasses assign
 * views without casts; it needs an AppCompat theme for support dialogs.
 */
public class BaseGomeWorkActivity extends FragmentActivity
{
	private final EventObserver mEventObserver = new EventObserver(this);

	protected void observeEvents(int... eventIds)
	{
		mEventObserver.observe(eventIds);
	}

	/**
	 * MAIN mode: handleEvent runs on the main thread and can touch views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventInfo(EventInfo event)
	{
		// Events arriving while the activity is finishing are dropped.
		if (mEventObserver.accepts(event) && !isFinishing())
		{
			handleEvent(event);
		}
	}

	/**
	 * Called for each observed event; subclasses switch on event.what.
	 */
	protected void handleEvent(EventInfo event)
	{
	}

	@Override
	protected void onDestroy()
	{
		mEventObserver.release();
		super.onDestroy();
	}
}

package com.cyroza.baseapp.base;

import android.support.v4.app.Fragment;

import com.cyroza.baseapp.event.EventObserver;
import com.cyroza.baseapp.event.model.EventInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of fragments that react to app events (EventDispatcher): a subclass names the ids with
 * observeEvents and receives them in handleEvent on the main thread while it is attached, until
 * it is destroyed.
 */
public class BaseGomeWorkFragment extends Fragment
{
	private final EventObserver mEventObserver = new EventObserver(this);

	protected void observeEvents(int... eventIds)
	{
		mEventObserver.observe(eventIds);
	}

	/**
	 * Delivered on the main thread, so handleEvent can update views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventInfo(EventInfo event)
	{
		// Events are dropped while the fragment is not attached, before the first attach or after
		// detach.
		if (mEventObserver.accepts(event) && isAdded())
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
	public void onDestroy()
	{
		mEventObserver.release();
		super.onDestroy();
	}
}

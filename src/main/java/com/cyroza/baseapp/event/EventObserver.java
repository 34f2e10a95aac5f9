package com.cyroza.baseapp.event;

import com.cyroza.baseapp.event.model.EventInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * The event ids one observer listens to, and its registration with the EventBus; shared by the
 * classes that receive EventDispatcher events.
 */
public class EventObserver
{
	private final Object subscriber;
	/**
	 * Guarded by this object's lock, because observe and accepts may run on different threads.
	 */
	private final Set<Integer> ids = new HashSet<>();

	public EventObserver(Object subscriber)
	{
		this.subscriber = subscriber;
	}

	/**
	 * Adds ids to listen to and registers the subscriber if it is not yet registered.
	 */
	public synchronized void observe(int... eventIds)
	{
		for (int id : eventIds)
		{
			ids.add(id);
		}
		// EventBus throws when a subscriber registers twice, so later calls only add ids.
		if (!EventBus.getDefault().isRegistered(subscriber))
		{
			EventBus.getDefault().register(subscriber);
		}
	}

	public synchronized boolean accepts(EventInfo event)
	{
		return event != null && ids.contains(event.what);
	}

	/**
	 * The ids stay in the set; a later observe registers again and keeps listening to them.
	 */
	public void release()
	{
		if (EventBus.getDefault().isRegistered(subscriber))
		{
			EventBus.getDefault().unregister(subscriber);
		}
	}
}

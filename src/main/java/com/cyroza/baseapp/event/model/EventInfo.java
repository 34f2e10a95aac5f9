package com.cyroza.baseapp.event.model;

/**
 * One app event: its id (what) and an optional payload whose type depends on the id.
 */
public class EventInfo
{
	/**
	 * Receivers cast data according to what, so one id should always carry the same payload type.
	 */
	public int what;

	public Object data;

	public EventInfo(int what, Object data)
	{
		this.what = what;
		this.data = data;
	}
}

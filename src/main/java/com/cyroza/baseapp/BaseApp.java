package com.cyroza.baseapp;

import android.app.Application;

import org.xutils.x;

/**
 * Application base: sets up xUtils (view injection and HTTP) before anything else runs.
 */
public class BaseApp extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must run before any xUtils use, including the view injection in AppDelegate.
		x.Ext.init(this);
	}
}

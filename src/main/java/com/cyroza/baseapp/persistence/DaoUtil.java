/*
 * Opens the user database once per instance and hands out the DAOs of one shared session.
 */
package com.cyroza.baseapp.persistence;

import android.content.Context;

import com.cyroza.baseapp.greendao.DaoMaster;
import com.cyroza.baseapp.greendao.DaoSession;
import com.cyroza.baseapp.greendao.UserInfoDao;

/**
 * Opens the app's user database and gives out its DAOs.
 */
public class DaoUtil
{
	private static final String DB_NAME = "baseapp_user.db";

	private final DaoSession mDaoSession;

	public DaoUtil(Context context)
	{
		// The application context keeps the helper from holding an activity. DevOpenHelper drops
		// and recreates the tables on a schema upgrade.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
		// getWritableDb creates the file on first use, which runs onCreate.
		mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
	}

	public UserInfoDao getUserInfoDao()
	{
		return mDaoSession.getUserInfoDao();
	}
}

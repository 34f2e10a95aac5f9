/*
 * Wraps the greenDAO user table from DaoUtil in one lazily created instance that looks up, inserts
 * or replaces, and deletes UserInfo rows keyed by user id.
 */
package com.cyroza.module.im;

import android.content.Context;

import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.baseapp.greendao.UserInfoDao;
import com.cyroza.baseapp.persistence.DaoUtil;
import com.orhanobut.logger.Logger;

/**
 * Description:本地数据库管理
 */

public class IMDbManager
{


	private Context mContext;
	private static IMDbManager  ourInstance;
	private DaoUtil mDaoUtil;

	public static IMDbManager getInstance(Context context) {
		if(ourInstance==null){
			synchronized(IMDbManager.class){
				if (ourInstance==null){
					// Keeps the application context, so the singleton never holds an activity; the
					// context passed on any later call is ignored.
					ourInstance = new IMDbManager(context.getApplicationContext());
				}
			}
		}
		return ourInstance;
	}

	private IMDbManager(Context context)
	{
		this.mContext = context;
		mDaoUtil = new DaoUtil(context);
	}

	/**
	 * 根据UserId获取对应用户信息
	 * @param userId
	 */
	public UserInfo getUserInfo(String userId){
		// Returns null when no row matches; greenDAO's unique() throws if more than one row shares
		// the id.
		return  mDaoUtil.getUserInfoDao()
				.queryBuilder()
				.where(UserInfoDao.Properties.UserId.eq(userId))
				.unique();
	}

	/**
	 * 保存用户数据
	 * @param userInfo
	 */
	public void saveOrupdataUserInfo(UserInfo userInfo){
		// A null userInfo fails here, before anything is written.
		Logger.e(userInfo.toString());
		 mDaoUtil.getUserInfoDao().insertOrReplace(userInfo);
	}

	/**
	 * 删除用户数据
	 */
	public void deleteUserById(String userId){
		// Deleting an unknown id does nothing.
		UserInfo userInfo = getUserInfo(userId);
		if (userInfo != null) {
			mDaoUtil.getUserInfoDao().delete(userInfo);
		}
	}
}

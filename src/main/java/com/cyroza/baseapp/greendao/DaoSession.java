/*
 * Gives each session its own copy of the UserInfo DAO config. The DAO then uses the identity scope
 * chosen for that session.
 */
package com.cyroza.baseapp.greendao;

import com.cyroza.baseapp.daobean.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One working session on the database, holding its DAOs.
 */
public class DaoSession extends AbstractDaoSession
{
	private final DaoConfig userInfoDaoConfig;
	private final UserInfoDao userInfoDao;

	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
	{
		super(db);
		// The config is cloned so that setting this session's identity scope leaves the master's
		// shared config untouched.
		userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
		userInfoDaoConfig.initIdentityScope(type);
		userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
		// Registering the DAO lets the session's generic entity methods find the DAO for UserInfo.
		registerDao(UserInfo.class, userInfoDao);
	}

	public UserInfoDao getUserInfoDao()
	{
		return userInfoDao;
	}
}

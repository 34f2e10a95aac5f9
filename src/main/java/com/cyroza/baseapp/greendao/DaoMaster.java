package com.cyroza.baseapp.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry to the user database (schema version 1): creates the tables and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster
{
	/**
	 * Raising this runs onUpgrade; with DevOpenHelper that drops the table and every stored user
	 * row.
	 */
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(Database db, boolean ifNotExists)
	{
		UserInfoDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(Database db, boolean ifExists)
	{
		UserInfoDao.dropTable(db, ifExists);
	}

	public DaoMaster(Database db)
	{
		super(db, SCHEMA_VERSION);
		// newSession finds a DAO's config only if its class is registered here; DaoSession reads
		// UserInfoDao's.
		registerDaoClass(UserInfoDao.class);
	}

	@Override
	public DaoSession newSession()
	{
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type)
	{
		return new DaoSession(db, type, daoConfigMap);
	}

	/**
	 * Creates the tables when the database is first made.
	 */
	public static abstract class OpenHelper extends DatabaseOpenHelper
	{
		public OpenHelper(Context context, String name)
		{
			super(context, name, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db)
		{
			// false gives a plain CREATE TABLE, since the table cannot exist when the database is
			// first made.
			createAllTables(db, false);
		}
	}

	/**
	 * Drops and recreates all tables on a schema upgrade (the data is a cache of server data).
	 */
	public static class DevOpenHelper extends OpenHelper
	{
		public DevOpenHelper(Context context, String name)
		{
			super(context, name);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion)
		{
			// Nothing is migrated; all rows are lost and the tables start empty.
			dropAllTables(db, true);
			onCreate(db);
		}
	}
}

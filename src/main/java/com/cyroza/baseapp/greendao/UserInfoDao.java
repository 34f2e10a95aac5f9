/*
 * Maps UserInfo objects to rows of USER_INFO and back. Column positions are shared by createTable,
 * the Properties ordinals, both bindValues methods and readEntity. A column added or moved must be
 * changed in all of them together. The key comes from SQLite on insert and is written back into
 * the entity.
 */
package com.cyroza.baseapp.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyroza.baseapp.daobean.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the USER_INFO table of UserInfo. _id is the key; USER_ID is unique, so
 * insertOrReplace replaces the row of the same user.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long>
{
	public static final String TABLENAME = "USER_INFO";

	/**
	 * Properties of UserInfo, for building queries (read by DaoConfig).
	 */
	public static class Properties
	{
		/**
		 * Each ordinal (0..6) is the column's position in the CREATE TABLE statement and its
		 * cursor offset in readEntity.
		 */
		public static final Property Id = new Property(0, Long.class, "id", true, "_id");
		public static final Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
		public static final Property ImId = new Property(2, String.class, "imId", false, "IM_ID");
		public static final Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
		public static final Property Token = new Property(4, String.class, "token", false, "TOKEN");
		public static final Property Validity = new Property(5, String.class, "validity", false, "VALIDITY");
		public static final Property Ticket = new Property(6, String.class, "ticket", false, "TICKET");
	}

	public UserInfoDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id is AUTOINCREMENT, so ids are not reused. The UNIQUE constraint on USER_ID allows one
		// row per user.
		db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "\"USER_ID\" TEXT UNIQUE ,"
				+ "\"IM_ID\" TEXT,"
				+ "\"USER_NAME\" TEXT,"
				+ "\"TOKEN\" TEXT,"
				+ "\"VALIDITY\" TEXT,"
				+ "\"TICKET\" TEXT);");
	}

	public static void dropTable(Database db, boolean ifExists)
	{
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"");
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, UserInfo entity)
	{
		// A reused statement keeps its earlier values, so they are cleared first. A null field is
		// then left unbound and is stored as NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null)
		{
			// With no id set, slot 1 stays unbound and SQLite assigns a new row id.
			stmt.bindLong(1, id);
		}
		// Bind slots start at 1, and slot 1 is the id, so the text columns take slots 2 to 7.
		bindText(stmt, 2, entity.getUserId());
		bindText(stmt, 3, entity.getImId());
		bindText(stmt, 4, entity.getUserName());
		bindText(stmt, 5, entity.getToken());
		bindText(stmt, 6, entity.getValidity());
		bindText(stmt, 7, entity.getTicket());
	}

	private static void bindText(DatabaseStatement stmt, int index, String value)
	{
		if (value != null)
		{
			stmt.bindString(index, value);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, UserInfo entity)
	{
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
		// The mapping is the same as in the other overload: the element at index i binds to slot i
		// + 2. For example, the ticket at i = 5 goes to slot 7.
		String[] texts = {entity.getUserId(), entity.getImId(), entity.getUserName(), entity.getToken(),
				entity.getValidity(), entity.getTicket()};
		for (int i = 0; i < texts.length; i++)
		{
			if (texts[i] != null)
			{
				stmt.bindString(i + 2, texts[i]);
			}
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// offset points at the _id column. A NULL there yields a null key.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public UserInfo readEntity(Cursor cursor, int offset)
	{
		UserInfo entity = new UserInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, UserInfo entity, int offset)
	{
		// Offsets +1 to +6 must follow the column order of createTable.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setUserId(text(cursor, offset + 1));
		entity.setImId(text(cursor, offset + 2));
		entity.setUserName(text(cursor, offset + 3));
		entity.setToken(text(cursor, offset + 4));
		entity.setValidity(text(cursor, offset + 5));
		entity.setTicket(text(cursor, offset + 6));
	}

	private static String text(Cursor cursor, int index)
	{
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	protected final Long updateKeyAfterInsert(UserInfo entity, long rowId)
	{
		// The new row id is stored in the entity, so later updates and deletes of the same object
		// reach its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(UserInfo entity)
	{
		return entity != null ? entity.getId() : null;
	}

	@Override
	public boolean hasKey(UserInfo entity)
	{
		// An entity without an id counts as not yet stored, so save() inserts it instead of
		// updating it.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable()
	{
		return true;
	}
}

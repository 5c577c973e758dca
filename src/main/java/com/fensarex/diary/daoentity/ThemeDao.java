/*
 * Maps ThemeEntry objects to rows of the THEME table for greenDAO's AbstractDao. The base class
 * binds entities into statements through bindValues, builds them from cursor rows through readKey
 * and readEntity, and gets back the row id of an insert through updateKeyAfterInsert. Column
 * positions in createTable, Property ordinals and bind indexes minus one all agree. readAllEntity
 * lists the whole table from a database given by the caller.
 */
package com.fensarex.diary.daoentity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fensarex.diary.dao.ThemeDaoSession;

import java.util.ArrayList;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table THEME.
 */
public class ThemeDao extends AbstractDao<ThemeEntry, Long> {

	public static final String TABLENAME = "THEME";

	/** Properties of entity ThemeEntry; DaoConfig reads the columns from here. */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property UpdateDate = new Property(1, Long.class, "updateDate", false, "UPDATE_DATE");
		public final static Property Name = new Property(2, String.class, "name", false, "NAME");
	}

	public ThemeDao(DaoConfig config) {
		super(config);
	}

	public ThemeDao(DaoConfig config, ThemeDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// true makes the statement a no-op when THEME already exists; false makes SQLite fail in
		// that case.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'THEME' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'UPDATE_DATE' INTEGER," + // 1: updateDate
				"'NAME' TEXT);"); // 2: name
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'THEME'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ThemeEntry entity) {
		// Clearing first means a null field ends up NULL rather than keeping a value bound for an
		// earlier entity if the statement is reused.
		stmt.clearBindings();
		if (entity.id != null) {
			stmt.bindLong(1, entity.id);
		}
		if (entity.updateDate != null) {
			// updateDate is ordinal 1, so it binds at index 2.
			stmt.bindLong(2, entity.updateDate);
		}
		if (entity.name != null) {
			stmt.bindString(3, entity.name);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads _id at offset+0; a NULL id comes back as a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public ThemeEntry readEntity(Cursor cursor, int offset) {
		return new ThemeEntry( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // updateDate
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // name
	}

	@Override
	public void readEntity(Cursor cursor, ThemeEntry entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
		entity.updateDate = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
		entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
	}

	@Override
	protected Long updateKeyAfterInsert(ThemeEntry entity, long rowId) {
		// Puts the generated row id into the entity so it can be updated or deleted afterwards.
		entity.id = rowId;
		return rowId;
	}

	@Override
	public Long getKey(ThemeEntry entity) {
		// Returns null for a null entity rather than throwing.
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** All rows of the table, in insertion order. */
	public ArrayList<ThemeEntry> readAllEntity(SQLiteDatabase db) {
		ArrayList<ThemeEntry> list = new ArrayList<ThemeEntry>();
		// Columns come in ordinal order from getAllColumns, so offset 0 matches readEntity; the
		// query uses the database argument, not the DAO's own.
		Cursor cursor = db.query(TABLENAME, getAllColumns(), null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				list.add(readEntity(cursor, 0));
			}
		} finally {
			// In finally, so the cursor is closed even when a row fails to read.
			cursor.close();
		}
		return list;
	}
}

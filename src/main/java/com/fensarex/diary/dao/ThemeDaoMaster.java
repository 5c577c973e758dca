/*
 * Generated greenDAO master for the theme database at schema version 1000: it creates or drops the
 * single ThemeDao table, registers ThemeDao so its config sits in daoConfigMap, and passes that
 * map to each new ThemeDaoSession. OpenHelper gives the version to SQLiteOpenHelper, which calls
 * onCreate when the database is first created. ThemeDevOpenHelper handles any version change by
 * dropping the table and recreating it, which discards stored themes.
 */
package com.fensarex.diary.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensarex.diary.daoentity.ThemeDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1000): knows all DAOs.
*/ 
public class ThemeDaoMaster extends AbstractDaoMaster {
	/** The schema version */
	public static final int SCHEMA_VERSION = 1000;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		ThemeDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		ThemeDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// ifNotExists is false, so a plain CREATE TABLE runs; onCreate only runs on a newly
			// created database.
			createAllTables(db, false);
		}
	}

	/** WARNING: Drops all tables on upgrade! */
	public static class ThemeDevOpenHelper extends OpenHelper {
		public ThemeDevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO",
					"Upgrading schema from version " + oldVersion + " to "
							+ newVersion + " by dropping all tables");
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public ThemeDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(ThemeDao.class);
	}

	@Override
	public ThemeDaoSession newSession() {
		// The default session caches entities per session.
		return new ThemeDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public ThemeDaoSession newSession(IdentityScopeType type) {
		return new ThemeDaoSession(db, type, daoConfigMap);
	}

}

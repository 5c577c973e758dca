/*
 * Maps Entry objects to rows of the ENTRY table for greenDAO's AbstractDao, and adds queries the
 * screens need. The entry's Calendar is saved as epoch milliseconds in the CALENDAR column and
 * rebuilt in the device's current time zone on read. getAllEntryByDistinctCategory runs on the
 * DAO's own database, while filterEntryByCondition and the static removeTag work on a database the
 * caller passes in. Property ordinals equal column positions in createTable, and bind indexes are
 * ordinal plus one.
 */
package com.fensarex.diary.daoentity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ENTRY. The calendar is stored as milliseconds.
 */
public class EntryDao extends AbstractDao<Entry, Long> {

	public static final String TABLENAME = "ENTRY";

	/** Properties of entity Entry; DaoConfig reads the columns from here. */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Emotion = new Property(1, int.class, "emotion", false, "EMOTION");
		public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
		public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
		public final static Property Calendar = new Property(4, Long.class, "calendar", false, "CALENDAR");
		public final static Property Category = new Property(5, String.class, "category", false, "CATEGORY");
		public final static Property Tag = new Property(6, String.class, "tag", false, "TAG");
		public final static Property ImageByteArray = new Property(7, byte[].class, "imageByteArray", false, "IMAGE_BYTE_ARRAY");
		public final static Property Ninth = new Property(8, String.class, "ninth", false, "NINTH");
		public final static Property EmoticonPosition = new Property(9, String.class, "emoticonPosition", false, "EMOTICON_POSITION");
	}

	public EntryDao(DaoConfig config) {
		super(config);
	}

	public EntryDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// EMOTION is NOT NULL to match the primitive int field, which bindValues always binds.
		db.execSQL("CREATE TABLE " + constraint + "'ENTRY' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'EMOTION' INTEGER NOT NULL ," + // 1: emotion
				"'TITLE' TEXT," + // 2: title
				"'CONTENT' TEXT," + // 3: content
				"'CALENDAR' INTEGER," + // 4: calendar (millis)
				"'CATEGORY' TEXT," + // 5: category
				"'TAG' TEXT," + // 6: tag
				"'IMAGE_BYTE_ARRAY' BLOB," + // 7: imageByteArray
				"'NINTH' TEXT," + // 8: ninth
				"'EMOTICON_POSITION' TEXT);"); // 9: emoticonPosition
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ENTRY'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Entry entity) {
		// A skipped null field leaves its parameter unbound; clearing first makes it NULL instead
		// of a value left from an earlier entity if the statement is reused.
		stmt.clearBindings();
		if (entity.id != null) {
			stmt.bindLong(1, entity.id);
		}
		// Bound with no null check because emotion is a primitive; an entry never set gets 0.
		stmt.bindLong(2, entity.emotion);
		bindString(stmt, 3, entity.title);
		bindString(stmt, 4, entity.content);
		if (entity.calendar != null) {
			// Only the instant is saved; the Calendar's time zone and locale are lost.
			stmt.bindLong(5, entity.calendar.getTimeInMillis());
		}
		bindString(stmt, 6, entity.category);
		bindString(stmt, 7, entity.tag);
		if (entity.imageByteArray != null) {
			stmt.bindBlob(8, entity.imageByteArray);
		}
		bindString(stmt, 9, entity.ninth);
		bindString(stmt, 10, entity.emoticonPosition);
	}

	/**
	 * Leaves the parameter unbound for null, which after clearBindings writes SQL NULL.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Entry readEntity(Cursor cursor, int offset) {
		// Starts from a blank entry and fills it through the other readEntity, so the column
		// mapping lives in one place.
		Entry entity = new Entry(null, 0, null, null, null, null, null, null, null, null);
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Entry entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
		// Read without a null check because the column is NOT NULL.
		entity.emotion = cursor.getInt(offset + 1);
		entity.title = cursor.getString(offset + 2);
		entity.content = cursor.getString(offset + 3);
		if (cursor.isNull(offset + 4)) {
			entity.calendar = null;
		} else {
			// Rebuilt in the default zone: an entry written at 23:30 in one zone shows on the next
			// day after moving one hour east.
			entity.calendar = Calendar.getInstance();
			entity.calendar.setTimeInMillis(cursor.getLong(offset + 4));
		}
		entity.category = cursor.getString(offset + 5);
		entity.tag = cursor.getString(offset + 6);
		entity.imageByteArray = cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7);
		entity.ninth = cursor.getString(offset + 8);
		entity.emoticonPosition = cursor.getString(offset + 9);
	}

	@Override
	protected Long updateKeyAfterInsert(Entry entity, long rowId) {
		entity.id = rowId;
		return rowId;
	}

	@Override
	public Long getKey(Entry entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** The categories that entries use, each once, sorted. */
	public List<String> getAllEntryByDistinctCategory() {
		List<String> list = new ArrayList<String>();
		// Empty-string categories still appear, since only NULL is left out; SQLite's default
		// ordering is by byte value, so "B" comes before "a".
		Cursor cursor = db.rawQuery("SELECT DISTINCT CATEGORY FROM ENTRY WHERE CATEGORY IS NOT NULL ORDER BY CATEGORY", null);
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Entries of the category, newest first. With both dates given, only entries from the start of
	 * the day of from to the end of the day of to; an empty tag puts no condition on the tag.
	 */
	public List<Entry> filterEntryByCondition(SQLiteDatabase db, Calendar from, Calendar to,
			String category, String tag) {
		// Category is always a condition; a NULL CATEGORY never equals the argument, so entries
		// without one are never returned.
		StringBuilder where = new StringBuilder("CATEGORY = ?");
		List<String> args = new ArrayList<String>();
		args.add(category);
		// A null or empty tag means entries with any tag match.
		if (tag != null && !tag.equals("")) {
			where.append(" AND TAG = ?");
			args.add(tag);
		}
		// With only one of the two dates given, no date condition is added.
		if (from != null && to != null) {
			Calendar start = startOfDay(from);
			Calendar end = startOfDay(to);
			// Example: from 10 Mar 15:30 and to 12 Mar 08:00 give start 10 Mar 00:00 and end 13
			// Mar 00:00 exclusive, covering all three days; a to before from gives no rows.
			end.add(Calendar.DAY_OF_MONTH, 1);
			where.append(" AND CALENDAR >= ? AND CALENDAR < ?");
			// Passed as text; the INTEGER affinity of CALENDAR makes SQLite compare them as
			// numbers.
			args.add(String.valueOf(start.getTimeInMillis()));
			args.add(String.valueOf(end.getTimeInMillis()));
		}
		List<Entry> list = new ArrayList<Entry>();
		Cursor cursor = db.query(TABLENAME, getAllColumns(), where.toString(),
				args.toArray(new String[args.size()]), null, null, "CALENDAR DESC, _id DESC");
		try {
			while (cursor.moveToNext()) {
				list.add(readEntity(cursor, 0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Calendar startOfDay(Calendar day) {
		// Works on a clone so the caller's Calendar is not changed.
		Calendar c = (Calendar) day.clone();
		// HOUR_OF_DAY, not HOUR, so the result is midnight whatever the AM/PM field holds.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Entries holding the tag get an empty tag. */
	public static void removeTag(SQLiteDatabase db, String tag) {
		ContentValues values = new ContentValues();
		// An empty tag is what filterEntryByCondition treats as no tag, so these entries can no
		// longer be picked by tag.
		values.put("TAG", "");
		db.update(TABLENAME, values, "TAG = ?", new String[] { tag });
	}
}

/*
 * Holds one diary row. EntryDao fills the fields directly from a cursor and reads them when
 * binding; emotion is a primitive, so it is never null and is stored in a NOT NULL column, while
 * every other field may be null. The getters return the fields themselves, so changing a returned
 * Calendar or byte array changes this entry.
 */
package com.fensarex.diary.daoentity;

import java.util.Calendar;

/**
 * Entity mapped to table ENTRY (one diary entry). Fields are package-private so EntryDao can read
 * and fill them; the screens use the getters.
 */
public class Entry {

	Long id;
	int emotion;
	String title;
	String content;
	/**
	 * Saved as milliseconds only, so the time zone is not kept.
	 */
	Calendar calendar;
	String category;
	String tag;
	byte[] imageByteArray;
	String ninth;
	String emoticonPosition;

	public Entry(Long id, int emotion, String title, String content, Calendar calendar,
			String category, String tag, byte[] imageByteArray, String ninth, String emoticonPosition) {
		this.id = id;
		this.emotion = emotion;
		this.title = title;
		this.content = content;
		this.calendar = calendar;
		this.category = category;
		this.tag = tag;
		this.imageByteArray = imageByteArray;
		this.ninth = ninth;
		this.emoticonPosition = emoticonPosition;
	}

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public String getCategory() {
		return category;
	}

	public String getTag() {
		return tag;
	}

	public byte[] getImageByteArray() {
		return imageByteArray;
	}

	public String getEmoticonPosition() {
		return emoticonPosition;
	}
}

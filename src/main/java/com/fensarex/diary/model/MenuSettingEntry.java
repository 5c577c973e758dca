package com.fensarex.diary.model;

/**
 * One row of a settings list: a title and its description.
 */
public class MenuSettingEntry {

	private String title;
	private String content;

	public MenuSettingEntry(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}

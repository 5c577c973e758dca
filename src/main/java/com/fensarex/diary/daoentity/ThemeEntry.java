package com.fensarex.diary.daoentity;

/**
 * Entity mapped to table THEME (one downloadable theme pack: its name and the server's update
 * date). Fields are package-private so ThemeDao can read and fill them.
 */
public class ThemeEntry {

	Long id;
	Long updateDate;
	String name;

	public ThemeEntry(Long id, Long updateDate, String name) {
		this.id = id;
		this.updateDate = updateDate;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public Long getUpdateDate() {
		return updateDate;
	}

	public String getName() {
		return name;
	}
}

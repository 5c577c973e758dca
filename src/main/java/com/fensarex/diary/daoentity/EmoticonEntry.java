package com.fensarex.diary.daoentity;

/**
 * Entity mapped to table EMOTICON (one downloadable emoticon pack: its name and the server's update
 * date). Fields are package-private so EmoticonDao can read and fill them.
 */
public class EmoticonEntry {

	Long id;
	Long updateDate;
	String name;

	public EmoticonEntry(Long id, Long updateDate, String name) {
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

/*
 * Plain holder of five texts for showing an entry's date and time. Setters store the strings as
 * given, with no parsing or checks, and each getter returns null until its setter has run.
 */
package com.fensarex.diary.model;

/**
 * The parts of an entry's date and time as display texts (see Utils.splitCalendar).
 */
public class EntryCalendar {

	private String dayOfWeek;
	private String month;
	private String dayOfMonth;
	private String year;
	/**
	 * One text for the whole time, so its format is decided by the code that fills it.
	 */
	private String time;

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(String dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

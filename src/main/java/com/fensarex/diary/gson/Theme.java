/*
 * Plain holder of one theme entry's name and update date.
 */
package com.fensarex.diary.gson;

public class Theme {
	public String name;

	public String updateDate;
}

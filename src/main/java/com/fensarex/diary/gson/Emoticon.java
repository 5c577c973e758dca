/*
 * Plain holder of one emoticon entry's name and update date.
 */
package com.fensarex.diary.gson;

public class Emoticon {
	public String name;

	public String updateDate;
}

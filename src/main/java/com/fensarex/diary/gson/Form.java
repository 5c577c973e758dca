/*
 * Holds an update date plus lists of emoticon and theme entries.
 */
package com.fensarex.diary.gson;

import java.util.ArrayList;

public class Form {
	public String updatedate;

	public ArrayList<Emoticon> emoticon;

	public ArrayList<Theme> theme;
}

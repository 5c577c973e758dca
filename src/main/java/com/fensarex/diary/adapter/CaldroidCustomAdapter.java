package com.fensarex.diary.adapter;

import android.content.Context;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Map;

/** Month grid of the calendar dialog; caldroid's cells as they are. */
public class CaldroidCustomAdapter extends CaldroidGridAdapter {

	public CaldroidCustomAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
			Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}
}

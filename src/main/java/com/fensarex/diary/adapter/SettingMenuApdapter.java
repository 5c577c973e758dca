/*
 * Binds each MenuSettingEntry's title and content into a menu row and, when the saved theme is the
 * New Year or Noel theme, gives every row that theme's entry background. The theme is read once in
 * the constructor, so a later theme change shows only in a new adapter.
 */
package com.fensarex.diary.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarex.diary.R;
import com.fensarex.diary.model.MenuSettingEntry;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.Utils;

import java.util.List;

/**
 * 
 * Class: Adapter for bind value to listview in setting menu
 */
public class SettingMenuApdapter extends BaseAdapter {

	private Context mContext;
	private List<MenuSettingEntry> listData;
	private Boolean isNewYearTheme = false, isNoelTheme = false;

	/**
	 * Declare view in layout
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		LinearLayout rl;
	}

	/**
	 * Constructor re-initialize value
	 */
	public SettingMenuApdapter(Context ct, List<MenuSettingEntry> datas) {
		this.mContext = ct;
		this.listData = datas;
		// Compared case-insensitively with the year and noel string resources; a missing key gives
		// null and leaves both flags false, and the else-if means at most one flag is set. Any
		// exception is swallowed with the flags left as they were.
		SharedPreferences mPrefs = mContext.getSharedPreferences("check_lock_app", Context.MODE_PRIVATE);
		try {
			if (mPrefs.getString("theme", null) != null && mPrefs.getString("theme", null).equalsIgnoreCase(mContext.getString(R.string.year))) {
				isNewYearTheme = true;
			} else if (mPrefs.getString("theme", null) != null && mPrefs.getString("theme", null).equalsIgnoreCase(mContext.getString(R.string.noel))) {
				isNoelTheme = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(LayoutUtil.extraGetLayout(R.array.item_list_menu), parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_content_hint);
			holder.rl = (LinearLayout) view.findViewById(R.id.rl_item_menu);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The flags never change after construction, so every row, recycled or new, gets the same
		// background; with neither flag set the layout's own background stays.
		if (isNewYearTheme) {
			holder.rl.setBackgroundResource(R.drawable.custom_entry_1);
		}
		if (isNoelTheme) {
			holder.rl.setBackgroundResource(R.drawable.custom_entry_2);
		}
		holder.tvTitle.setText(listData.get(position).getTitle());
		holder.tvContent.setText(listData.get(position).getContent());
		Utils.overrideFonts(view);
		return view;
	}
}

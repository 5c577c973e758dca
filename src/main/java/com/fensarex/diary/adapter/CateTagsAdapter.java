/*
 * Shows a list of CategoryItem rows, each with a name and a check box whose state is written
 * straight back to the item, so the list itself holds the checked set. The constructor and
 * notifyDataSetChanged both hide the host activity's rl_check_all view when the list is empty and
 * show it otherwise, so the host layout must contain that view.
 */
package com.fensarex.diary.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fensarex.diary.R;
import com.fensarex.diary.model.CategoryItem;
import com.fensarex.diary.util.Utils;

import java.util.ArrayList;

public class CateTagsAdapter extends ArrayAdapter<CategoryItem> {
	int pos;
	private Activity context;
	public boolean[] arrayChecked;
	private ArrayList<CategoryItem> listItems;
	private int resourceID;

	/**
	 * The fields are set before isEmpty runs because isEmpty goes through the overridden getCount,
	 * which reads listItems.
	 */
	public CateTagsAdapter(Activity ct, int resId, ArrayList<CategoryItem> listItems) {
		super(ct, resId, listItems);
		this.context = ct;
		this.resourceID = resId;
		this.listItems = listItems;
		if (isEmpty()) {
			context.findViewById(R.id.rl_check_all).setVisibility(View.GONE);
		} else {
			context.findViewById(R.id.rl_check_all).setVisibility(View.VISIBLE);
		}
	}

	public int getCount() {
		return listItems.size();
	}

	public CategoryItem getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops index 0 from the backing list only; the list must not be empty, or ArrayList throws
	 * IndexOutOfBoundsException, and rows change on screen once notifyDataSetChanged runs.
	 */
	public void removeEmptyItem() {
		listItems.remove(0);
	}

	public class HolderView {
		CheckBox checkBox;
		TextView ItemName;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		View rowView = convertView;
		if (rowView == null) {

			holder = new HolderView();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceID, null);

			holder.ItemName = (TextView) rowView.findViewById(R.id.tv_item);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.chk_item);

			rowView.setTag(holder);
		} else {
			holder = (HolderView) rowView.getTag();
		}
		Log.d("khoahihi", "get ViewItem Ischecked : " + getItem(position).isChecked());

		holder.ItemName.setText(listItems.get(position).getCateName());

		// The new listener replaces the old one before setChecked below, so a recycled row no
		// longer writes into the item it showed before, and setChecked then only stores the item's
		// own value back into it.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d("khoahihi", "Position :" + position + ". IsChecked: " + isChecked);
				listItems.get(position).setChecked(isChecked);
			}
		});

		holder.checkBox.setChecked(getItem(position).isChecked());
		Utils.overrideFonts(rowView);
		return rowView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (getCount() <= 0) {
			context.findViewById(R.id.rl_check_all).setVisibility(View.GONE);
		} else {
			context.findViewById(R.id.rl_check_all).setVisibility(View.VISIBLE);
		}
	}

}

package com.fensarex.diary.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.model.EntryCalendar;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.Utils;

import java.util.List;

/**
 * 
 * EntryAdapter class is adapter for bind value in item list dairy
 * 
 */
public class EntryAdapter extends BaseAdapter {
	/**
	 * Declare variable
	 **/
	private Context context;
	private List<Entry> entryList;
	private Boolean isNewYearTheme = false, isNoelTheme = false;

	/**
	 * Class: Holding view in list item
	 */
	static class Holder {
		/**
		 * View of calendar
		 **/
		TextView tevDayOfMonth, tevDayOfWeek, tevMonth, tevYear, tevTime;
		/**
		 * View of content
		 **/
		TextView tevTitle, tevContent;
		/**
		 * View of category and tag dairy
		 **/
		TextView tevCategory, tevTag;
		/**
		 * View for emotion
		 **/
		ImageView imbEmotion;
		/**
		 * View for image ( full screen or thumnail )
		 **/
		ImageView imvImage;
		/**
		 * View layout entry
		 **/
		LinearLayout llEntry;
	}

	/**
	 * Contructor: Re-initial value
	 * 
	 * @param context
	 *            screen
	 * @param entryList
	 *            is list dairy
	 */
	public EntryAdapter(Context context, List<Entry> entryList) {
		this.context = context;
		this.entryList = entryList;
		/**
		 * Get setting for theme here
		 */
		SharedPreferences mPrefs = context.getSharedPreferences("check_lock_app", Context.MODE_PRIVATE);
		try {
			if (mPrefs.getString("theme", null) != null && mPrefs.getString("theme", null).equalsIgnoreCase(context.getString(R.string.year)))
				isNewYearTheme = true;
			else if (mPrefs.getString("theme", null) != null && mPrefs.getString("theme", null).equalsIgnoreCase(context.getString(R.string.noel)))
				isNoelTheme = true;
		} catch (Exception e) {
		}

	}

	@Override
	public int getCount() {
		return entryList.size();
	}

	@Override
	public Object getItem(int position) {
		return entryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return entryList.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		View rowView = view;
		/**
		 * Reuse View when view have for visible screen full
		 */
		if (rowView == null) {
			holder = new Holder();
			LayoutInflater inflater = LayoutInflater.from(context);
			/**
			 * Inflate value for entry layout when extra to device
			 */
			rowView = inflater.inflate(LayoutUtil.extraGetLayout(R.array.layout_entry), parent, false);
			ViewStub vsSubEntry = (ViewStub) rowView.findViewById(R.id.vis_subentry);
			vsSubEntry.setLayoutResource(LayoutUtil.extraGetLayout(R.array.layout_subentry));
			vsSubEntry.inflate();
			holder.imbEmotion = (ImageView) rowView.findViewById(R.id.imb_entry_emotion);
			holder.imbEmotion.setFocusable(false);
			holder.imbEmotion.setClickable(false);
			holder.tevDayOfMonth = (TextView) rowView.findViewById(R.id.tev_entry_dayOfMonth);
			holder.tevDayOfWeek = (TextView) rowView.findViewById(R.id.tev_entry_dayofWeek);
			holder.tevMonth = (TextView) rowView.findViewById(R.id.tev_entry_month);
			holder.tevYear = (TextView) rowView.findViewById(R.id.tev_entry_year);
			holder.tevTime = (TextView) rowView.findViewById(R.id.tev_entry_time);
			holder.tevTitle = (TextView) rowView.findViewById(R.id.tev_entry_title);
			holder.tevContent = (TextView) rowView.findViewById(R.id.tev_entry_content);
			holder.tevCategory = (TextView) rowView.findViewById(R.id.tev_entry_category);
			holder.tevTag = (TextView) rowView.findViewById(R.id.tev_entry_tag);
			holder.imvImage = (ImageView) rowView.findViewById(R.id.imv_hasImageOrNot);
			holder.llEntry = (LinearLayout) rowView.findViewById(R.id.ll_entry);
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}

		/**
		 * check theme when open layout entry and change drawble theme.
		 */
		if (isNewYearTheme) {
			holder.llEntry.setBackgroundResource(R.drawable.custom_entry_1);
		}
		if (isNoelTheme) {
			holder.llEntry.setBackgroundResource(R.drawable.custom_entry_2);
		}
		/**
		 * Bind link emotion and load image from local path or assets path.
		 */
		String emotionPotision = null;
		if (entryList != null && entryList.size() > 0) {
			emotionPotision = entryList.get(position).getEmoticonPosition();
		}
		if (emotionPotision.equals("")) {
			ImageLoader.getInstance().displayImage("assets://Emoticon/Default/Default_0.png", holder.imbEmotion, DiaryApplication.getImageOption(),
					null);
		} else {
			ImageLoader.getInstance().displayImage(emotionPotision, holder.imbEmotion, DiaryApplication.getImageOption(), null);
		}
		/**
		 * Bind value calendar from database
		 */
		EntryCalendar ec = null;
		if (entryList != null && entryList.size() > 0) {
			ec = Utils.splitCalendar(entryList.get(position).getCalendar());
		}
		/**
		 * bind value calendar to TextView
		 */
		holder.tevDayOfMonth.setText(ec.getDayOfMonth());
		holder.tevDayOfWeek.setText(ec.getDayOfWeek());
		holder.tevMonth.setText(ec.getMonth());
		holder.tevYear.setText(" " + ec.getYear());
		holder.tevTime.setText(ec.getTime());
		/**
		 * check string title or content if string empty change visibility in
		 * background
		 */
		holder.tevTitle.setText(entryList.get(position).getTitle());
		if (entryList.get(position).getTitle().equals(""))
			holder.tevTitle.setVisibility(View.GONE);
		else
			holder.tevTitle.setVisibility(View.VISIBLE);
		holder.tevContent.setText(entryList.get(position).getContent());
		if (entryList.get(position).getContent().equals(""))
			holder.tevContent.setVisibility(View.GONE);
		else
			holder.tevContent.setVisibility(View.VISIBLE);

		/**
		 * Change visibility imageview here
		 */
		holder.tevCategory.setText(entryList.get(position).getCategory());
		if (entryList.get(position).getTag().equals(""))
			holder.tevTag.setVisibility(View.GONE);
		else {
			holder.tevTag.setVisibility(View.VISIBLE);
			holder.tevTag.setText(entryList.get(position).getTag());
		}

		if (entryList.get(position).getImageByteArray() == null) {
			holder.imvImage.setVisibility(View.GONE);
		} else {
			holder.imvImage.setVisibility(View.VISIBLE);
		}

		Utils.overrideFonts(rowView);
		return rowView;

	}

}

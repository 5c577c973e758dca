package com.fensarex.diary.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.LayoutUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * EmotionAdapter class bind emotion name with emotion icon
 * 
 */
public class EmotionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> emotionList;
	private String parent;

	/**
	 * EmotionAdapter constructor to re-initialize values
	 * 
	 * @param context
	 *            of screen
	 * @param emotionList
	 *            is list of emotion image
	 * @param parent
	 *            emotion folder name
	 */
	public EmotionAdapter(Context context, ArrayList<String> emotionList, String parent) {
		super();
		this.context = context;
		this.emotionList = emotionList;
		this.parent = parent;

	}

	@Override
	public int getCount() {
		return emotionList.size();
	}

	@Override
	public Object getItem(int position) {
		return emotionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getName(int position) {
		return emotionList.get(position);
	}

	@Override
	public View getView(final int position, View conView, ViewGroup parent) {
		Holder holder = null;
		View rowView = conView;
		/**
		 * Reuse View when view have for visible screen full
		 */
		if (rowView == null) {
			holder = new Holder();
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(LayoutUtil.extraGetLayout(R.array.item_emotion), parent, false);
			/**
			 * View for emotion icon
			 */
			holder.imvEmotion = (ImageView) rowView.findViewById(R.id.imv_emotion);
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}
		if (!this.parent.equals("Default")) {
			/**
			 * binding emotion from device
			 */
			ImageLoader.getInstance().displayImage(
					"file://" + Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE + File.separator + this.parent + File.separator + emotionList.get(position),
					holder.imvEmotion, DiaryApplication.getImageOption(), null);
		} else {
			ImageLoader.getInstance().displayImage(emotionList.get(position), holder.imvEmotion, DiaryApplication.getImageOption(), null);
		}
		return rowView;
	}

	/**
	 * Class: holding view
	 */
	static class Holder

	{
		ImageView imvEmotion;
	}
}

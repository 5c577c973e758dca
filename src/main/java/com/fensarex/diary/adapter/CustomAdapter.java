/*
 * Lists the themes in list order, checking the row whose name equals the saved "theme" preference;
 * clicking a row's check box saves that name, raises AppConstant.isThemeChanged and closes the
 * activity. On construction, if the network is connected, checkTheme reads every theme from the
 * theme DAO and starts a background download-and-unzip for each non-Default theme whose icon file
 * is missing from external storage. A finished download refreshes the list so its icon loads, and
 * a failed one deletes the theme's folder. Icons come from external storage except for Noel and
 * NewYear, which are read from the assets.
 */
package com.fensarex.diary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.daoentity.ThemeEntry;
import com.fensarex.diary.events.onDownloadComplete;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.DownloadFileAndUnzipTask;
import com.fensarex.diary.util.NetWorkUtil;

import java.io.File;
import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

	private Activity context;
	ArrayList<ThemeEntry> arr;
	SharedPreferences mPrefs;
	public boolean isbuy;

	public CustomAdapter(Activity context, ArrayList<ThemeEntry> rowItems) {
		this.context = context;
		this.arr = rowItems;
		// Same preferences file and "theme" key that EntryAdapter and SettingMenuApdapter read to
		// pick their theme.
		mPrefs = context.getSharedPreferences("check_lock_app", Context.MODE_PRIVATE);
		checkTheme();

	}

	/* private view holder class */
	public static class ViewHolder {
		ImageView profile_pic;
		TextView theme_name;
		CheckBox isBuy;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first element equal to the item, so with equal entries at positions
		// 0 and 2, getItemId(2) is 0.
		return arr.indexOf(getItem(position));
	}

	public ThemeEntry getItemTheme(int postion) {
		return arr.get(postion);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.theme_name = (TextView) convertView.findViewById(R.id.name);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Chococooky.ttf");
		holder.theme_name.setTypeface(tf);
		holder.profile_pic = (ImageView) convertView.findViewById(R.id.pic);
		holder.isBuy = (CheckBox) convertView.findViewById(R.id.cb_Isbuy);
		holder.theme_name.setText(arr.get(position).getName());
		holder.isBuy.setChecked(false);

		// With no saved theme the lookup falls back to "Default", so the row named Default starts
		// checked.
		if (mPrefs.getString("theme", "Default").equals(arr.get(position).getName())) {
			holder.isBuy.setChecked(true);
		} else
			holder.isBuy.setChecked(false);
		holder.isBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPrefs.edit().putString("theme", arr.get(position).getName()).commit();
				AppConstant.isThemeChanged = true;
				context.finish();
			}
		});

		String linkImage;
		if (!arr.get(position).getName().equals("Noel") && !arr.get(position).getName().equals("NewYear")) {
			linkImage = "file://" + Environment.getExternalStorageDirectory() + AppConstant.FOLDER_THEME_UPDATE + File.separator
					+ arr.get(position).getName() + File.separator + arr.get(position).getName() + "_icon.png";
		} else {
			linkImage = "assets://Theme/" + arr.get(position).getName() + File.separator
					+ arr.get(position).getName() + "_icon.png";
		}
		ImageLoader.getInstance().displayImage(linkImage, holder.profile_pic, DiaryApplication.getImageOption(), null);
		return convertView;
	}

	@SuppressLint("NewApi")
	private void checkTheme() {
		if (NetWorkUtil.isConnected(context)) {
			// This local arr hides the field, so the loop walks the themes stored in the database,
			// not the rows shown.
			ArrayList<ThemeEntry> arr = DiaryApplication.getThemeDao().readAllEntity(DiaryApplication.getDbTheme());
			if (!arr.isEmpty()) {
				for (int i = 0; i < arr.size(); i++) {
					if (!arr.get(i).getName().equals("Default")) {
						File fileTheme = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_THEME_UPDATE + File.separator
								+ arr.get(i).getName() + File.separator + arr.get(i).getName() + "_icon.png");
						final File file = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_THEME_UPDATE + File.separator
								+ arr.get(i).getName());
						// An existing icon file counts as an installed theme; only a missing one
						// triggers a download.
						if (!fileTheme.exists()) {
							String download_url = "https://downloads.example/inapp/diary/Theme/" + arr.get(i).getName() + "/" + arr.get(i).getName()
									+ ".zip";
							Log.e("LONGNT", "download_url_them " + download_url);
							DownloadFileAndUnzipTask taskTheme = new DownloadFileAndUnzipTask(context, download_url,
									AppConstant.FOLDER_THEME_UPDATE + File.separator + arr.get(i).getName(), true, new onDownloadComplete() {
										@Override
										public void onCompelete() {
											notifyDataSetChanged();
										}

										@Override
										public void onFailDownload() {
											file.delete();
										}
									});
							// On Honeycomb and later a plain execute runs tasks one at a time, so
							// the thread pool executor lets several theme downloads run in
							// parallel.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								taskTheme.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								taskTheme.execute();
							}
						}
					}
				}
			}
		} 
	}
}

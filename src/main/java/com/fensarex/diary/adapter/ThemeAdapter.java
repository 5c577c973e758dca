/*
 * Fills a grid of theme cells, each showing a theme's name, its in-app price from the billing
 * processor and a background image, and downloads missing theme packs when the adapter is built.
 * The constructor calls checkTheme, which reads every theme stored in the theme database and
 * starts a download task for each non-"Default" theme whose icon file is absent from external
 * storage. Each finished download calls notifyDataSetChanged, so the grid redraws and getView
 * reloads the images. getView draws rowItems, which may differ from the database list that
 * checkTheme walks.
 */
package com.fensarex.diary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.daoentity.ThemeEntry;
import com.fensarex.diary.events.onDownloadComplete;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.DownloadFileAndUnzipTask;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.NetWorkUtil;

import java.io.File;
import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {
	public static class ViewHolder {
		TextView btnPreview;
		TextView tv_nametheme;
		TextView tv_Price;
		ImageView img_theme;
		LinearLayout llPreview;
	}

	private static final String DEBUG_TAG = "ThemeAdapter";
	private Context context;
	private ArrayList<ThemeEntry> rowItems;
	private BillingProcessor mBp;
	/**
	 * Overwritten by each getView call with the listing of the row being drawn, so it only holds
	 * the last row's details.
	 */
	private SkuDetails sku;

	public ThemeAdapter(Context context, ArrayList<ThemeEntry> rowItems,
			BillingProcessor bp) {
		this.context = context;
		this.rowItems = rowItems;
		this.mBp = bp;
		checkTheme();
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the first index of an equal entry, which equals position unless an equal entry
		// sits earlier in the list.
		return rowItems.indexOf(getItem(position));
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call and convertView is not reused.
		convertView = mInflater.inflate(
				LayoutUtil.extraGetLayout(R.array.layout_grid_items),
				null);
		ViewHolder holder = new ViewHolder();

		holder.img_theme = (ImageView) convertView
				.findViewById(R.id.img_theme);
		holder.tv_nametheme = (TextView) convertView
				.findViewById(R.id.tv_nameTheme);
		holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
		holder.btnPreview = (TextView) convertView
				.findViewById(R.id.btn_PreView);
		holder.llPreview = (LinearLayout) convertView
                .findViewById(R.id.ll_preview);

		convertView.setTag(holder);

		ThemeEntry rowI = rowItems.get(position);
		holder.tv_nametheme.setText(rowI.getName());

		Log.e("DEVTAG",
				"PurchaseID "
						+ context.getString(R.string.id_purcharse_theme)
						+ rowItems.get(position).getName().toLowerCase());
		// The product id is the purchase-id resource string plus the lowercased theme name. Any
		// exception, including a null listing, is caught and logged, leaving the price view with
		// its layout text.
		try {
			// Look up the in-app product details for this theme
			sku = mBp.getPurchaseListingDetails(context
					.getString(R.string.id_purcharse_theme)
					+ rowItems.get(position).getName().toLowerCase());
			// Display its price
			holder.tv_Price.setText(sku.priceText);
		} catch (Exception e) {
			Log.i(DEBUG_TAG, "Error ! " + e.toString());
		}

		String linkImage;
		if (!rowItems.get(position).getName().equals("Noel") &&
				!rowItems.get(position).getName().equals("NewYear")) {
			linkImage = "file://" + Environment.getExternalStorageDirectory()
					+ AppConstant.FOLDER_THEME_UPDATE
					+ File.separator + rowItems.get(position).getName()
					+ File.separator
					+ rowItems.get(position).getName()
					+ "_bg.png";
		} else {
			linkImage = "assets://Theme/" + rowItems.get(position).getName()
					+ File.separator
					+ rowItems.get(position).getName()
					+ "_bg.png";
		}
		// If the file is not downloaded yet, the redraw after the download completes loads it
		// again.
		ImageLoader.getInstance().displayImage(
				linkImage,
				holder.img_theme, DiaryApplication.getImageOption(), null);

		return convertView;
	}

    @SuppressLint("NewApi")
    private void checkTheme() {
        // Without a connection nothing is checked or downloaded, and the check runs only from the
        // constructor.
        if (NetWorkUtil.isConnected(context)) {
            ArrayList<ThemeEntry> arr = DiaryApplication.getThemeDao().readAllEntity(
                DiaryApplication.getDbTheme());
            if (!arr.isEmpty()) {
                for (int i = 0; i < arr.size(); i++) {
                    // The icon file marks a theme pack as already present.
                    if (!arr.get(i).getName().equals("Default")) {
                        File fileTheme = new File(
                            Environment.getExternalStorageDirectory()
                                + AppConstant.FOLDER_THEME_UPDATE
                                + File.separator + arr.get(i).getName()
                                + File.separator + arr.get(i).getName()
                                + "_icon.png");
                        final File file = new File(
                            Environment.getExternalStorageDirectory()
                                + AppConstant.FOLDER_THEME_UPDATE
                                + File.separator + arr.get(i).getName());
                        if (!fileTheme.exists()) {
                            String download_url = "https://downloads.example/inapp/diary/Theme/"
                                + arr.get(i).getName()
                                + "/"
                                + arr.get(i).getName()
                                + ".zip";
                            Log.e("DEVTAG", "download_url_them " + download_url);
                            // The task gets the zip URL built from the theme name and the theme's
                            // folder path relative to the update folder.
                            DownloadFileAndUnzipTask taskTheme = new DownloadFileAndUnzipTask(
                                context,
                                download_url,
                                AppConstant.FOLDER_THEME_UPDATE
                                    + File.separator + arr.get(i).getName(),
                                true, new onDownloadComplete() {

                                    @Override
                                    public void onCompelete() {
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailDownload() {
                                        // On a failed download the theme folder is deleted;
                                        // java.io.File.delete removes a directory only if it is
                                        // empty.
                                        file.delete();
                                    }
                                });
                            // From API 11 the task goes on the shared thread pool, so several
                            // theme downloads run in parallel rather than one after another.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                taskTheme.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                taskTheme
                                    .execute();
                            }

                        }
                    }
                }
            }
        }
    }
}

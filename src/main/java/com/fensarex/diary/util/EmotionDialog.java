/*
 * Shows a dialog for picking an emoticon, with a row of pack tabs across the top and a grid of the
 * selected pack's images below it. Both constructors set the layout and call init, which builds
 * the default grid and one IconView tab per pack found on the device; the theme constructor also
 * calls checkEmoticon first, which starts background downloads for packs that are not stored yet.
 * Tapping a tab swaps the grid's adapter and, for paid packs, asks the BillingProcessor whether
 * the pack is owned, then either wires item clicks or shows the price and a buy button. A picked
 * image goes to the DialogResult set through setDialogResult, and the dialog then closes.
 */
package com.fensarex.diary.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.adapter.EmotionAdapter;
import com.fensarex.diary.daoentity.EmoticonEntry;
import com.fensarex.diary.events.onDownloadComplete;

import java.io.File;
import java.util.ArrayList;

public class EmotionDialog extends Dialog {
	LinearLayout lnIcon;
	GridView gridEmotion;
	Activity context;
	ArrayList<EmoticonEntry> arrIcon;
	EmotionAdapter adapter;
	/**
	 * Image names or URIs behind the current grid; rebuilt on every tab click.
	 */
	ArrayList<String> arr;
	/**
	 * Tabs actually added to lnIcon, in display order; each tab click walks this list to restyle
	 * every tab.
	 */
	ArrayList<IconView> arrView;
	/**
	 * Receiver of the picked image; stays null until setDialogResult is called.
	 */
	DialogResult mDialogResult;
	Dialog dialog;
	TextView tvName;
	TextView tvPrice;
	TextView tvPriceProduct;
	TextView tvBuy;
	BillingProcessor bp;

	/**
	 * Same setup as the constructor below, but it calls checkEmoticon before init, so missing
	 * packs start downloading as soon as this dialog is built.
	 */
	public EmotionDialog(Activity context, int theme, ArrayList<EmoticonEntry> arrIcon, BillingProcessor bp) {
		super(context, theme);
		this.context = context;
		this.arrIcon = arrIcon;
		this.bp = bp;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutUtil.extraGetLayout(R.array.layout_dialog_emotion));
		checkEmoticon();
		init();
	}

	public EmotionDialog(Activity context, ArrayList<EmoticonEntry> arrIcon, BillingProcessor bp) {
		super(context);
		this.context = context;
		this.arrIcon = arrIcon;
		this.bp = bp;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutUtil.extraGetLayout(R.array.layout_dialog_emotion));
		init();
	}

	/**
	 * Expects arrIcon to hold at least one entry, because its first name labels the opening grid;
	 * that grid always shows the 56 bundled default images, whichever pack comes first.
	 */
	private void init() {
		tvName = (TextView) findViewById(R.id.tvName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPriceProduct = (TextView) findViewById(R.id.tvPriceProduct);
		tvBuy = (TextView) findViewById(R.id.btBuy);
		lnIcon = (LinearLayout) findViewById(R.id.lnIcon);
		arrView = new ArrayList<IconView>();
		arr = getDataDefault();
		try {
			if (arr != null && arr.size() > 0 && arrIcon != null && arrIcon.size() > 0) {
				adapter = new EmotionAdapter(context, arr, arrIcon.get(0).getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvName.setText(arrIcon.get(0).getName());
		gridEmotion = (GridView) findViewById(R.id.gridEmoticon);
		gridEmotion.setAdapter(adapter);
		for (int i = 0; i < arrIcon.size(); i++) {
			final IconView iconView = new IconView(context);
			// The path is external storage + FOLDER_EMOTICON_UPDATE + /name/name_01.png, so a pack
			// named Happy is checked at .../Happy/Happy_01.png.
			File fileEmoticon = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE + File.separator
					+ arrIcon.get(i).getName() + File.separator + arrIcon.get(i).getName() + "_01.png");
			// only packs that are already on the device (or the bundled default) get a tab
			if (fileEmoticon.exists() || arrIcon.get(i).getName().equals("Default")) {
				if (!arrIcon.get(i).getName().equals("Default")) {
					ImageLoader.getInstance().displayImage("file://" + Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE
							+ File.separator + arrIcon.get(i).getName() + File.separator + arrIcon.get(i).getName() + "_icon.png", iconView.getIcon(),
							DiaryApplication.getImageOption(), null);
				} else {
					ImageLoader.getInstance().displayImage("assets://Emoticon/Default/Default_icon.png", iconView.getIcon(), DiaryApplication.getImageOption(), null);
				}
				// The first pack starts highlighted to match the opening grid; every other tab
				// gets the inactive background for its slot.
				if (i != 0) {
					setBg(i, iconView);
				} else {
					setBgActive(i, iconView);
				}
				arrView.add(iconView);
				// Copied into a final local so that the click listener keeps this pack's index.
				final int position_root = i;
				iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (arr != null) {
							arr = null;
						}
						// Restyles every shown tab: the clicked one gets its active background and
						// the rest are reset.
						for (int j = 0; j < arrView.size(); j++) {
							if (arrView.get(j) != iconView) {
								setBg(j, arrView.get(j));
							} else {
								setBgActive(j, arrView.get(j));
							}
						}
						boolean isEnable = true;
						// The product id is the string-resource prefix plus the lowercased pack
						// name, so pack Happy gives prefix + "happy".
						final String purcharseId = context.getString(R.string.id_purcharse_emoticon) + arrIcon.get(position_root).getName().toLowerCase();
						tvName.setText(arrIcon.get(position_root).getName());
						if (!arrIcon.get(position_root).getName().equals("Default")) {
							try {
								// Any exception thrown here dismisses the dialog and shows a
								// network message; isEnable stays true, so the grid below is still
								// rebuilt and made clickable.
								SkuDetails sku = bp.getPurchaseListingDetails(purcharseId);
								boolean isbuy = bp.isPurchased(purcharseId);
								if (!isbuy) {
									isEnable = false;
									tvPriceProduct.setText(sku.priceText);
								}
							} catch (Exception e1) {
								dismiss();
								Utils.showDialogLoadData(context, context.getString(R.string.check_network_gmail), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
							}

							// A downloaded pack lists bare file names from its folder, while
							// Default uses asset URIs.
							arr = getData(arrIcon.get(position_root).getName());
						} else {
							arr = getDataDefault();
						}
						// The item listeners below read the adapter field at click time, so they
						// name images from this newly set adapter.
						adapter = new EmotionAdapter(context, arr, arrIcon.get(position_root).getName());
						gridEmotion.setAdapter(adapter);
						Log.e("DEVLOG", "purcharse Id " + context.getString(R.string.id_purcharse_emoticon) + arrIcon.get(position_root).getName().toLowerCase());

						// An unowned pack shows its price and a buy button and clears item clicks,
						// so its images can be seen but not picked; Buy starts the purchase
						// through bp and closes the dialog.
						if (!isEnable) {
							tvPrice.setVisibility(View.VISIBLE);
							tvPriceProduct.setVisibility(View.VISIBLE);
							tvBuy.setVisibility(View.VISIBLE);
							gridEmotion.setOnItemClickListener(null);
							tvBuy.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									bp.purchase(context, purcharseId);
									dismiss();
								}
							});
						} else {
							tvPrice.setVisibility(View.GONE);
							tvPriceProduct.setVisibility(View.GONE);
							tvBuy.setVisibility(View.GONE);
							if (!arrIcon.get(position_root).getName().equals("Default")) {
								gridEmotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										if (mDialogResult != null) {
											mDialogResult.finish("file://" + Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE
													+ "/" + arrIcon.get(position_root).getName() + "/" + adapter.getName(position));
										}
										dismiss();
									}
								});
							} else {
								gridEmotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Default results are passed on as the adapter names them,
										// with no storage prefix.
										mDialogResult.finish(adapter.getName(position));
										dismiss();
									}
								});
							}
						}
					}
				});
				lnIcon.addView(iconView);
			}
		}
		// Item listener for the opening default grid; the first tab click replaces it.
		gridEmotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDialogResult.finish(adapter.getName(position));
				dismiss();
			}
		});
	}

	public void setDialogResult(DialogResult dialogResult) {
		this.mDialogResult = dialogResult;
	}

	/**
	 * Callback that receives the chosen image's name or URI; the dialog dismisses itself right
	 * after calling it.
	 */
	public interface DialogResult {
		void finish(String result);
	}

	/**
	 * Builds the 56 bundled asset URIs Default_0.png through Default_55.png.
	 */
	public ArrayList<String> getDataDefault() {
		ArrayList<String> listItem = new ArrayList<String>();
		for (int i = 0; i < 56; i++) {
			String item = "assets://Emoticon/Default/Default_" + i + ".png";
			listItem.add(item);
		}
		return listItem;
	}

	/**
	 * Lists the file names in the pack's folder and drops name_icon.png, which serves as the tab
	 * image rather than a grid entry; the list is empty when the folder cannot be listed.
	 */
	public ArrayList<String> getData(String name) {
		String pathThumb = Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE + "/" + name;
		ArrayList<String> listItem = FileUtil.getListFileFromSDCard(context, pathThumb);
		for (int i = 0; i < listItem.size(); i++) {
			if (listItem.get(i).equals(name + "_icon.png")) {
				listItem.remove(i);
			}
		}
		return listItem;
	}

	/**
	 * Picks one of four inactive tab backgrounds by i % 4, so colours repeat every four tabs; for
	 * example i = 5 gives 5 % 4 = 1, which is btn_sticker_01.
	 */
	private void setBg(int i, IconView iconView) {
		switch (i % 4) {
			case 0:
				iconView.getBG().setBackgroundResource(R.drawable.btn_sticker_deafault);
				break;
			case 1:
				iconView.getBG().setBackgroundResource(R.drawable.btn_sticker_01);
				break;
			case 2:
				iconView.getBG().setBackgroundResource(R.drawable.btn_sticker_02);
				break;
			case 3:
				iconView.getBG().setBackgroundResource(R.drawable.btn_sticker_03);
				break;
		}
	}

	/**
	 * Active counterpart of setBg that uses the same i % 4 slot, so a tab keeps its colour family
	 * when selected.
	 */
	private void setBgActive(int i, IconView iconView) {
		switch (i % 4) {
			case 0:
				iconView.getBG().setBackgroundResource(R.drawable.btn_sticker_deafault_active);
				break;
			case 1:
				iconView.getBG().setBackgroundResource(R.drawable.btn_sticker_01_active);
				break;
			case 2:
				iconView.getBG().setBackgroundResource(R.drawable.btn_sticker_02_active);
				break;
			case 3:
				iconView.getBG().setBackgroundResource(R.drawable.btn_sticker_03_active);
				break;
		}
	}

	/**
	 * Runs only while a network is connected, and starts one download task for each stored pack
	 * other than Default whose name_icon.png is absent; the dialog does not wait for these tasks.
	 */
	@SuppressLint("NewApi")
	private void checkEmoticon() {
		if (NetWorkUtil.isConnected(context)) {
			final ArrayList<EmoticonEntry> arr = DiaryApplication.getEmoticonDao().readAllEntity(DiaryApplication.getDbEmoticon());
			if (!arr.isEmpty()) {
				for (int i = 0; i < arr.size(); i++) {
					if (!arr.get(i).getName().equals("Default")) {
						File fileEmoticon = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE + File.separator
								+ arr.get(i).getName() + File.separator + arr.get(i).getName() + "_icon.png");
						if (!fileEmoticon.exists()) {
							String download_url = "https://downloads.example/inapp/diary/Emoticon/" + arr.get(i).getName() + "/" + arr.get(i).getName() + ".zip";
							final File fileRoot = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE + File.separator +
									arr.get(i).getName());
							Log.e("DEVLOG", "download_url_emoticon " + download_url);
							// Downloads the pack's zip and unpacks it into that pack's folder; on
							// failure the pack folder is deleted.
							DownloadFileAndUnzipTask taskEmoticon = new DownloadFileAndUnzipTask(context, download_url, AppConstant.FOLDER_EMOTICON_UPDATE + File.separator + arr.get(i).getName(), true, new onDownloadComplete() {

								@Override
								public void onCompelete() {

								}

								@Override
								public void onFailDownload() {
									fileRoot.delete();
								}

							});
							// From Honeycomb on, execute() runs tasks one after another, so the
							// thread pool lets several packs download in parallel.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								taskEmoticon.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								taskEmoticon.execute();
						}
					}
				}
			}
		}
	}
}

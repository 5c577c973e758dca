/*
 * Shows the diary's settings screen as a list of six rows: category and tag management,
 * notification setup, a feedback email, the store rating page, a theme picker and an ad-removal
 * purchase. The BillingProcessor created in onCreate is used by every purchase path. Its callbacks
 * rebuild the theme lists once billing is ready and rebuild the menu after a purchase, and
 * onActivityResult must pass results to it for purchases to complete. The chosen theme is stored
 * in mPrefs, and the menu reads it back to label the theme row. On create, checkTheme also
 * downloads missing theme packs in the background.
 */
package com.fensarex.diary.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.adapter.CustomAdapter;
import com.fensarex.diary.adapter.SettingMenuApdapter;
import com.fensarex.diary.adapter.ThemeAdapter;
import com.fensarex.diary.daoentity.ThemeEntry;
import com.fensarex.diary.events.onDownloadComplete;
import com.fensarex.diary.model.MenuSettingEntry;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.DownloadFileAndUnzipTask;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.NetWorkUtil;
import com.fensarex.diary.util.T;
import com.fensarex.diary.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * getSlidingMenu, getTopBar, toggle and setTheme(View) are not defined here, so they come from
 * BaseActivity.
 */
public class SettingMenuActivity extends BaseActivity {

	/**
	 * Holds whichever dialog was built last, either the theme picker or a purchase preview. Both
	 * builders overwrite this field, and their click handlers dismiss the dialog through it.
	 */
	public Dialog dialog;
	/**
	 * The grid of themes still to buy; onResume dismisses it when the user returns, for example
	 * from the purchase flow.
	 */
	public Dialog dialogBy;
	ListView lvMenu;
	SettingMenuApdapter adapter = null;
	/**
	 * Shared by the banner row, the theme lists, the price lookup and both purchase flows; it is
	 * released in onDestroy.
	 */
	private BillingProcessor mBillingProcessor;
	private CustomAdapter mAdapter;
	ListView myListview;
	private TextView tvNewTheme;
	/**
	 * Themes the user may apply: built-ins plus bought ones. Rebuilt by getTheme(false).
	 */
	private ArrayList<ThemeEntry> listTheme = null;
	/**
	 * Stored themes not yet bought, rebuilt by getTheme(true); preview positions index into this
	 * list.
	 */
	private ArrayList<ThemeEntry> listThemeBuy = null;
	private GridView gv;
	private ThemeAdapter buyAdapter;
	ArrayList<MenuSettingEntry> listData;

	/**
	 * Static and reassigned on each onCreate; holds the "theme" key that the picker writes and
	 * initMenuSetting reads.
	 */
	public static SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutUtil.extraGetLayout(R.array.menu_setting_layout));

		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_menu_setting);
		// Must be opened before initMenuSetting, which reads the "theme" key to label row 4.
		mPrefs = getSharedPreferences("check_lock_app", MODE_PRIVATE);
		setTheme(ll);
		Utils.overrideFonts(ll);
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setActionBar();
		/********** check isIabService *************/
		if (!BillingProcessor.isIabServiceAvailable(this)) {
			// Only warns; setup goes on and the processor is still created.
			T.show(this,
					getResources().getString(R.string.isIabServiceAvailable));
		}
		/************ initialization BillingProcessor ******************/
		mBillingProcessor = new BillingProcessor(this,
				getString(R.string.license_key), new BillingProcessor.IBillingHandler() {

					@Override
					public void onProductPurchased(String productId,
							TransactionDetails details) {
						// Sets the global flag, then rebuilds the menu so the banner row calls
						// isPurchased again and shows the owned state.
						AppConstant.isBuyTheme = true;
						Toast.makeText(SettingMenuActivity.this,
								getString(R.string.buy_success),
								Toast.LENGTH_SHORT).show();
						initMenuSetting();

					}

					@Override
					public void onPurchaseHistoryRestored() {
					}

					@Override
					public void onBillingInitialized() {

						// Purchase state is only dependable once billing has initialized, so both
						// theme lists are rebuilt here.
						if (listTheme != null) {
							listTheme = null;
						}
						listTheme = getTheme(false);

						if (listThemeBuy != null) {
							listThemeBuy = null;
						}
						listThemeBuy = getTheme(true);
					}

					@Override
					public void onBillingError(int errorCode, Throwable error) {
					}
				});
		// Must come after the processor is assigned, because initMenuSetting calls isPurchased on
		// it.
		initMenuSetting();
		// Starts background downloads for stored themes whose files are missing.
		checkTheme();
	}

	/******* Set up the top action bar *************/
	private void setActionBar() {
		// The back area and back click both toggle the left sliding menu; the first menu icon
		// closes the screen, and the other two are hidden.
		ActionBarLayout topBar = getTopBar();
		topBar.getImvBack()
				.setBackgroundResource(R.mipmap.ic_menu_dark);
		topBar.getLilBack().setClickable(true);
		topBar.getLilBack().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
		topBar.getTevTitle().setText(getString(R.string.menu_setting));
		topBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_cancel);
		topBar.getRelMenu2().setVisibility(View.GONE);
		topBar.getRelMenu3().setVisibility(View.GONE);
		topBar.setOnClick(new ActionBarLayout.ActionBarOnClick() {
			@Override
			public void onMenu3Click() {
			}

			@Override
			public void onMenu2Click() {
			}

			@Override
			public void onMenu1Click() {
				SettingMenuActivity.this.finish();
			}

			@Override
			public void onBackClick() {
				toggle();
			}
		});
	}

	/****************** init ListView Menu **************/
	public void initMenuSetting() {
		// Rebuilt from scratch on every call, including after a purchase. The order in which rows
		// are added here sets the positions the click switch below relies on.
		lvMenu = (ListView) findViewById(R.id.lv_menu_setting);
		listData = new ArrayList<MenuSettingEntry>();
		listData.add(new MenuSettingEntry(getString(R.string.setting_cat_tag),
				getString(R.string.setting_cat_tag_detail)));
		listData.add(new MenuSettingEntry(getString(R.string.setting_notify),
				getString(R.string.setting_notify_detail)));
		listData.add(new MenuSettingEntry(
				getString(R.string.setting_write_dev),
				getString(R.string.setting_write_dev_detail)));
		listData.add(new MenuSettingEntry(getString(R.string.setting_vote),
				getString(R.string.setting_vote_detail)));
		// Row 4 shows the saved theme name, or the default label when nothing has been chosen yet.
		try {
			if (mPrefs.getString("theme", null) != null) {
				listData.add(new MenuSettingEntry(getString(R.string.theme),
						mPrefs.getString("theme", null)));
			} else {
				listData.add(new MenuSettingEntry(getString(R.string.theme),
						getString(R.string.default_1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Row 5 text depends on whether the ad-removal product is owned.
		if (mBillingProcessor.isPurchased(AppConstant.PRODUCT_ID_ADS)) {
			listData.add(new MenuSettingEntry(getString(R.string.setting_banner), getString(R.string.setting_banner_Yes_billing)));
			
		} else {
			listData.add(new MenuSettingEntry(getString(R.string.setting_banner), getString(R.string.setting_banner_No_billing)));
		}
		
		adapter = new SettingMenuApdapter(SettingMenuActivity.this, listData);
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions follow insertion order: 0 categories and tags, 1 notifications, 2
				// email, 3 rating, 4 theme, 5 ad removal.
				switch (position) {
				case 0:
					processCategoryAndTag();
					break;
				case 1:
					processNotifyMe();
					break;
				case 2:
					processSendEmail();
					break;
				case 3:
					processVote();
					break;
				case 4:
					showDialogChangeTheme();
					break;
				case 5:
					
					// If already owned, only a toast is shown; otherwise a confirmation dialog
					// leads to the purchase.
					if (mBillingProcessor.isPurchased(AppConstant.PRODUCT_ID_ADS)) {
						showToat(getResources().getString(R.string.setting_banner_Yes_billing));
					} else {
						billingAdvertisement();
					}
					break;
					
					
				default:
					break;
				}

			}
		});
	}

	/************************* send E-Mail ***************/
	public void processSendEmail() {

		// The chooser is launched only when at least one app accepts a message/rfc822 send;
		// otherwise an alert shows the error text.
		boolean isMailpresent = isMailClientPresent(SettingMenuActivity.this);
		if (isMailpresent) {
			Intent email = new Intent(Intent.ACTION_SEND);

			email.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@mail.example" });
			email.putExtra(Intent.EXTRA_SUBJECT, "");
			email.putExtra(Intent.EXTRA_TEXT, "");
			email.setData(Uri.parse("mailto:"));
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email,
					getString(R.string.setting_write_dev_title)));

			// Set after handing off to the mail app; onResume sets it back to false when the user
			// returns.
			DiaryApplication.isPressed = true;
		} else {
			Utils.showAlert(SettingMenuActivity.this,
					getString(R.string.setting_write_dev_error));
		}

	}

	private boolean isMailClientPresent(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		PackageManager packageManager = context.getPackageManager();
		// An empty result means no installed activity handles the intent, so the answer is false.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				0);
		if (list.size() == 0) {
			return false;
		}
		return true;
	}

	/************************* show category and tag ***********************/
	public void processCategoryAndTag() {
		Intent i = new Intent(SettingMenuActivity.this,
				CategoriesAndTagActivity.class);
		startActivity(i);
	}

	/************************* notify me ***********************/
	public void processNotifyMe() {
		Intent i = new Intent(SettingMenuActivity.this,
				SetupDateTimeNotificationActivity.class);
		startActivity(i);
	}

	/************************* open the app's store page to rate it ***********/
	public void processVote() {
		Intent intent;
		String my_package_name = getPackageName();
		String url;
		try {
			// Use the Play Store app if it is installed, otherwise the web page
			getPackageManager().getPackageInfo(
					"com.android.vending", 0);
			// getPackageInfo throws when the store app is absent, so reaching this line means it
			// is installed; the app's own package id is appended unchanged.
			url = "market://details?id=" + my_package_name;

		} catch (Exception e) {
			url = "https://play.google.com/store/apps/details?id="
					+ my_package_name;
		}
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK opens the store in its own task, and CLEAR_WHEN_TASK_RESET removes it from this
		// app's task when that task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
		DiaryApplication.isPressed = true;
	}

	@Override
	protected void onDestroy() {
		// Releases the billing service connection before the activity is torn down; the null check
		// covers destruction before the processor was assigned.
		if (mBillingProcessor != null) {
			mBillingProcessor.release();
		}
		super.onDestroy();
		LayoutUtil.clearActivity(this, R.id.activity);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every return to this screen; processSendEmail and processVote set it before
		// leaving.
		DiaryApplication.isPressed = false;
		try {
			// Closes the buy-theme grid on return, since its list was built before any purchase
			// made in the meantime.
			if (dialogBy != null) {
				if (dialogBy.isShowing()) {
					dialogBy.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With isBuy false, returns the three built-in themes (ids 1 to 3) followed by stored themes
	 * already bought; with isBuy true, returns only stored themes not yet bought. Example: stored
	 * themes A (bought) and B (not bought) give Default, Noel, NewYear, A for false and just B for
	 * true.
	 */
	private ArrayList<ThemeEntry> getTheme(boolean isBuy) {
		ArrayList<ThemeEntry> arrayList = new ArrayList<ThemeEntry>();
		ArrayList<ThemeEntry> arr = DiaryApplication.getThemeDao()
				.readAllEntity(DiaryApplication.getDbTheme());

		if (!isBuy) {

			// Built-in themes, followed by the purchased ones
			arrayList.add(new ThemeEntry(null, 1L,
					"Default"));
			arrayList.add(new ThemeEntry(null, 2L,
					"Noel"));
			arrayList.add(new ThemeEntry(null, 3L,
					"NewYear"));

			for (int i = 0; i < arr.size(); i++) {
				if (checkIsbuy(arr.get(i)) == true) {
					arrayList.add(arr.get(i));
				}
			}
		} else {
			for (int i = 0; i < arr.size(); i++) {
				if (checkIsbuy(arr.get(i)) == false) {
					arrayList.add(arr.get(i));
					Log.e("Name", arr.get(i).getName() + "");
				}
			}
		}
		return arrayList;

	}

	private boolean checkIsbuy(ThemeEntry prodt) {
		// The product id is the theme-prefix string plus the lower-cased name, so a theme named
		// Autumn is looked up as prefix plus autumn. The price lookup and the purchase call build
		// the id the same way.
		boolean isPurchased = mBillingProcessor.isPurchased(getString(R.string.id_purcharse_theme) + prodt.getName().toLowerCase());
		return isPurchased;
	}

	private void showToat(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the picker of usable themes. getTheme(false) always returns at least the three
	 * built-ins, so mAdapter is always set here.
	 */
	private void showDialogChangeTheme() {
		if (dialog != null) {
			dialog = null;
		}

		dialog = new Dialog(SettingMenuActivity.this, R.style.ProgressHUD);
		dialog.setContentView(LayoutUtil.extraGetLayout(R.array.dialog_buy));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// gravity
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		// dim
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);

		if (mAdapter != null) {
			mAdapter = null;
		}

		if (listTheme != null) {
			listTheme = null;
		}
		listTheme = getTheme(false);
		if (!listTheme.isEmpty()) {
			mAdapter = new CustomAdapter(SettingMenuActivity.this, listTheme);
		}

		myListview = (ListView) dialog.findViewById(R.id.dialog_listview);
		tvNewTheme = (TextView) dialog.findViewById(R.id.tv_newTheme);
		myListview.setAdapter(mAdapter);
		// The new-theme link closes this picker, then requires a device account and a network
		// connection before opening the grid of themes to buy.
		tvNewTheme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without an account, the user is sent to the account picker instead.
				if (!Utils.isAccount(SettingMenuActivity.this)) {
					showToat(getResources().getString(R.string.no_account));
					Utils.showGoogleAccountPicker(SettingMenuActivity.this);
				} else if (NetWorkUtil.isConnected(SettingMenuActivity.this)) {
					showDialogAddTheme();

				} else {
					showToat(getResources().getString(R.string.internet_offline));
				}
			}
		});
		dialog.show();

		/***** Item CLick ******/

		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Saves the chosen name under "theme" with commit, so the value is written before
				// this screen finishes; it also raises AppConstant.isThemeChanged.
				mPrefs.edit()
						.putString("theme",
								mAdapter.getItemTheme(position).getName()).commit();
				AppConstant.isThemeChanged = true;
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing library takes the purchase flow's result first; only results it does not
		// handle reach the superclass. Without this call, callbacks such as onProductPurchased
		// would not fire.
		if (mBillingProcessor.handleActivityResult(requestCode, resultCode,
				data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds listThemeBuy from the database on each opening, so themes bought since the last
	 * opening drop out.
	 */
	public void showDialogAddTheme() {

		if (dialogBy != null) {
			dialogBy = null;
		}

		dialogBy = new Dialog(SettingMenuActivity.this, R.style.ProgressHUD);
		dialogBy.setContentView(LayoutUtil.extraGetLayout(R.array.layout_dialog_buytheme));
		dialogBy.setCancelable(true);
		dialogBy.setCanceledOnTouchOutside(true);
		// gravity
		dialogBy.getWindow().getAttributes().gravity = Gravity.CENTER;

		// dim
		WindowManager.LayoutParams lp = dialogBy.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialogBy.getWindow().setAttributes(lp);

		if (buyAdapter != null) {
			buyAdapter = null;
		}

		if (listThemeBuy != null) {
			listThemeBuy = null;
		}
		listThemeBuy = getTheme(true);
		// When every stored theme is bought, the list is empty, no adapter is created, and the
		// grid is given null, so it shows no items.
		if (!listThemeBuy.isEmpty()) {
			buyAdapter = new ThemeAdapter(SettingMenuActivity.this,
					listThemeBuy, mBillingProcessor);
		}

		gv = (GridView) dialogBy.findViewById(R.id.gv_theme);
		gv.setAdapter(buyAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes listThemeBuy, the list the grid's adapter was built from.
				showDialogPreview(position);
			}
		});

		dialogBy.show();

	}

	
	/*************** dialog preview upload ***********/
	private void showDialogPreview(final int position) {
		// Reuses the shared dialog field, replacing the picker reference; the picker was already
		// dismissed before this grid opened.
		if (dialog != null) {
			dialog = null;
		}

		dialog = new Dialog(SettingMenuActivity.this, R.style.ProgressHUD);
		dialog.setContentView(LayoutUtil.extraGetLayout(R.array.layout_dialog_preview));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// gravity
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		// dim
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);

		// Set name
		TextView tvName = (TextView) dialog.findViewById(R.id.tv_name);
		tvName.setText(listThemeBuy.get(position).getName());

		// Set Image
		ImageView img_theme = (ImageView) dialog.findViewById(R.id.img_theme);
		// The image is read from the per-theme folder that checkTheme downloads into: external
		// storage, then FOLDER_THEME_UPDATE, then Name/Name_preview.png.
		ImageLoader.getInstance().displayImage(
		 "file://" + Environment.getExternalStorageDirectory()
		 + AppConstant.FOLDER_THEME_UPDATE + File.separator+ listThemeBuy.get(position).getName() +File.separator +
		 listThemeBuy.get(position).getName()
				 + "_preview.png", img_theme,
		 DiaryApplication.getImageOption(), null);

		// get Price
		TextView tvPrice = (TextView) dialog.findViewById(R.id.tv_price);
		try {
			// If the listing lookup throws, the method returns here before the buy button is wired
			// or the dialog is shown, so no preview appears.
			final SkuDetails sku = mBillingProcessor.getPurchaseListingDetails(getString(R.string.id_purcharse_theme)
							+ listThemeBuy.get(position).getName().toLowerCase());
			tvPrice.setText(sku.priceText);
		} catch (Exception e2) {
			e2.printStackTrace();
			return;
		}

		Button btnAddTheme = (Button) dialog.findViewById(R.id.btn_addBuy);
		btnAddTheme.setOnClickListener(new View.OnClickListener() {
			/*********** buy Theme ******* */
			@Override
			public void onClick(View v) {

				if (NetWorkUtil.isConnected(SettingMenuActivity.this)) {

					if (!AppConstant.isBuyTheme) {
					}

					// Starts the purchase flow; the result comes back through onActivityResult and
					// then onProductPurchased, which rebuilds the menu.
					mBillingProcessor.purchase(
							SettingMenuActivity.this,
							getString(R.string.id_purcharse_theme)
									+ listThemeBuy.get(
											position
											).getName().toLowerCase());
					
					try {
						// The preview is closed right after the purchase flow is launched,
						// whatever its outcome.
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToat(getResources().getString(R.string.internet_offline));
				}
			}
		});

		dialog.show();

	}
	
	/***********************************
	 * Download Theme
	 * 
	 ***************************/
	private void checkTheme() {
		// Runs only when online. It handles each stored theme except Default whose icon file is
		// missing. Example: for a theme named Autumn, it checks
		// FOLDER_THEME_UPDATE/Autumn/Autumn_icon.png and, if that file is absent, downloads
		// Autumn/Autumn.zip into the Autumn folder.
		if (NetWorkUtil.isConnected(SettingMenuActivity.this)) {
			final ArrayList<ThemeEntry> arr = DiaryApplication.getThemeDao()
					.readAllEntity(DiaryApplication.getDbTheme());
			if (!arr.isEmpty()) {

				for (int i = 0; i < arr.size(); i++) {
					if (!arr.get(i).getName().equals("Default")) {
						final File fileTheme = new File(Environment.getExternalStorageDirectory()
								+ AppConstant.FOLDER_THEME_UPDATE + File.separator
								+ arr.get(i).getName() +  File.separator + arr.get(i).getName()  + "_icon.png");
						// Path of the theme's whole folder; onFailDownload calls delete on it.
						final File file = new File(Environment.getExternalStorageDirectory()
								+ AppConstant.FOLDER_THEME_UPDATE + File.separator
								+ arr.get(i).getName());
						if (!fileTheme.exists()) {
							String download_url = "https://downloads.example/inapp/diary/Theme/"
									+ arr.get(i).getName()
									+ "/"
									+ arr.get(i).getName() + ".zip";
							DownloadFileAndUnzipTask taskTheme = new DownloadFileAndUnzipTask(
									SettingMenuActivity.this, download_url,
									AppConstant.FOLDER_THEME_UPDATE + File.separator + arr.get(i).getName(),true,
									new onDownloadComplete() {
										@Override
										public void onCompelete() {
										}
										@Override
										public void onFailDownload() {
											file.delete();
										}
									});
							// From Honeycomb on, execute() runs tasks one at a time, so the thread
							// pool lets several packs download in parallel.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								taskTheme.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								taskTheme.execute();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Asks for confirmation before buying the ad-removal product.
	 */
	private void billingAdvertisement() {
		final CustomDialog mCustomDialog = new CustomDialog(this);
		mCustomDialog.show();
		mCustomDialog.setTitle(getString(R.string.setting_banner));
		mCustomDialog.setTextNegative(getString(R.string.dialog_no));
		mCustomDialog.setTextPositive(getString(R.string.dialog_yes));
		mCustomDialog.setText(getString(R.string.dialog_bodyText_ads));
		mCustomDialog.setIconTitle(R.mipmap.ic_action_warning);
		mCustomDialog.onClick(new CustomDialog.DialogOnClick() {
			@Override
			public void onPositiveClick() {

				// Both buttons dismiss the dialog first. The positive button then starts a
				// purchase only when online, and any exception from purchase is logged and
				// ignored.
				try {
					if (mCustomDialog != null) {
						if (mCustomDialog.isShowing()) {
							mCustomDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (NetWorkUtil.isConnected(SettingMenuActivity.this)) {
					try {

						mBillingProcessor.purchase(SettingMenuActivity.this,
								AppConstant.PRODUCT_ID_ADS);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					showToat(getResources().getString(R.string.internet_offline));
				}

			}

			@Override
			public void onNegativeClick() {
				try {
					if (mCustomDialog != null) {
						if (mCustomDialog.isShowing()) {
							mCustomDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

}

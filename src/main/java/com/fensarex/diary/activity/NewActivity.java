/*
 * Runs the screen for writing a new diary entry: a title, content, date and time, an emoticon, a
 * category, a tag and at most one picture. onCreate wires the action bar, views and footer, then
 * creates a BillingProcessor whose initialized callback loads the emoticon list that the emotion
 * dialog later receives. A picture comes from the camera or gallery through onActivityResult into
 * addPicture, which records its path in pathPicture. Saving happens in getEntry, which parses the
 * date and time back out of the displayed text views, reads both spinners and the picture path,
 * and inserts the result through the entry DAO. initViews must run before setFooter, because
 * setFooter attaches text watchers to the edit fields that initViews looks up.
 */
package com.fensarex.diary.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.daoentity.EmoticonEntry;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.model.EntryCalendar;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.EmotionDialog;
import com.fensarex.diary.util.FooterLayout;
import com.fensarex.diary.util.ImageLoaderUtil;
import com.fensarex.diary.util.ImageUtil;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.T;
import com.fensarex.diary.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the TextWatcher for both edit fields, keeping the symbol counter and the unsaved-change
 * flag current, and as the click listener for the date and time rows.
 */
@SuppressLint("NewApi")
public class NewActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares against them to
	 * tell a camera result from a gallery pick, and any other code falls through to the billing
	 * processor.
	 */
	private final int CAMERA_REQUEST = 56;
	private final int GALLERY_REQUEST = 58;

	private EditText etTitle, etContent;

	/**
	 * Footer counter of typed characters; setFooter sets it to zero and onTextChanged rewrites it.
	 */
	private TextView tvCountSymbol;
	// picture
	private String pathPicture = null;
	/**
	 * Container that addPicture appends thumbnails to; it is looked up in addPicture, so it stays
	 * null until a first picture is accepted, and removePicture relies on that having happened.
	 */
	private LinearLayout layoutPicture;
	/**
	 * Separator and note shown when a picture is added and hidden again once numberPicture falls
	 * to zero.
	 */
	private TextView tvLine, tvNote;

	// category
	public Spinner spCategory;
	/**
	 * Held in a field because the positive-click callback reads the typed category back through
	 * it.
	 */
	public CustomDialog dialogAddCategory;
	private CustomDialog dialogAlert;

	// tags
	public Spinner spTags;
	/**
	 * Created in onCreate; handed to EmotionDialog and given every activity result that is not a
	 * successful camera or gallery result handled here.
	 */
	private BillingProcessor bp;

	// emotion
	private String emoticonName = "";
	/**
	 * Count of attached pictures; both action bar picture buttons refuse when it is 1 or more, so
	 * an entry holds at most one picture.
	 */
	private int numberPicture = 0;
	/**
	 * Set only by text edits; the footer's left button asks for confirmation only when it is true,
	 * so picking a picture, date or emoticon alone does not trigger the prompt.
	 */
	private Boolean isChange = false;
	/**
	 * Not reassigned anywhere in this class, so every saved entry gets 0 here; the chosen emoticon
	 * travels as emoticonName instead.
	 */
	private int emotionResId=0;
	// date
	private ScrollView scrollView;
	private LinearLayout layout_date, layout_time;
	/**
	 * Starts at MainActivity's current date and is replaced by the date picker's result; it only
	 * seeds the pickers, since getEntry builds its own calendar from the text views.
	 */
	private Calendar calendar;
	private TextView tvDayofMonth, tvDayofWeek, tvMonth, tvYear, tvTime;
	/**
	 * Shared by the date and time branches of onClick; the callbacks read the picker back through
	 * this field.
	 */
	CustomDialog datetimePicker;
/**
 * Stays null until onBillingInitialized fills it, so an emotion dialog opened before then receives
 * null.
 */
private ArrayList<EmoticonEntry> list=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout resource is chosen by LayoutUtil.extraGetLayout from an array resource rather
		// than referenced directly.
		setContentView(LayoutUtil
				.extraGetLayout(R.array.activity_new));
		 
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_edit);
		TextView view = (TextView) findViewById(R.id.tv_edit);
		 // Fonts are applied to the main tree here; the sub-entry stub inflated later in initViews
		 // gets its own overrideFonts call.
		 Utils.overrideFonts(rl);
		
		setActionBar();
		// Must precede setFooter: setFooter registers the text watchers on etTitle and etContent,
		// which are assigned here.
		initViews();
		setFooter();
		setTheme(rl);
		 // Only warns; the billing processor is still constructed below either way.
		 if(!BillingProcessor.isIabServiceAvailable(this)){
			 T.show(this, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
		 }
		 // Of the four callbacks, only onBillingInitialized does anything.
		 bp = new BillingProcessor(this,getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
			    @Override
			    public void onProductPurchased(String productId, TransactionDetails details) {
			    }
			    @Override
			    public void onPurchaseHistoryRestored() {
			    }
			    @Override
			    public void onBillingError(int errorCode, Throwable error) {
			    }
			    @Override
			    public void onBillingInitialized() {
			    // Loads the emoticon list that the emotion dialog is given when the emoticon image
			    // is tapped.
			    list=getEmoticon();
			    }
			});
	}

	private void setActionBar() {
		ActionBarLayout topBar = getTopBar();
		// title
		topBar.getTevTitle().setText(getString(R.string.new_entry));
		// menu
		topBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_camera);
		// Menu 1 opens the camera and menu 2 the gallery; menu 3 is given a cancel icon but hidden
		// on the next line.
		topBar.getImvMenu2().setBackgroundResource(R.mipmap.ic_action_picture);
		topBar.getImvMenu3().setBackgroundResource(R.mipmap.ic_action_cancel);
		topBar.getRelMenu3().setVisibility(View.GONE);
		// setOnClick
		topBar.setOnClick(new ActionBarLayout.ActionBarOnClick() {

			@Override
			public void onMenu3Click() {
				NewActivity.this.onBackPressed();
				finish();
			}

			@Override
			public void onMenu2Click() {
				// Enforces the one-picture limit before any picker is launched.
				if (numberPicture >= 1)
					Utils.showAlert(NewActivity.this,
							getString(R.string.toast_add_image_limit));
				else {
					// Raised before leaving for the external picker; onActivityResult clears it
					// after a successful result, and onCamera's catch clears it when launching
					// fails.
					DiaryApplication.isPressed=true;
					onGallery();
				}
			}

			@Override
			public void onMenu1Click() {
				if (numberPicture >= 1)
					Utils.showAlert(NewActivity.this,
							getString(R.string.toast_add_image_limit));
				else {
					DiaryApplication.isPressed=true;
					onCamera();
				}
			}

			@Override
			public void onBackClick() {
				toggle();
			}
		});
	}

	private void setFooter() {
		FooterLayout footerLayout = getFooter();
		footerLayout.setOnClick(new FooterLayout.FooterOnClick() {

			@Override
			public void onRightClick() {
				// An empty category list leaves the spinner with no child views, so saving is
				// blocked and an alert explains that a category is required.
				if (spCategory.getChildCount() == 0) {
					dialogAlert = new CustomDialog(NewActivity.this);
					dialogAlert.show();
					dialogAlert
							.setVisiPositive(false);
					dialogAlert
							.setTextNegative(getString(R.string.dialog_close));
					dialogAlert.setText(getString(R.string.dialog_alert_cat_not_empty));
					dialogAlert.setVisiTitle(false);
					dialogAlert.onClick(new com.fensarex.diary.util.CustomDialog.DialogOnClick() {
		 
					 	@Override
						public void onPositiveClick() {  
					 	}
						@Override
						public void onNegativeClick() {
 
							try{
							if (dialogAlert != null && dialogAlert.isShowing()){
								dialogAlert.dismiss();
							}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				} else {
					// Inserts the entry that getEntry assembles from the current screen state,
					// raises DiaryApplication.isUpdated, then closes the screen.
					DiaryApplication.getEntryDao().insert(getEntry());
					DiaryApplication.isUpdated=true;
					Utils.showAlert(NewActivity.this,
							getString(R.string.new_save_suc));
					NewActivity.this.finish();
				}
			}

			@Override
			public void onLeftClick() {
				// Without text edits the screen closes at once; otherwise Yes discards and closes,
				// and No only dismisses the dialog.
				if (isChange) {
					final CustomDialog dialogConfim = new CustomDialog(NewActivity.this);
					dialogConfim.show();
					dialogConfim
							.setTitle(getString(R.string.dialog_entry_not_save_title));
					dialogConfim
							.setText(getString(R.string.dialog_entry_not_save_text));
					dialogConfim.setTextNegative(getString(R.string.dialog_no));
					dialogConfim.setTextPositive(getString(R.string.dialog_yes));
					dialogConfim.onClick(new com.fensarex.diary.util.CustomDialog.DialogOnClick() {
						
						@Override
						public void onPositiveClick() {
							try{
								if (dialogConfim != null && dialogConfim.isShowing()){
									dialogConfim.dismiss();
								}
								}catch(Exception e){
									e.printStackTrace();
								}
							finally{
								// In a finally block, so the screen closes even if dismissing the
								// dialog throws.
								NewActivity.this.finish();
							}
						}
						
						@Override
						public void onNegativeClick() {
							try{
								if (dialogConfim != null && dialogConfim.isShowing()){
									dialogConfim.dismiss();
								}
								}catch(Exception e){
									e.printStackTrace();
								}
						}
					});
				} else {
					NewActivity.this.finish();
				}
			}
		});
		tvCountSymbol = (TextView) findViewById(R.id.tev_footer1);
		// The counter starts at zero; the listeners attached next keep it current from then on.
		tvCountSymbol.setText(getString(R.string.new_symbols) + "0");
		etTitle.addTextChangedListener(this);
		etContent.addTextChangedListener(this);

	}

	private void initViews() {

		// The stub must be inflated first, because the date, time and emoticon views looked up
		// below exist only after inflation; findViewById would return null for them before it.
		ViewStub vsSubEntry = (ViewStub) findViewById(R.id.vis_subentry);
		vsSubEntry.setLayoutResource(LayoutUtil.extraGetLayout(R.array.layout_subentry));
		vsSubEntry.inflate();
		layout_date = (LinearLayout) findViewById(R.id.layout_date);
		layout_date.setOnClickListener(this);
		layout_time = (LinearLayout) findViewById(R.id.layout_time);
		layout_time.setOnClickListener(this);
		RelativeLayout rlSubEntry=(RelativeLayout)findViewById(R.id.layout_subentry);
		 Utils.overrideFonts(rlSubEntry);
		final ImageView imbEmotion = (ImageView) findViewById(R.id.imb_entry_emotion);
		// Shows the default emoticon from assets until the user picks one.
		ImageLoader.getInstance().displayImage( "assets://Emoticon/Default/Default_0.png", imbEmotion, DiaryApplication.getImageOption(), null);
		imbEmotion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog receives the emoticon list loaded at billing initialisation together
				// with the billing processor.
				EmotionDialog dialog = new EmotionDialog(NewActivity.this,R.style.ProgressHUD,list,bp);
				dialog.show();
				dialog.setDialogResult(new EmotionDialog.DialogResult() {

					@Override
					public void finish(String result) {
						// The result string is both displayed as an image source and stored on the
						// saved entry as emoticonName.
						emoticonName = result;
						ImageLoader.getInstance().displayImage( result, imbEmotion, DiaryApplication.getImageOption(), null);
					}
				});
			}
		});
		tvDayofMonth = (TextView) findViewById(R.id.tev_entry_dayOfMonth);
		tvDayofWeek = (TextView) findViewById(R.id.tev_entry_dayofWeek);
		tvMonth = (TextView) findViewById(R.id.tev_entry_month);
		tvYear = (TextView) findViewById(R.id.tev_entry_year);
		tvTime = (TextView) findViewById(R.id.tev_entry_time);

		calendar = Calendar.getInstance();
		// Calendar.set with year, month and day leaves the hour and minute at the current time, so
		// the time field shows the present time on the chosen day.
		calendar.set(MainActivity.currYear, MainActivity.currMonth, MainActivity.currDate);
		EntryCalendar ec = Utils.splitCalendar(calendar);
		tvDayofMonth.setText(ec.getDayOfMonth());
		tvDayofWeek.setText(ec.getDayOfWeek());
		tvMonth.setText(ec.getMonth());
		// The year is shown with a leading space; getEntry trims it before parsing.
		tvYear.setText(" " + ec.getYear());
		tvTime.setText(ec.getTime());

		etTitle = (EditText) findViewById(R.id.et_new_title);
		etContent = (EditText) findViewById(R.id.et_new_entry);
		// Spinner adapters are built only after the edit fields are found, and both come from
		// stored preference lists.
		initCategory();
		initTags();
	}

	
	/**
	 * Rebuilds the date from the visible text views, which are kept in sync with both pickers. A
	 * time text of "09:45" splits into hour 9 and minute 45. The month name goes through
	 * Utils.convertMonthtoNumber straight into Calendar.set. With no tag selected the tag becomes
	 * "". With no picture, pathPicture is null and getByteArrayFromImage returns null.
	 */
	private Entry getEntry() {
		Calendar calendar = Calendar.getInstance();
		int year = Integer.valueOf(tvYear.getText().toString().trim());
		int month = Utils.convertMonthtoNumber(tvMonth
				.getText().toString());
		int dayofmonth = Integer.valueOf(tvDayofMonth.getText().toString());
		String[] time = tvTime.getText().toString().split(":");
		int hour = Integer.valueOf(time[0]);
		int minutes = Integer.valueOf(time[1]);
		calendar.set(year, month, dayofmonth, hour, minutes);

		Entry entry = new Entry(null,emotionResId,
				etTitle.getText().toString(), etContent.getText().toString(),
				calendar, spCategory.getSelectedItem().toString(), spTags
						.getSelectedItem() == null ? "" : spTags.getSelectedItem().toString(),
				getByteArrayFromImage(pathPicture), null, emoticonName);
		return entry;
	}

	// ======================PICTURE========================//
	public void onCamera() {
		// Both a camera feature and mounted external storage are required; otherwise only a
		// message is shown.
		if (isCamera() && isSDPresent()) {
			try {
				// The name is unique per press, for example "Image1000.jpg" when currentTimeMillis
				// is 1000, and it is kept in pathPicture so onActivityResult can load the same
				// file.
				pathPicture = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "Image" + System.currentTimeMillis() + ".jpg";
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uriSavedImage = Uri.fromFile(new File(pathPicture));
				// With EXTRA_OUTPUT the camera writes the image to this file, so the camera result
				// is read from pathPicture rather than from the returned intent.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
			} catch (Exception e) {
				e.printStackTrace();
				DiaryApplication.isPressed=false;
				T.show(NewActivity.this, getString(R.string.no_camera_sdcard));
			}
		} else {
			T.show(NewActivity.this,
					getString(R.string.no_camera_sdcard));
		}
	}

	/**
	 * Opens a picker over external images; a failure to launch is only printed.
	 */
	public void onGallery() {
		try {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, GALLERY_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera shot leaves no picture attached, because addPicture is reached only
		// on RESULT_OK.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			DiaryApplication.isPressed=false;
			addPicture(pathPicture);
		}
		if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				// If the pick returns no URI, pathPicture keeps whatever value it already had.
				pathPicture = getPath(uri);
			}
			addPicture(pathPicture);
			DiaryApplication.isPressed=false;
		}
		// Every result, including the two handled above, is offered to the billing processor;
		// super runs only when it declines.
		if (!bp.handleActivityResult(requestCode, resultCode, data))
		    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column; it returns null
	 * for a null URI, a null cursor or an empty result.
	 */
	private String getPath(Uri uri) {
		String path = null;
		if (uri == null) {
			return path;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			int index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			path = cursor.getString(index);
		}
		if (cursor != null) {
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}

	/**
	 * The parameter shadows the field; the oversize branch clears the field through
	 * this.pathPicture so that saving stores no picture.
	 */
	private void addPicture(String pathPicture) {
		try {
			File imgFile = new File(pathPicture);
			if (imgFile.exists()) {
				long fileSizeInByte = imgFile.length();
				// Integer division rounds down: 2,097,152 bytes give 2048 KB and pass the strict
				// greater-than test, while 2,100,000 bytes give 2050 KB and are rejected.
				long fileSizeInKB = fileSizeInByte / 1024;
				// images larger than 2 MB are rejected
				if (fileSizeInKB > 2048) {
					Utils.showAlert(NewActivity.this,
							this.getString(R.string.alert_limit_size_image));
					this.pathPicture = null;
					return;
				} else {
					layoutPicture = (LinearLayout) findViewById(R.id.new_layout_image);
					tvLine = (TextView) findViewById(R.id.tv_new_line_picture);
					tvNote = (TextView) findViewById(R.id.tv_new_note_picture);
					tvLine.setBackgroundResource(R.color.silver);
					tvLine.setVisibility(View.VISIBLE);
					tvNote.setVisibility(View.VISIBLE);
					// Decodes a downsampled bitmap and rotates it by the angle
					// ImageUtil.getRotatefromFile reports, so the thumbnail matches the picture's
					// orientation.
					Bitmap myBitmap = ImageLoaderUtil.decodeSampleBitmapFromFile(pathPicture, 280, 220);
					ImageView imageView = new ImageView(this);
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					int mRotateImage = ImageUtil.getRotatefromFile(imgFile);
					Matrix mMatrix = new Matrix();
					mMatrix.postRotate(mRotateImage);
					myBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
							myBitmap.getWidth(), myBitmap.getHeight(), mMatrix,
							true);
					// The thumbnail is a square half the screen width, for example 540 by 540
					// pixels on a 1080-pixel-wide display.
					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
							metrics.widthPixels / 2, metrics.widthPixels / 2);
					layoutparams.setMargins(5, 0, 5, 0);
					imageView.setLayoutParams(layoutparams);
					imageView.setImageBitmap(myBitmap);
					// Tapping the thumbnail removes it through removePicture.
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							removePicture((ImageView) v);
						}
					});
					layoutPicture.addView(imageView);
				}
				// Reached only when the file exists and is within the size limit, because the
				// oversize branch returns first.
				numberPicture++;
			}
		} catch (Exception e) {
			Utils.showAlert(NewActivity.this,
					getString(R.string.dialog_add_spinner_no_data));
		}

	}

	/**
	 * Undoes addPicture: it removes the view, decrements the count and clears the path so that
	 * saving stores no picture, and it hides the separator and note at zero.
	 */
	private void removePicture(ImageView view) {
		layoutPicture.removeView(view);
		numberPicture--;
		pathPicture = null;
		if (numberPicture <= 0) {
			tvLine.setVisibility(View.GONE);
			tvNote.setVisibility(View.GONE);
		}
	}

	// ========================CATEGORY==========================//
	public void addCategory(View view) {
		// Opens an input dialog; a non-blank value is stored under the "category" preference key
		// and then selected in the spinner.
		dialogAddCategory = new CustomDialog(NewActivity.this);
		dialogAddCategory.show();
		dialogAddCategory.setTitle(getString(R.string.dialog_add_cat_title));
		dialogAddCategory.setIconTitle(android.R.drawable.ic_menu_add);
		dialogAddCategory.setVisiInput(true);
		dialogAddCategory.setVisiText(false);
		dialogAddCategory.setTextPositive(getString(R.string.dialog_add));
		dialogAddCategory.setTextNegative(getString(R.string.dialog_cancel));
		dialogAddCategory.onClick(new com.fensarex.diary.util.CustomDialog.DialogOnClick() {
			
			@Override
			public void onPositiveClick() {
				String tagCategory = dialogAddCategory.getInput();
				// Blank or whitespace-only input is ignored, but the dialog is still dismissed
				// below.
				if (!(tagCategory.trim()).equals("")) {
					Utils.writeSharedPreferences(NewActivity.this,
							"category", tagCategory);
					// Rebuilds the adapter from preferences so the new value is present before its
					// position is looked up.
					initCategory();
					ArrayAdapter AdapCategory = (ArrayAdapter) spCategory
							.getAdapter();
					int spinnerPositionTag = AdapCategory
							.getPosition(tagCategory);
					spCategory.setSelection(spinnerPositionTag);
				}
				try{
					if (dialogAddCategory != null && dialogAddCategory.isShowing()){
						dialogAddCategory.dismiss();
					}
					}catch(Exception e){
						e.printStackTrace();
					}
			}
			
			@Override
			public void onNegativeClick() {
		
				try{
					if (dialogAddCategory != null && dialogAddCategory.isShowing()){
						dialogAddCategory.dismiss();
					}
					}catch(Exception e){
						e.printStackTrace();
					}
			}
		});
	}

	// ========================TAGS==========================
	public void addTags(View view) {
		// Same flow as addCategory, but the value is stored under the "tags" preference key and
		// the tag spinner is rebuilt.
		final CustomDialog dialogAddTag = new CustomDialog(NewActivity.this);
		dialogAddTag.show();
		dialogAddTag.setTitle(getString(R.string.dialog_add_tag_title));
		dialogAddTag.setIconTitle(android.R.drawable.ic_menu_add);
		dialogAddTag.setVisiInput(true);
		dialogAddTag.setVisiText(false);
		dialogAddTag.setTextPositive(getString(R.string.dialog_add));
		dialogAddTag.setTextNegative(getString(R.string.dialog_cancel));
		dialogAddTag.onClick(new com.fensarex.diary.util.CustomDialog.DialogOnClick() {
			
			@Override
			public void onPositiveClick() {
				String tagAdd = dialogAddTag.getInput();
				if (!(tagAdd.trim()).equals("")) {
					Utils.writeSharedPreferences(NewActivity.this,"tags", tagAdd);
					initTags();
					ArrayAdapter AdapTag = (ArrayAdapter) spTags
							.getAdapter();
					int spinnerPositionTag = AdapTag
							.getPosition(tagAdd);
					spTags.setSelection(spinnerPositionTag);
				}
				try{
					if (dialogAddTag != null && dialogAddTag.isShowing()){
						dialogAddTag.dismiss();
					}
					}catch(Exception e){
						e.printStackTrace();
					}
			}
			
			@Override
			public void onNegativeClick() {
				try{
					if (dialogAddTag != null && dialogAddTag.isShowing()){
						dialogAddTag.dismiss();
					}
					}catch(Exception e){
						e.printStackTrace();
					}
		
			}
		});
	}

	// ========================INIT==========================//
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void initCategory() {
		// Each call builds a fresh adapter from the stored "category" list, so the spinner
		// reflects the latest preferences.
		spCategory = (Spinner) findViewById(R.id.new_sp_category);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item,
				Utils.readSharedPreferences("category", this)) {
			// Rows are inflated by the adapter after the screen's overrideFonts has already run,
			// so each row gets fonts applied here.
			public android.view.View getView(int position,
					android.view.View convertView,
					android.view.ViewGroup parent) {
				android.view.View v = super.getView(position, convertView,
						parent);
				Utils.overrideFonts(v);
				return v;
			};

			public android.view.View getDropDownView(int position,
					android.view.View convertView,
					android.view.ViewGroup parent) {
				android.view.View v = super.getDropDownView(position,
						convertView, parent);
				Utils.overrideFonts(v);
				return v;
			};
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(adapter);
		spCategory.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reads the stored list fresh on each touch; on ACTION_UP with an empty list it
				// shows an alert and returns true, consuming the touch so the spinner does not
				// open, and otherwise returns false so the spinner behaves normally.
				String[] list = Utils.readSharedPreferences("category",NewActivity.this);
				if (list.length <= 0 && event.getAction() == MotionEvent.ACTION_UP) {
					spCategory.clearAnimation();
					dialogAlert = new CustomDialog(NewActivity.this);
					dialogAlert.show();
					dialogAlert.setVisiPositive(false);
					dialogAlert.setTextNegative(getString(R.string.dialog_close));
					dialogAlert.setText(getString(R.string.dialog_add_spinner_no_data));
					dialogAlert.setVisiTitle(false);
					dialogAlert.onClick(new com.fensarex.diary.util.CustomDialog.DialogOnClick() {
									
					@Override
					public void onPositiveClick() {}
					@Override
					public void onNegativeClick() {
					try{
						if (dialogAlert != null&& dialogAlert.isShowing()){
							dialogAlert.dismiss();
						}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					});
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void initTags() {
		// Mirrors initCategory for the stored "tags" list.
		spTags = (Spinner) findViewById(R.id.new_sp_tags);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item,
				Utils.readSharedPreferences("tags", this)) {
			public android.view.View getView(int position,
					android.view.View convertView,
					android.view.ViewGroup parent) {
				android.view.View v = super.getView(position, convertView,
						parent);
				Utils.overrideFonts(v);
				return v;
			};

			public android.view.View getDropDownView(int position,
					android.view.View convertView,
					android.view.ViewGroup parent) {
				android.view.View v = super.getDropDownView(position,
						convertView, parent);
				Utils.overrideFonts(v);
				// Only dropdown row 0 is relabelled; the collapsed spinner and getEntry still use
				// the stored item string at that position.
				if (position == 0)
					((TextView) v).setText(getString(R.string.cat_tags_empty));
				return v;
			};

		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spTags.setAdapter(adapter);
		spTags.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String[] list = Utils.readSharedPreferences("tags",NewActivity.this);
				if (list.length <= 0&& event.getAction() == MotionEvent.ACTION_UP) {
					spTags.clearAnimation();
					dialogAlert = new CustomDialog(NewActivity.this);
					dialogAlert.show();
					dialogAlert.setVisiPositive(false);
					dialogAlert.setTextNegative(getString(R.string.dialog_close));
					dialogAlert.setText(getString(R.string.dialog_add_spinner_no_data));
					dialogAlert.setVisiTitle(false);
					dialogAlert.onClick(new com.fensarex.diary.util.CustomDialog.DialogOnClick() {
					@Override
					public void onPositiveClick() {}
					@Override
					public void onNegativeClick() {
					try{
					if (dialogAlert != null && dialogAlert.isShowing()){
						dialogAlert.dismiss();
					}
					}catch(Exception e){
						e.printStackTrace();
					}
					}
					});
					return true;
				} else
					return false;
			}
		});
	}

	/**
	 * Opening filePath first means a null or missing path throws, and the catch returns null.
	 * Otherwise the picture is decoded downsampled, rotated like the thumbnail and compressed to
	 * JPEG at quality 80.
	 */
	public byte[] getByteArrayFromImage(String filePath) {

		byte[] bytes = null;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap myBitmap = ImageLoaderUtil.decodeSampleBitmapFromFile(pathPicture, 280, 220);
			int mRotateImage = ImageUtil.getRotatefromFile(file);
			Matrix mMatrix = new Matrix();
			mMatrix.postRotate(mRotateImage);
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
					myBitmap.getWidth(), myBitmap.getHeight(), mMatrix, true);
			bytes = ImageUtil.compressImage(myBitmap, Bitmap.CompressFormat.JPEG, 80) .toByteArray();
			fis.close();
		} catch (Exception e) {
			return null;
		} finally {
			// The stream is closed in finally as well, so it is released on the exception path
			// too.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return bytes;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	/**
	 * The counter shows the combined length of both fields, for example 5 title characters plus 12
	 * content characters gives 17. Any change sets isChange, even one that restores the original
	 * text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		tvCountSymbol.setText(getString(R.string.new_symbols)+ (etTitle.getText().length() + etContent.getText().length()));
		isChange = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and hands the root view id to LayoutUtil.clearActivity.
		LayoutUtil.clearActivity(this, R.id.activity);
	}

	@Override
	public void onClick(View v) {
		// The third CustomDialog argument picks date mode (true) or time mode (false).
		switch (v.getId()) {
		case R.id.layout_date:
		
			datetimePicker = new CustomDialog(this, calendar, true);
			datetimePicker.show();
			datetimePicker.onClick(new com.fensarex.diary.util.CustomDialog.DialogOnClick() {
						
			@Override
			public void onPositiveClick() {
				// Only the date texts are refreshed; tvTime keeps its value, so the time of day
				// the entry is saved with is unchanged.
				calendar=datetimePicker.getCalendar();
				EntryCalendar ec = Utils.splitCalendar(calendar);
				tvDayofMonth.setText(ec.getDayOfMonth());
				tvDayofWeek.setText(ec.getDayOfWeek());
				tvMonth.setText(ec.getMonth());
				tvYear.setText(" " + ec.getYear());
				try{
				if (datetimePicker != null && datetimePicker.isShowing()){
					datetimePicker.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
						
			@Override
			public void onNegativeClick() {
				try{
				if (datetimePicker != null && datetimePicker.isShowing()){
					datetimePicker.dismiss();
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
					});
			break;
		case R.id.layout_time:
			datetimePicker = new CustomDialog(this, calendar, false);
			datetimePicker.show();
			// Seeds the picker with the displayed time, for example "14:05" gives hour 14 and
			// minute 5.
			datetimePicker.setTime(Integer.valueOf(tvTime.getText().toString().split(":")[0]),		Integer.valueOf(tvTime.getText().toString().split(":")[1]));
			datetimePicker.onClick(new com.fensarex.diary.util.CustomDialog.DialogOnClick() {
						
				@Override
				public void onPositiveClick() {
					// The picker's string must keep the "hour:minute" form, since both this method
					// and getEntry split tvTime on ":".
					tvTime.setText(datetimePicker.getTime());
					try{
					if (datetimePicker != null && datetimePicker.isShowing()){
						datetimePicker.dismiss();
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
						
				@Override
				public void onNegativeClick() {
					try{
						if (datetimePicker != null && datetimePicker.isShowing()){
							datetimePicker.dismiss();
						}
						}catch(Exception e){
							e.printStackTrace();
						}
				}
			});
			break;
		}
	}
	/**
	 * Copies the DAO's emoticon entities into a new list for the emotion dialog.
	 */
	private ArrayList<EmoticonEntry> getEmoticon(){
		  ArrayList<EmoticonEntry >arrayList=new ArrayList<EmoticonEntry>();
		  ArrayList<EmoticonEntry > arr= DiaryApplication.getEmoticonDao().readAllEntity(DiaryApplication.getDbEmoticon());
		 for (int i=0;i<arr.size();i++){
			 arrayList.add(arr.get(i));
		 }
		 return arrayList;
		
	}
	/**
	 * Reports whether the device declares a camera feature.
	 */
	private boolean isCamera() {
		boolean isFlagPresent;
		isFlagPresent = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		return isFlagPresent;
	}

	/**
	 * True only when external storage is mounted, which the camera output file requires.
	 */
	private boolean isSDPresent() {
		boolean isSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return isSDCard;
	}

}

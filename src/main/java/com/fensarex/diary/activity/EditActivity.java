/*
 * Lets the user edit one stored diary entry, chosen by the "entry_id" extra, and write it back
 * through the entry DAO. initViews fills the date labels, title, content, emoticon, optional
 * single picture and the category and tag spinners from the stored entry. setFooter then attaches
 * the text watchers, so only later typing sets the unsaved-change flag. Picture state is held in
 * three fields: arrayPic for the stored bytes, pathPicture for a newly taken or picked file, and
 * numberPicture for the thumbnails shown, with at most one allowed. On save, getEntry rebuilds an
 * Entry from the on-screen labels and those fields.
 */
package com.fensarex.diary.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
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

@SuppressLint("NewApi")
public class EditActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	/**
	 * Read from the launching intent's extras and kept unchanged, so the save updates the same
	 * stored entry.
	 */
	private Long entryID;
	private ImageView imbEmotion;
	private TextView tvDayofMonth, tvDayofWeek, tvMonth, tvYear, tvTime, tvLine,
			tvNote,tvCountSymbol;
	private EditText etTitle, etContent;
	private Spinner spCategory, spTags;
	/**
	 * Request codes that onActivityResult matches to tell camera results from gallery results.
	 */
	private final int CAMERA_REQUEST = 56, GALLERY_REQUEST = 58;
	/**
	 * Image bytes of the stored entry; non-null only while the original picture is still shown,
	 * and getEntry prefers it over pathPicture.
	 */
	byte[] arrayPic;
	CustomDialog dialogAlert, datetimePicker;
	/**
	 * pathPicture names the file of a newly added picture and must survive until onActivityResult
	 * in the camera case; emoticonName is the image URI shown on the emoticon button, with empty
	 * meaning the default asset.
	 */
	private String pathPicture = null,emoticonName = "";
	private LinearLayout layoutPicture, layout_date, layout_time,llEdit;
	/**
	 * Holds the date last chosen in the date picker and seeds both pickers; getEntry does not read
	 * it and rebuilds the date from the labels instead.
	 */
	private Calendar calendar;
	/**
	 * Count of picture thumbnails currently shown; the camera and gallery menu actions refuse to
	 * add another once it reaches 1.
	 */
	private int numberPicture = 0;
	/**
	 * Set by any text edit after the watchers are attached; the back action asks for confirmation
	 * only when it is true.
	 */
	private Boolean isChange = false;
	private ScrollView scrollView;
	private int emotionResId = 0;
	/**
	 * Emoticon entries for the chooser dialog; the field stays null until billing initialization
	 * fills it.
	 */
	private ArrayList<EmoticonEntry> list = null;
	private BillingProcessor bp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutUtil.extraGetLayout(R.array.activity_new));
		Utils.overrideFonts(findViewById(R.id.activity));
		// initViews must run before setFooter, which reads etTitle and etContent to show the
		// starting character count.
		initViews();
		setActionBar();
		setFooter();
		// Of the billing callbacks only initialization does anything here; purchase, restore and
		// error callbacks are empty.
		bp = new BillingProcessor(this, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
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
				// The emoticon list loads only once billing is ready, so a chooser opened earlier
				// receives a null list.
				list = getEmoticon();
			}

		});
	}

	private void setActionBar() {
		ActionBarLayout topBar = getTopBar();
		topBar.getTevTitle().setText(getString(R.string.edit_entry));
		topBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_camera);
		topBar.getImvMenu2().setBackgroundResource(R.mipmap.ic_action_picture);
		topBar.getRelMenu3().setVisibility(View.GONE);

		topBar.setOnClick(new ActionBarLayout.ActionBarOnClick() {

			@Override
			public void onMenu3Click() {
			}

			@Override
			public void onMenu2Click() {
				// Both picture actions share this guard: one picture per entry, so a shown
				// thumbnail blocks adding another until it is tapped away.
				if (numberPicture >= 1) {
					Utils.showAlert(EditActivity.this,
							getString(R.string.toast_add_image_limit));
				} else {
					DiaryApplication.isPressed = true;
					onGallery();
				}
			}

			@Override
			public void onMenu1Click() {
				if (numberPicture >= 1) {
					Utils.showAlert(EditActivity.this,
							getString(R.string.toast_add_image_limit));
				} else {
					DiaryApplication.isPressed = true;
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
				// A spinner whose adapter has no items has no child views, so a zero count here
				// means no category exists, and the save is refused with an alert.
				if (spCategory.getChildCount() == 0) {
					dialogAlert = new CustomDialog(EditActivity.this);
					dialogAlert.show();
					dialogAlert.setVisiPositive(false);
					dialogAlert.setTextNegative(getString(R.string.dialog_close));
					dialogAlert.setText(getString(R.string.dialog_alert_cat_not_empty));
					dialogAlert.setVisiTitle(false);
					dialogAlert.onClick(new CustomDialog.DialogOnClick() {

						@Override
						public void onPositiveClick() {

						}

						@Override
						public void onNegativeClick() {
							if (dialogAlert != null
									&& dialogAlert.isShowing()) {
								dialogAlert.dismiss();
							}
						}
					});
				} else {
					// getEntry re-reads every field from the screen, so this update replaces the
					// stored title, content, date, category, tag, picture and emoticon together;
					// isUpdated is then raised before closing.
					DiaryApplication.getEntryDao().update(getEntry());
					Utils.showAlert(EditActivity.this, getString(R.string.new_save_suc));
					DiaryApplication.isUpdated = true;
					finish();
				}
			}

			@Override
			public void onLeftClick() {
				// Only text edits set isChange, so changing just the date, time, spinners, picture
				// or emoticon closes the screen without asking.
				if (isChange) {
					final CustomDialog dialogConfim = new CustomDialog(
							EditActivity.this);
					dialogConfim.show();
					dialogConfim.setTitle(getString(R.string.dialog_entry_not_save_title));
					dialogConfim.setText(getString(R.string.dialog_entry_not_save_text));
					dialogConfim.setTextNegative(getString(R.string.dialog_no));
					dialogConfim.setTextPositive(getString(R.string.dialog_yes));
					dialogConfim.onClick(new CustomDialog.DialogOnClick() {

						@Override
						public void onPositiveClick() {

							if (dialogConfim != null
									&& dialogConfim.isShowing()) {
								dialogConfim.dismiss();
							}
							// Answering yes discards the edits by closing without saving.
							finish();
						}

						@Override
						public void onNegativeClick() {
							if (dialogConfim != null
									&& dialogConfim.isShowing()) {
								dialogConfim.dismiss();
							}
						}
					});
				} else {
					finish();
				}
			}

		});
		// The counter sums the title and content lengths; a 5-character title and 120-character
		// content show the label followed by 125.
		tvCountSymbol = (TextView) findViewById(R.id.tev_footer1);
		tvCountSymbol.setText(getString(R.string.new_symbols)
				+ (etTitle.getText().length() + etContent.getText().length()));
		// Watchers are added only after initViews has loaded the stored text, so loading does not
		// count as a change; tvCountSymbol must already be set because onTextChanged writes to it.
		etTitle.addTextChangedListener(this);
		etContent.addTextChangedListener(this);
	}

	private void initViews() {
		// The stub is replaced by the layout chosen through LayoutUtil; the ids looked up below
		// belong to that inflated layout, so inflation must come first.
		final ViewStub vsSubEntry = (ViewStub) findViewById(R.id.vis_subentry);
		vsSubEntry.setLayoutResource(LayoutUtil
				.extraGetLayout(R.array.layout_subentry));
		vsSubEntry.inflate();
		
		layout_date = (LinearLayout) findViewById(R.id.layout_date);
		layout_date.setOnClickListener(this);
		layout_time = (LinearLayout) findViewById(R.id.layout_time);
		layout_time.setOnClickListener(this);
		
		Utils.overrideFonts(findViewById(R.id.layout_subentry));
		Bundle bundle = getIntent().getExtras();
		// Bundle.getLong returns 0 when the key is absent.
		entryID = bundle.getLong("entry_id");
		imbEmotion = (ImageView) findViewById(R.id.imb_entry_emotion);
		tvDayofMonth = (TextView) findViewById(R.id.tev_entry_dayOfMonth);
		tvDayofWeek = (TextView) findViewById(R.id.tev_entry_dayofWeek);
		tvMonth = (TextView) findViewById(R.id.tev_entry_month);
		tvYear = (TextView) findViewById(R.id.tev_entry_year);
		tvTime = (TextView) findViewById(R.id.tev_entry_time);
		etTitle = (EditText) findViewById(R.id.et_new_title);
		etContent = (EditText) findViewById(R.id.et_new_entry);
		llEdit = (LinearLayout) findViewById(R.id.ll_edit);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity);
		TextView view1 = (TextView) findViewById(R.id.tv_edit);
		setTheme(rl);
		Entry entry = readEntry(entryID);
		EntryCalendar ec = null;
		// With no stored entry the activity closes at once and skips the rest of the setup.
		if (entry != null) { // check if got an entry or not
			this.calendar = entry.getCalendar();
			ec = Utils.splitCalendar(calendar);
		} else {
			finish();
			return;
		}
		emoticonName = entry.getEmoticonPosition();
		// An empty emoticon name shows the default asset; any other value is handed to ImageLoader
		// as the image URI itself.
		if (emoticonName.equals("")) {
			ImageLoader.getInstance().displayImage("assets://Emoticon/Default/Default_0.png",imbEmotion,DiaryApplication.getImageOption(),null);
		} else ImageLoader.getInstance().displayImage(emoticonName,imbEmotion,DiaryApplication.getImageOption(),null);
		
		imbEmotion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chooser gets the current list and billing processor; its result is a URI
				// that replaces emoticonName and is displayed right away.
				EmotionDialog dialog = new EmotionDialog(EditActivity.this,R.style.ProgressHUD,list,bp);
				dialog.show();
				dialog.setDialogResult(new EmotionDialog.DialogResult() {
					
					@Override
					public void finish(String result) {
						emoticonName = result;
						ImageLoader.getInstance().displayImage(emoticonName,imbEmotion,DiaryApplication.getImageOption(),null);
					}
				});
			}
		});
		
		tvDayofMonth.setText(ec.getDayOfMonth());
		tvDayofWeek.setText(ec.getDayOfWeek());
		tvMonth.setText(ec.getMonth());
		// The leading space is only display spacing; getEntry trims it off before parsing the
		// year.
		tvYear.setText(" " + ec.getYear());
		tvTime.setText(ec.getTime());
		if (!entry.getTitle().equals(""))
			etTitle.setText(entry.getTitle());
		if (!entry.getContent().equals(""))
			etContent.setText(entry.getContent());

		// Stored bytes mean the entry already has a picture: it is decoded down toward 280 by 220
		// for display, and the bytes are kept in arrayPic so saving reuses them without
		// re-encoding.
		if (entry.getImageByteArray() == null) {
			numberPicture = 0;
		} else {
			numberPicture = 1;
			Bitmap bitmap = ImageLoaderUtil.decodeSampleBitmapFromByteArray(
					entry.getImageByteArray(), 0, entry.getImageByteArray().length, 280, 220);

			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			ImageView imageView = new ImageView(this);
			// Each thumbnail is a square one third of the screen width; on a 1080-pixel-wide
			// screen that is 360 by 360 pixels.
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					metrics.widthPixels / 3, metrics.widthPixels / 3);
			layoutparams.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(layoutparams);
			imageView.setImageBitmap(bitmap);
			// Tapping a thumbnail removes it, which is the only way to free the single picture
			// slot.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removePicture((ImageView) v);
				}
			});
			tvLine = (TextView) findViewById(R.id.tv_new_line_picture);
			tvNote = (TextView) findViewById(R.id.tv_new_note_picture);
			tvLine.setBackgroundResource(R.color.silver);
			tvNote.setVisibility(View.VISIBLE);
			layoutPicture = (LinearLayout) findViewById(R.id.new_layout_image);
			layoutPicture.addView(imageView);
			arrayPic = entry.getImageByteArray();

		}
		// Both spinners are rebuilt from shared preferences first; the stored category and tag are
		// then selected by matching their text against the adapter items.
		initCategory();
		initTags();
		ArrayAdapter AdapCategory = (ArrayAdapter) spCategory.getAdapter();
		int spinnerPosition = AdapCategory.getPosition(entry.getCategory());
		spCategory.setSelection(spinnerPosition);
		ArrayAdapter AdapTag = (ArrayAdapter) spTags.getAdapter();
		// A null stored tag is matched as the empty string.
		if(entry.getTag() == null){
			int spinnerPositionTag = AdapTag.getPosition("");
			spTags.setSelection(spinnerPositionTag);
		}else{
			int spinnerPositionTag = AdapTag.getPosition(entry.getTag());
			spTags.setSelection(spinnerPositionTag);
		}
	}

	/**
	 * Builds the Entry to save from the screen labels rather than from the calendar field: the
	 * year, month name, day and an "HH:MM" time string are parsed back into numbers.
	 */
	private Entry getEntry() {
		Entry entry;
		// getInstance starts at the current moment and set replaces only year through minute, so
		// seconds and milliseconds come from the moment of saving.
		Calendar calendar = Calendar.getInstance();
		int year = Integer.valueOf(tvYear.getText().toString().trim());
		int month = Utils.convertMonthtoNumber(tvMonth.getText().toString());
		int dayofmonth = Integer.valueOf(tvDayofMonth.getText().toString());
		// For a label "14:05" the split gives hour 14 and minutes 5; the label needs a colon, or
		// indexing time[1] fails.
		String[] time = tvTime.getText().toString().split(":");
		int hour = Integer.valueOf(time[0]);
		int minutes = Integer.valueOf(time[1]);
		calendar.set(year, month, dayofmonth, hour, minutes);
		// Stored bytes win; otherwise the new file at pathPicture is encoded, and with no picture
		// at all the conversion throws inside its try block and yields null, so the entry is saved
		// without an image.
		if (arrayPic != null) {
			entry = new Entry(entryID, emotionResId, etTitle.getText()
					.toString(), etContent.getText().toString(), calendar, spCategory
					.getSelectedItem().toString(), spTags.getSelectedItem() == null ? "" : spTags.getSelectedItem()
					.toString(), arrayPic, null,emoticonName);
		} else {
			entry = new Entry(entryID, emotionResId, etTitle.getText()
					.toString(), etContent.getText().toString(), calendar, spCategory
					.getSelectedItem().toString(), spTags.getSelectedItem() == null ? "" : spTags.getSelectedItem()
					.toString(), getByteArrayFromImage(pathPicture), null,emoticonName);
		}
		return entry;
	}

	/**
	 * The camera writes its output to a timestamped file on external storage named through
	 * EXTRA_OUTPUT, and onActivityResult reads the same pathPicture field back, so the field must
	 * not change between the two calls.
	 */
	public void onCamera() {
		try {
			pathPicture = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "Image"
					+ System.currentTimeMillis() + ".jpg";
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uriSavedImage = Uri.fromFile(new File(pathPicture));
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			DiaryApplication.isPressed = false;
			T.show(EditActivity.this, getString(R.string.no_camera_sdcard));
		} catch (Exception e) {
			Log.i("Error", "" + e);
			DiaryApplication.isPressed = false;
			T.show(EditActivity.this, getString(R.string.no_camera_sdcard));
		}
	}

	public void onGallery() {
		try {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, GALLERY_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result carries no data; the picture is read from the path prepared in
		// onCamera.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			addPicture(pathPicture);
			DiaryApplication.isPressed = false;
		}
		if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
			// The gallery result gives a content URI, which getPath turns into a file path before
			// it is loaded like a camera picture.
			Uri uri = data.getData();
			pathPicture = getPath(uri);
			addPicture(pathPicture);
			DiaryApplication.isPressed = false;
		}
		// Every result, including the camera and gallery ones handled above, is offered to the
		// billing processor; only when it returns false does the default handling run.
		if(!bp.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves a content URI to a file path through the media DATA column; it returns null for a
	 * null URI, a null cursor or an empty cursor, and closes any cursor the query returned.
	 */
	private String getPath(Uri uri) {
		String picturePath = null;
		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null, null,
					null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					picturePath = cursor.getString(column_index);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return picturePath;
	}

	private void addPicture(String pathPicture) {
		try {
			File imgFile = new File(pathPicture);
			// A path to a missing file returns quietly without a thumbnail; a null path throws
			// inside the try and reaches the alert below.
			if (imgFile.exists()) {
				// Size is checked in whole kilobytes by integer division, so up to 2048 KB passes:
				// 2,098,175 bytes gives 2048 and is accepted, while 3,000,000 bytes gives 2929 and
				// is rejected with pathPicture cleared.
				if (imgFile.length() / 1024 > 2048) {
					Utils.showAlert(EditActivity.this, getString(R.string.alert_limit_size_image));
					this.pathPicture = null;
					return;
				}
				layoutPicture = (LinearLayout) findViewById(R.id.new_layout_image);
				tvLine = (TextView) findViewById(R.id.tv_new_line_picture);
				tvNote = (TextView) findViewById(R.id.tv_new_note_picture);
				tvLine.setBackgroundResource(R.color.silver);
				tvLine.setVisibility(View.VISIBLE);
				tvNote.setVisibility(View.VISIBLE);
				// The preview is decoded sampled toward 280 by 220 and rotated by the angle
				// ImageUtil reads from the file, the same steps getByteArrayFromImage applies at
				// save time, so the thumbnail matches the stored image's orientation.
				Bitmap myBitmap = ImageLoaderUtil.decodeSampleBitmapFromFile(
						pathPicture, 280, 220);
				ImageView imageView = new ImageView(this);
				DisplayMetrics metrics = this.getResources().getDisplayMetrics();

				int mRotateImage = ImageUtil.getRotatefromFile(imgFile);
				Matrix mMatrix = new Matrix();
				mMatrix.postRotate(mRotateImage);
				myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap
						.getWidth(), myBitmap.getHeight(), mMatrix, true);
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						metrics.widthPixels / 3, metrics.widthPixels / 3);
				layoutparams.setMargins(5, 0, 5, 0);
				imageView.setLayoutParams(layoutparams);
				imageView.setImageBitmap(myBitmap);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removePicture((ImageView) v);
					}
				});

				layoutPicture.addView(imageView);
				// No bytes are read here; pathPicture keeps the file, and getByteArrayFromImage
				// encodes it when the entry is saved.
				numberPicture++;
			}
		} catch (Exception e) {
			Utils.showAlert(EditActivity.this, 
					getString(R.string.dialog_add_spinner_no_data));
		}

	}

	/**
	 * Clears both picture sources along with the thumbnail, so a save after removal stores no
	 * image unless a new one is added.
	 */
	private void removePicture(ImageView view) {
		arrayPic = null;
		layoutPicture.removeView(view);
		numberPicture--;
		pathPicture = null;
		// The separator and note hide once the count drops to zero.
		if (numberPicture <= 0) {
			tvLine.setVisibility(View.GONE);
			tvNote.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a category typed into the dialog: non-blank input is written to the "category"
	 * preferences, the spinner is rebuilt from them and the new value selected; blank input just
	 * closes the dialog.
	 */
	public void addCategory(View view) {
		final CustomDialog dialogAddCategory = new CustomDialog(this);
		dialogAddCategory.show();
		dialogAddCategory.setTitle(getString(R.string.dialog_add_cat_title));
		dialogAddCategory.setIconTitle(android.R.drawable.ic_menu_add);
		dialogAddCategory.setVisiInput(true);
		dialogAddCategory.setVisiText(false);
		dialogAddCategory.setTextPositive(getString(R.string.dialog_add));
		dialogAddCategory.setTextNegative(getString(R.string.dialog_cancel));
		dialogAddCategory.onClick(new CustomDialog.DialogOnClick() {

			@Override
			public void onPositiveClick() {
				String tagCategory = dialogAddCategory.getInput();
				if (!tagCategory.trim().equals("")) {
					Utils.writeSharedPreferences(EditActivity.this, "category", tagCategory);
					initCategory();
					ArrayAdapter AdapCategory = (ArrayAdapter) spCategory
							.getAdapter();
					int spinnerPositionTag = AdapCategory
							.getPosition(tagCategory);
					spCategory.setSelection(spinnerPositionTag);
				}
				if (dialogAddCategory != null & dialogAddCategory.isShowing()) {
					dialogAddCategory.dismiss();
				}
			}

			@Override
			public void onNegativeClick() {
				if (dialogAddCategory != null && dialogAddCategory.isShowing()) {
					dialogAddCategory.dismiss();
				}
			}
		});
	}

	/**
	 * Same flow as addCategory, using the "tags" preferences and the tag spinner.
	 */
	public void addTags(View view) {
		final CustomDialog dialogAddTag = new CustomDialog(this);
		dialogAddTag.show();
		dialogAddTag.setTitle(getString(R.string.dialog_add_tag_title));
		dialogAddTag.setIconTitle(android.R.drawable.ic_menu_add);
		dialogAddTag.setVisiInput(true);
		dialogAddTag.setVisiText(false);
		dialogAddTag.setTextPositive(getString(R.string.dialog_add));
		dialogAddTag.setTextNegative(getString(R.string.dialog_cancel));
		dialogAddTag.onClick(new CustomDialog.DialogOnClick() {

			@Override
			public void onPositiveClick() {
				String tagAdd = dialogAddTag.getInput();
				if (!tagAdd.trim().equals("")) {
					Utils.writeSharedPreferences(EditActivity.this, "tags", tagAdd);
					initTags();
					ArrayAdapter AdapTag = (ArrayAdapter) spTags.getAdapter();
					int spinnerPositionTag = AdapTag.getPosition(tagAdd);
					spTags.setSelection(spinnerPositionTag);
				}
				if (dialogAddTag != null && dialogAddTag.isShowing()) {
					dialogAddTag.dismiss();
				}
			}

			@Override
			public void onNegativeClick() {
				if (dialogAddTag != null && dialogAddTag.isShowing()) {
					dialogAddTag.dismiss();
				}
			}
		});

	}

	/**
	 * Writes the value as both key and value into the named preference file, so adding the same
	 * value twice stores it once; commit writes synchronously.
	 */
	public void writeSharedPreferences(String nameShare, String value) {
		SharedPreferences preferences = getSharedPreferences(nameShare, MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(value, value);
		edit.commit();
	}

	/**
	 * Recreates the category adapter from the "category" preferences on every call, with the app
	 * fonts applied to both the closed view and the drop-down rows.
	 */
	public void initCategory() {
		spCategory = (Spinner) findViewById(R.id.new_sp_category);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item,
				Utils.readSharedPreferences("category",this)) {
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				Utils.overrideFonts(v);
				return v;
			}

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				Utils.overrideFonts(v);
				return v;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(adapter);
		spCategory.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With entries present, or for any event other than finger-up, returning false
				// lets the spinner open normally; with no entries, finger-up is consumed and an
				// alert is shown instead.
				if (Utils.readSharedPreferences("category",EditActivity.this).length > 0
						|| !(event.getAction() == MotionEvent.ACTION_UP)) {
					return false;
				} else {
					spCategory.clearAnimation();
					dialogAlert = new CustomDialog(EditActivity.this);
					dialogAlert.show();
					dialogAlert.setVisiPositive(false);
					dialogAlert.setTextNegative(getString(R.string.dialog_close));
					dialogAlert.setText(getString(R.string.dialog_add_spinner_no_data));
					dialogAlert.setVisiTitle(false);
					dialogAlert.onClick(new CustomDialog.DialogOnClick() {

						@Override
						public void onPositiveClick() {

						}

						@Override
						public void onNegativeClick() {
							if (dialogAlert != null && dialogAlert.isShowing()) {
								dialogAlert.dismiss();
							}
						}
					});
				}
				return true;
			}
		});
	}

	public void initTags() {
		spTags = (Spinner) findViewById(R.id.new_sp_tags);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item,
				Utils.readSharedPreferences("tags",this)) {
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				Utils.overrideFonts(v);
				return v;
			}

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				Utils.overrideFonts(v);
				// The first drop-down row is relabelled with the empty-tag string, while the
				// closed spinner still shows the adapter's own text for that item.
				if (position == 0) {
					((TextView) v)
							.setText(getString(R.string.cat_tags_empty));
				}
				return v;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTags.setAdapter(adapter);
		spTags.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (Utils.readSharedPreferences("tags",EditActivity.this).length > 0
						|| !(event.getAction() == MotionEvent.ACTION_UP)) {
					return false;
				} else {
					spTags.clearAnimation();
					dialogAlert = new CustomDialog(EditActivity.this);
					dialogAlert.show();
					dialogAlert.setVisiPositive(false);
					dialogAlert.setTextNegative(getString(R.string.dialog_close));
					dialogAlert.setText(getString(R.string.dialog_add_spinner_no_data));
					dialogAlert.setVisiTitle(false);
					dialogAlert.onClick(new CustomDialog.DialogOnClick() {

						@Override
						public void onPositiveClick() {

						}

						@Override
						public void onNegativeClick() {
							if (dialogAlert != null && dialogAlert.isShowing()) {
								dialogAlert.dismiss();
							}
						}
					});
				}
				return true;
			}
		});
	}

	/**
	 * Produces the bytes stored for a newly added picture: decoded sampled toward 280 by 220,
	 * rotated by the angle ImageUtil reads from the file, then compressed as JPEG at quality 80.
	 * Any exception, such as from a null or unreadable path, returns null.
	 */
	public byte[] getByteArrayFromImage(String filePath) {
		byte[] image;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Bitmap myBitmap = ImageLoaderUtil.decodeSampleBitmapFromFile(pathPicture, 280, 220);
			int mRotateImage = ImageUtil.getRotatefromFile(file);
			Matrix mMatrix = new Matrix();
			mMatrix.postRotate(mRotateImage);
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), mMatrix, true);
			image = ImageUtil.compressImage(myBitmap, Bitmap.CompressFormat.JPEG, 80).toByteArray();
			fis.close();
		} catch (Exception e) {
			image = null;
		} finally {
			// This second close releases the stream on the paths where an exception skipped the
			// first one.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return image;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Runs on every change to either text field: refreshes the combined count and marks the entry
	 * as changed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		tvCountSymbol.setText(getString(R.string.new_symbols)
                +(etTitle.getText().length() + etContent.getText().length()));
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
		LayoutUtil.clearActivity(this, R.id.activity);
	}

	@Override
	public void onClick(View v) {
		// Both rows open the same CustomDialog, in date mode or time mode as the boolean selects.
		switch (v.getId()) {
		case R.id.layout_date:
			datetimePicker = new CustomDialog(this,calendar,true);
			datetimePicker.show();
			datetimePicker.onClick(new CustomDialog.DialogOnClick() {
				
				@Override
				public void onPositiveClick() {
					// Confirming a date updates the calendar field and the four date labels; the
					// time label keeps its own value.
					calendar = datetimePicker.getCalendar();
					EntryCalendar ec = Utils.splitCalendar(calendar);
					tvDayofMonth.setText(ec.getDayOfMonth());
					tvDayofWeek.setText(ec.getDayOfWeek());
					tvMonth.setText(ec.getMonth());
					tvYear.setText(" " + ec.getYear());
					if (datetimePicker != null && datetimePicker.isShowing()) {
						datetimePicker.dismiss();
					}
				}
				
				@Override
				public void onNegativeClick() {
					if (datetimePicker != null && datetimePicker.isShowing()) {
						datetimePicker.dismiss();
					}
				}
			});
			break;
		case R.id.layout_time:
			datetimePicker = new CustomDialog(this,calendar,false);
			datetimePicker.show();
			// Seeds the time picker from the "HH:MM" label, so "09:30" gives 9 and 30.
			datetimePicker.setTime(Integer.valueOf(tvTime.getText().toString().split(":")[0]), Integer.valueOf(tvTime.getText().toString().split(":")[1]));
			datetimePicker.onClick(new CustomDialog.DialogOnClick() {
				
				@Override
				public void onPositiveClick() {
					// Only the label changes here; getEntry parses it back when saving.
					tvTime.setText(datetimePicker.getTime());
					if (datetimePicker != null && datetimePicker.isShowing()) {
						datetimePicker.dismiss();
					}
				}
				
				@Override
				public void onNegativeClick() {
					if (datetimePicker != null && datetimePicker.isShowing()) {
						datetimePicker.dismiss();
					}
				}
			});
			break;
		}
	}
	
	/**
	 * Copies every emoticon row read through the DAO into a new list, which becomes the chooser
	 * dialog's list.
	 */
	private ArrayList<EmoticonEntry> getEmoticon() {
		ArrayList<EmoticonEntry> arrayList = new ArrayList<EmoticonEntry>();
		ArrayList<EmoticonEntry> arr = DiaryApplication.getEmoticonDao()
				.readAllEntity(DiaryApplication.getDbEmoticon());
		for (int i = 0; i < arr.size(); i++)
			arrayList.add(arr.get(i));
		return arrayList;
	}

}

package com.fensarex.diary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.fensarex.diary.dao.EmoticonDaoMaster;
import com.fensarex.diary.dao.ThemeDaoMaster;
import com.fensarex.diary.daoentity.EmoticonDao;
import com.fensarex.diary.daoentity.EntryDao;
import com.fensarex.diary.daoentity.ThemeDao;
import com.fensarex.diary.receiver.ReceiverSreenLocked;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.FileUtil;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds the app-wide state: the three databases (entries, themes, emoticons) and their DAOs, the
 * font, the image loader options and the flags the screens share.
 */
public class DiaryApplication extends Application {

	private static final String DB_ENTRY = "diary-db";
	private static final String DB_THEME = "theme-db";
	private static final String DB_EMOTICON = "emoticon-db";
	/** The entries backup, kept on external storage outside the app's folders. */
	private static final String BACKUP_FILE = "DiaryBackup" + File.separator + "diary-db.backup";

	/** No real ad units: the ads stand-in serves nothing. */
	public static final String AD_UNIT_ID = "test";
	public static final String AD_INTERSTITIAL_UNIT_ID = "test";
	public static AdRequest adRequestTest = new AdRequest.Builder().build();

	/** Entries were added, changed or removed; list screens reload. */
	public static boolean isUpdated = false;
	/** The password was entered; cleared when the screen turns off. */
	public static boolean isOpened = false;
	/** The user left for another app (camera, gallery, mail, store); no lock check meanwhile. */
	public static boolean isPressed = false;
	/** A reminder notification is showing. */
	public static boolean isShow = false;
	public static DisplayMetrics metrics;

	private static DiaryApplication instance;
	private static SQLiteOpenHelper entryHelper;
	private static SQLiteDatabase db, dbTheme, dbEmoticon;
	private static EntryDao entryDao;
	private static ThemeDao themeDao;
	private static EmoticonDao emoticonDao;
	private static Typeface font;
	private static DisplayImageOptions imageOption;

	/** Opens the entries database; the table is made on first use. */
	private static class EntryOpenHelper extends SQLiteOpenHelper {

		EntryOpenHelper(Context context) {
			super(context, DB_ENTRY, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			EntryDao.createTable(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			EntryDao.createTable(db, true);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		metrics = getResources().getDisplayMetrics();
		try {
			font = Typeface.createFromAsset(getAssets(), "fonts/Chococooky.ttf");
		} catch (RuntimeException e) {
			Log.e("DiaryApplication", "font not loaded", e);
		}
		// The default downloader reads assets:// and file:// URIs.
		imageOption = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(imageOption).build());

		openEntryDb();
		dbTheme = new ThemeDaoMaster.ThemeDevOpenHelper(this, DB_THEME, null).getWritableDatabase();
		themeDao = new ThemeDaoMaster(dbTheme).newSession().getThemeDao();
		dbEmoticon = new EmoticonDaoMaster.EmoticonDevOpenHelper(this, DB_EMOTICON, null).getWritableDatabase();
		emoticonDao = new EmoticonDaoMaster(dbEmoticon).newSession().getEmoticonDao();

		setStringDate();
		registerReceiver(new ReceiverSreenLocked(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	private static void openEntryDb() {
		entryHelper = new EntryOpenHelper(instance);
		db = entryHelper.getWritableDatabase();
		entryDao = new EntryDao(new DaoConfig(db, EntryDao.class));
	}

	/** The running application (LayoutUtil reads resources through it). */
	public static DiaryApplication getInstance() {
		return instance;
	}

	public static EntryDao getEntryDao() {
		return entryDao;
	}

	public static ThemeDao getThemeDao() {
		return themeDao;
	}

	public static EmoticonDao getEmoticonDao() {
		return emoticonDao;
	}

	public static SQLiteDatabase getDb() {
		return db;
	}

	public static SQLiteDatabase getDbTheme() {
		return dbTheme;
	}

	public static SQLiteDatabase getDbEmoticon() {
		return dbEmoticon;
	}

	public static String getAppName() {
		return instance.getString(R.string.app_name);
	}

	/** The app font, or null when the asset could not be read. */
	public static Typeface getFont() {
		return font;
	}

	public static DisplayImageOptions getImageOption() {
		return imageOption;
	}

	/** Short day and month names of the current locale into AppConstant. */
	public static void setStringDate() {
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		String[] days = symbols.getShortWeekdays();
		AppConstant.sSUNDAY = days[Calendar.SUNDAY];
		AppConstant.sMONDAY = days[Calendar.MONDAY];
		AppConstant.sTUESDAY = days[Calendar.TUESDAY];
		AppConstant.sWEDNESDAY = days[Calendar.WEDNESDAY];
		AppConstant.sTHURSDAY = days[Calendar.THURSDAY];
		AppConstant.sFRIDAY = days[Calendar.FRIDAY];
		AppConstant.sSATURDAY = days[Calendar.SATURDAY];
		String[] months = symbols.getShortMonths();
		AppConstant.sJANUARY = months[Calendar.JANUARY];
		AppConstant.sFEBRUARY = months[Calendar.FEBRUARY];
		AppConstant.sMARCH = months[Calendar.MARCH];
		AppConstant.sAPRIL = months[Calendar.APRIL];
		AppConstant.sMAY = months[Calendar.MAY];
		AppConstant.sJUNE = months[Calendar.JUNE];
		AppConstant.sJULY = months[Calendar.JULY];
		AppConstant.sAUGUST = months[Calendar.AUGUST];
		AppConstant.sSEPTEMBER = months[Calendar.SEPTEMBER];
		AppConstant.sOCTOBER = months[Calendar.OCTOBER];
		AppConstant.sNOVEMBER = months[Calendar.NOVEMBER];
		AppConstant.sDECEMBER = months[Calendar.DECEMBER];
	}

	private static File getBackupFile() {
		return new File(Environment.getExternalStorageDirectory(), BACKUP_FILE);
	}

	/** Copies the entries database to the backup file. */
	public static void backupDB(Activity activity) {
		boolean ok = false;
		// Closing writes any pending log into the database file.
		entryHelper.close();
		try {
			File backup = getBackupFile();
			backup.getParentFile().mkdirs();
			copy(instance.getDatabasePath(DB_ENTRY), backup);
			ok = true;
		} catch (IOException e) {
			Log.e("DiaryApplication", "backup failed", e);
		}
		openEntryDb();
		Toast.makeText(activity, ok ? R.string.success : R.string.un_success, Toast.LENGTH_SHORT).show();
	}

	/** Replaces the entries database with the backup file; without one nothing changes. */
	public static void updateDatabase(Activity activity) {
		boolean ok = false;
		File backup = getBackupFile();
		if (backup.isFile()) {
			entryHelper.close();
			File dbFile = instance.getDatabasePath(DB_ENTRY);
			File temp = new File(dbFile.getPath() + ".restore");
			try {
				// Copy beside the database first, so a failed copy leaves the database whole.
				copy(backup, temp);
				new File(dbFile.getPath() + "-wal").delete();
				new File(dbFile.getPath() + "-shm").delete();
				new File(dbFile.getPath() + "-journal").delete();
				ok = temp.renameTo(dbFile);
			} catch (IOException e) {
				Log.e("DiaryApplication", "restore failed", e);
			}
			temp.delete();
			openEntryDb();
			isUpdated = ok;
		}
		Toast.makeText(activity, ok ? R.string.success : R.string.un_success, Toast.LENGTH_SHORT).show();
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				FileUtil.streamCopy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

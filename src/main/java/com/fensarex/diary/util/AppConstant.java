/*
 * Shared constants used across the app: the preference file name and its keys, request codes, day
 * and month names, product ids, storage folder names, the package name and a download base URL. It
 * also holds a few mutable static flags. Because they are static, they are shared by all code in
 * the process and start again from their initial values when the process restarts. Several fields
 * are not final, so any code can reassign them.
 */
package com.fensarex.diary.util;

import java.io.File;

public class AppConstant {

	/**
	 * Name of a custom broadcast action; senders and receivers must use this exact string.
	 */
	public static final String ACTION_BROADCAST = "com.fensarex.broadcast.action.checklockapp";

	public static final String CATEGORY = "category";
	public static final String POSITION = "position";
	public static final String ENTRY_ID = "entry_id";
	/**
	 * Request codes 100 to 103 are distinct so result and permission callbacks can tell their
	 * requests apart.
	 */
	public static final int REQUEST_STORAGE = 100;
	public static final int REQUEST_STORAGE_BACKUP_RESTORE = 101;
	public static final int REQUEST_CONTACTS_SETTINGS = 102;
	public static final int REQUEST_CONTACTS_LOCKAPP = 103;
	
	public static final String FIRST_INSTALL = "first_install";
	// Day of week
	public static final String SUNDAY = "Sunday";
	public static final String MONDAY = "Monday";
	public static final String TUESDAY = "Tuesday";
	public static final String WEDNESDAY = "Wednesday";
	public static final String THURSDAY = "Thursday";
	public static final String FRIDAY = "Friday";
	public static final String SATURDAY = "Saturday";

	// Short day of week
	public static String sMONDAY = "Mon";
	public static String sTUESDAY = "Tue";
	public static String sWEDNESDAY = "Wed";
	public static String sTHURSDAY = "Thu";
	public static String sFRIDAY = "Fri";
	public static String sSATURDAY = "Sat";
	public static String sSUNDAY = "Sun";

	// month
	public static final String JANUARY = "January";
	public static final String FEBRUARY = "February";
	public static final String MARCH = "March";
	public static final String APRIL = "April";
	public static final String MAY = "May";
	public static final String JUNE = "June";
	public static final String JULY = "July";
	public static final String AUGUST = "August";
	public static final String SEPTEMBER = "September";
	public static final String OCTOBER = "October";
	public static final String NOVEMBER = "November";
	public static final String DECEMBER = "December";

	// Short month
	public static String sJANUARY = "Jan";
	public static String sFEBRUARY = "Feb";
	public static String sMARCH = "Mar";
	public static String sAPRIL = "Apr";
	public static String sMAY = "May";
	public static String sJUNE = "Jun";
	public static String sJULY = "Jul";
	public static String sAUGUST = "Aug";
	public static String sSEPTEMBER = "Sep";
	public static String sOCTOBER = "Oct";
	public static String sNOVEMBER = "Nov";
	public static String sDECEMBER = "Dec";

	// Shared pref
	public static final String PREFS_NAME = "check_lock_app";
	public static final String PREFS_ISLOCKED = "islocked";
	public static final String PREFS_PASSWORD = "password";
	public static final String PREFS_SECRET_QUESTION = "secret_question";
	public static final String PREFS_SECRET_ANSWER = "secret_answer";
	

	public static final String PREFS_IS_SETTING_TIME = "issetting";
	/**
	 * The reminder time is stored as a 24-hour hour and a minute, each read with a default of 0.
	 */
	public static final String HOUR_OF_DAY = "hour_of_day";
	public static final String MINUTE = "minute";

	public static final String EMAIL = "support@example.com";
	
	/**
	 * Product ids are not final, unlike most keys here.
	 */
	public static String PRODUCT_ID = "com.fensarex.diary.settingmail";
	public static String PRODUCT_ID_ADS = "com.fensarex.diary.settingnoads";
	/**
	 * Process-wide purchase flags, false until some code sets them.
	 */
	public static boolean isBuyMail = false;
	public static boolean isBuyTheme = false;
	public static final String PREFS_MAIL = "mail";
	public static final String PR_THEME = "theme";

	/**
	 * A boxed Boolean, so assigning null would make any unboxing read throw.
	 */
	public static Boolean isThemeChanged = false;
	
	public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	
	public static final String PREFS_RESTORE = "prefs_restore";
	public static final String UPDATEDATE = "updatedate";

	public static final String THEME = "Theme";
	public static final String EMOTICON = "Emoticon";
	public static final String TAGS = "tags";
	public static final String FOLDER_EMOTICON_UPDATE = File.separator + "/Android/data/com.fensarex.diary/.Emoticon";
	public static final String FOLDER_THEME_UPDATE = File.separator + "/Android/data/com.fensarex.diary/.Theme";
	/**
	 * CheckLockReceiver compares this with the top activity's package; if it differs from the
	 * installed package, that check never matches.
	 */
	public static final String PACKAGE_NAME = "com.fensarex.diary";
	
	/**
	 * Ends with a slash, so a relative file name can be appended directly.
	 */
	public static final String DOWNLOAD_SERVER = "https://downloads.example/inapp/diary/";
}

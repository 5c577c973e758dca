/*
 * Creates the theme and emoticon update folders under external storage and forwards the
 * connectivity check to NetWorkUtil.
 */
package com.fensarex.diary.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Tools {

	/** Creates the external folders that hold downloaded themes and emoticons. */
	public static void createFolder() {
		File root = Environment.getExternalStorageDirectory();
		// mkdirs also creates missing parents; its result is ignored, so existing folders raise no
		// error.
		new File(root + AppConstant.FOLDER_THEME_UPDATE).mkdirs();
		new File(root + AppConstant.FOLDER_EMOTICON_UPDATE).mkdirs();
	}

	public static boolean isConnectingToInternet(Context context) {
		return NetWorkUtil.isConnected(context);
	}
}

/*
 * Lists which permissions of a set are still missing and checks whether a permission request's
 * results were all granted.
 */
package com.fensarex.diary.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtil {

	/** The permissions of the list not granted yet. */
	public static String[] checkPermission(Activity activity, ArrayList<String> permissions) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		return missing.toArray(new String[missing.size()]);
	}

	public static boolean verifyPermissions(int[] grantResults) {
		// An empty array, which Android delivers when a request is interrupted, counts as denied
		// rather than as vacuously all granted.
		if (grantResults == null || grantResults.length < 1)
			return false;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}
}

/*
 * Decides whether to show the password screen when its broadcast arrives. It looks at the
 * foreground task's top activity. If that activity is in this app's package, the intent says the
 * app is locked and DiaryApplication.isOpened is false, it starts EnterPasswordActivity. If
 * another package is on top, it clears isOpened, so the next return to the app asks for the
 * password again.
 */
package com.fensarex.diary.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.activity.EnterPasswordActivity;
import com.fensarex.diary.util.AppConstant;

import java.util.List;

public class CheckLockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context mContext, Intent intent) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for at most one task returns only the foreground one, so the loop below runs once
		// at most.
		List<ActivityManager.RunningTaskInfo> allTask = am.getRunningTasks(1);

		for (ActivityManager.RunningTaskInfo mTask : allTask) {
			if (AppConstant.PACKAGE_NAME.equals(mTask.topActivity
					.getPackageName())) {
				Intent i = new Intent(mContext, EnterPasswordActivity.class);
				// A receiver's context is not an activity, so starting an activity from it needs
				// NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				Log.d("khoahihi", "onstop and the same package. Is opened: "
						+ DiaryApplication.isOpened);
				
				// A missing "islocked" extra counts as false, so no password screen is shown.
				if (intent.getBooleanExtra("islocked", false)
						&& !DiaryApplication.isOpened) {
					mContext.startActivity(i);
				}
			} else {
				DiaryApplication.isOpened = false;
				Log.d("khoahihi", "onstop and not package. Is opened: "
						+ DiaryApplication.isOpened);
				Log.d("khoahihi", mTask.topActivity.getPackageName());
			}

		}
	}

}

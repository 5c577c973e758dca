/*
 * Posts a daily reminder notification from settings kept in shared preferences. setAlarm schedules
 * a repeating broadcast to this receiver every 5 seconds, and cancelAlarm stops it. Each onReceive
 * reads the stored hour, minute and enabled weekdays. If the current day, hour and minute all
 * match, it shows one notification. The static DiaryApplication.isShow flag stops the same minute
 * from notifying again on later ticks.
 */
package com.fensarex.diary.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	Calendar cal;

	SharedPreferences mPrefs;

	int hour, minute;

	ArrayList<String> listDayOfWeek;

	/**
	 * Full day names double as preference keys; order only sets the order of listDayOfWeek, which
	 * is checked with contains.
	 */
	String[] arrayDayOfWeek = { AppConstant.MONDAY, AppConstant.TUESDAY,
			AppConstant.WEDNESDAY, AppConstant.THURSDAY, AppConstant.FRIDAY,
			AppConstant.SATURDAY, AppConstant.SUNDAY };

	boolean isShowNotify = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		cal = Calendar.getInstance();
		mPrefs = context.getSharedPreferences(AppConstant.PREFS_NAME,
				Context.MODE_PRIVATE);
		// Unset values default to 0, so a reminder with no stored time matches 00:00.
		hour = mPrefs.getInt(AppConstant.HOUR_OF_DAY, 0);
		minute = mPrefs.getInt(AppConstant.MINUTE, 0);

		// Rebuilt on every broadcast, so changes to the enabled days take effect on the next
		// 5-second tick.
		listDayOfWeek = new ArrayList<String>();
		for (int i = 0; i < arrayDayOfWeek.length; i++) {
			if (mPrefs.getBoolean(arrayDayOfWeek[i], false)) {
				listDayOfWeek.add(arrayDayOfWeek[i]);
			}
		}

		Log.d("khoahihi", "List day of week size :" + listDayOfWeek.size());

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running between acquire and release while the check
		// runs.
		PowerManager.WakeLock wl = pm
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
		// Acquire the lock
		wl.acquire();

		Log.d("khoahihi", "List Day Of Week Size: " + listDayOfWeek.size());
		// With no enabled days nothing happens, and isShow is neither set nor cleared.
		if (listDayOfWeek.size() > 0) {
			String day = Utils.convertDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
			if (listDayOfWeek.contains(day) && minute == cal.get(Calendar.MINUTE)
					&& hour == cal.get(Calendar.HOUR_OF_DAY)) {
				// With a 5-second repeat, one matching minute gets about 12 ticks. For a stored
				// 08:30, the 08:30:00 tick notifies and sets isShow, the ticks from 08:30:05 on
				// skip, and the first 08:31 tick clears the flag in the branch below.
				if (!DiaryApplication.isShow) {
					showNotifaction(context,
							context.getString(R.string.messege_notifi));
					DiaryApplication.isShow = true;
				}
			}else if(minute != cal.get(Calendar.MINUTE)){
				DiaryApplication.isShow = false;
			}
		}

		// Release the lock
		wl.release();
		Log.d("khoahihi", "end on receiver");
	}

	public void setAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// Request code 0 and no flags; cancelAlarm builds an equal intent and code, so its
		// PendingIntent matches this one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// RTC_WAKEUP first fires at the current wall-clock time, then repeats every 5000 ms,
		// waking the device if needed.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				5000, pi);
		Log.d("khoahihi", "End set Alarm");
	}

	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// Must equal the intent and request code used in setAlarm, or cancel finds no matching
		// alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	public void showNotifaction(Context mContext, String messege) {
		Uri defaultRingtoneUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent myIntent = new Intent(mContext, MainActivity.class);
		// Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses an existing
		// matching PendingIntent and updates its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext);
		builder.setSmallIcon(R.drawable.icon_notify);
		builder.setTicker(messege);
		builder.setSound(defaultRingtoneUri);
		builder.setContentTitle("CuteDiary");
		builder.setContentText(messege);
		builder.setContentIntent(pendingIntent);
		// Auto-cancel removes the notification once it is tapped.
		builder.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 100 makes each new reminder replace the previous one instead of stacking.
		nm.notify(100, builder.build());
	}
}

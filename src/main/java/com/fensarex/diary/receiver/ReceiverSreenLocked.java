/*
 * Clears the shared isOpened flag on every broadcast, so CheckLockReceiver will ask for the
 * password again.
 */
package com.fensarex.diary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensarex.diary.DiaryApplication;

public class ReceiverSreenLocked extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DiaryApplication.isOpened = false;
		Log.d("khoahihi", "Screen off");
		
	}

}

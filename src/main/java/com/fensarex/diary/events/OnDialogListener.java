/*
 * Callback pair a dialog's owner implements for its left and right buttons.
 */
package com.fensarex.diary.events;

import android.content.DialogInterface;

public interface OnDialogListener {
	public void onClickButtonLeft(DialogInterface dialog);

	public void onClickButtonRight(DialogInterface dialog);
}

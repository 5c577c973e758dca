/*
 * Builds and shows AlertDialog popups whose button clicks are reported to the OnDialogListener
 * passed to the constructor. Each show method creates a fresh builder, sets the title and optional
 * icon, attaches either a centred TextView with the message or an EditText, then shows the dialog
 * at once. Negative buttons report through onClickButtonLeft and positive buttons through
 * onClickButtonRight, each with the clicked DialogInterface. The text typed into the EditText
 * dialog is read back later through getInput.
 */
package com.fensarex.diary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarex.diary.events.OnDialogListener;

public class MyDialog {
    public final Context context;
    public String text;
    /**
     * Shared by every dialog this instance shows, so all of them report clicks to the same
     * listener.
     */
    private OnDialogListener mOnDialogListener;
    /**
     * Assigned only in showDialogEditText, so getInput needs that method to have run first.
     */
    private EditText input;

    public MyDialog(Context context, OnDialogListener onDialogListener) {
        this.context = context;
        this.mOnDialogListener = onDialogListener;
    }

    public void show(String title, String message, String btLeft, String btnRight) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //config to dialog
        builder.setTitle(title);

        //show TextView
        TextView tv = new TextView(context);
        tv.setText(message);
        // Top padding of 60 pixels keeps the message clear of the title bar.
        tv.setPadding(10, 60, 10, 0);
        tv.setGravity(Gravity.CENTER);
        // The single-argument setTextSize takes scaled pixels, so the size follows the user's font
        // setting.
        tv.setTextSize(20);

        builder.setView(tv);
        // The negative button is the left one, so it maps to onClickButtonLeft.
        builder.setNegativeButton(btLeft, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnDialogListener.onClickButtonLeft(dialog);
            }
        });

        builder.setPositiveButton(btnRight, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnDialogListener.onClickButtonRight(dialog);
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }


    public void showIcon(String title, int icon, String message, String btLeft, String btnRight) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //config to dialog
        builder.setTitle(title);
        // The icon is a drawable resource id placed beside the title.
        builder.setIcon(icon);

        //show TextView
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setPadding(10, 60, 10, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);

        builder.setView(tv);
        builder.setNegativeButton(btLeft, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnDialogListener.onClickButtonLeft(dialog);
            }
        });

        builder.setPositiveButton(btnRight, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnDialogListener.onClickButtonRight(dialog);
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }


    public void showButtonCenter(String title, int icon, String message, String btnCenter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //config to dialog
        builder.setTitle(title);
        builder.setIcon(icon);

        //show TextView
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setPadding(10, 60, 10, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);

        builder.setView(tv);
        // Back press and outside taps cannot close this dialog, so the user must press the button
        // and the listener is always told.
        builder.setCancelable(false);
        // The only button uses the negative slot, so a click arrives through onClickButtonLeft,
        // not a centre callback.
        builder.setNegativeButton(btnCenter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnDialogListener.onClickButtonLeft(dialog);
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }


    public void showDialogEditText(String title, int icon, String message, String btnLeft, String btnRight) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //config to dialog
        builder.setTitle(title);
        // With both a message and a view set, the message appears above the EditText.
        builder.setMessage(message);
        // Each call replaces the field with a new EditText, so getInput reads the most recently
        // shown input dialog.
        input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);

        // Not cancelable, so the dialog closes only through one of its two buttons, each of which
        // notifies the listener.
        builder.setCancelable(false);
        builder.setIcon(icon);
        builder.setNegativeButton(btnLeft, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnDialogListener.onClickButtonLeft(dialog);
            }
        });

        builder.setPositiveButton(btnRight, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnDialogListener.onClickButtonRight(dialog);
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Returns the current text, which is an empty string if nothing was typed.
     */
    public String getInput() {
        return this.input.getText().toString();
    }
}

/*
 * Shows a long-duration Toast with the given text in one call.
 */
package com.fensarex.diary.util;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}

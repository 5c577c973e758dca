/*
 * Layout helpers: read a layout id from an array resource, release a screen's drawables when it is
 * destroyed, and set a fade transition. clearActivity walks the view tree from the given root
 * depth-first, detaching drawables and emptying containers.
 */
package com.fensarex.diary.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fensarex.diary.DiaryApplication;

public class LayoutUtil {

	/** The layout resource listed as the single item of the given array resource. */
	public static int extraGetLayout(int arrayId) {
		TypedArray array = DiaryApplication.getInstance().getResources().obtainTypedArray(arrayId);
		// Yields 0 when the first item is not a resource reference.
		int layoutId = array.getResourceId(0, 0);
		// Recycling returns the TypedArray to the shared pool and must come after the last read.
		array.recycle();
		return layoutId;
	}

	/** Releases the drawables of the screen's views, called from onDestroy. */
	public static void clearActivity(Activity activity, int rootId) {
		View root = activity.findViewById(rootId);
		if (root != null)
			unbindDrawables(root);
	}

	private static void unbindDrawables(View view) {
		// Clearing the background's callback stops the drawable from keeping a reference to the
		// view, and through it the activity.
		Drawable background = view.getBackground();
		if (background != null)
			background.setCallback(null);
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			// Children are unbound before removal; AdapterView is skipped because its
			// removeAllViews throws UnsupportedOperationException.
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	public static void overridePendingTransition(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}

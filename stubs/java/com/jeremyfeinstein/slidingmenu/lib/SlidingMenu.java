// Stand-in for jfeinstein10's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
// built on support-v4's DrawerLayout: the first child is the content, the menu is a drawer panel.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends DrawerLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int MENU_WIDTH_DP = 260;

	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Shows view as the content above the menu. */
	public void setContent(View view) {
		addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Puts view in the menu panel, on the left. */
	public void setMenu(View view) {
		int width = (int) (MENU_WIDTH_DP * getResources().getDisplayMetrics().density);
		menu = view;
		addView(view, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
	}

	public void setMode(int mode) {
		((LayoutParams) menu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.END : Gravity.START;
		menu.requestLayout();
	}

	/** Whether a swipe may open the menu; toggle() works in every mode. */
	public void setTouchModeAbove(int touchMode) {
		setDrawerLockMode(touchMode == TOUCHMODE_NONE ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
	}

	public void toggle() {
		if (isDrawerVisible(menu)) {
			closeDrawer(menu);
		} else {
			openDrawer(menu);
		}
	}

	public void showContent() {
		closeDrawer(menu);
	}
}

package com.fensarex.diary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.daoentity.EntryDao;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.FooterLayout;
import com.fensarex.diary.util.ImageUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screens with the slide-out menu (ListFragmentSlideMenu), the theme background and the app lock
 * check.
 */
public class BaseActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	/** The background each themed view had from its layout, put back by the "Default" theme. */
	private final Map<View, Drawable> layoutBackgrounds = new HashMap<View, Drawable>();

	/** The layout becomes the content of the sliding menu; the menu panel holds ListFragmentSlideMenu. */
	@Override
	public void setContentView(int layoutResID) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.menu_frame);
		slidingMenu.setMenu(menuFrame);
		super.setContentView(slidingMenu);

		FragmentManager fm = getSupportFragmentManager();
		// After a re-creation the fragment manager has already restored the menu fragment.
		if (fm.findFragmentById(R.id.menu_frame) == null) {
			fm.beginTransaction().replace(R.id.menu_frame, new ListFragmentSlideMenu()).commit();
		}
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public ActionBarLayout getTopBar() {
		return (ActionBarLayout) findViewById(R.id.top_bar);
	}

	public FooterLayout getFooter() {
		return (FooterLayout) findViewById(R.id.footer);
	}

	/**
	 * Background by the chosen theme: "Default" puts back the layout's, Noel and NewYear come from the
	 * assets, a downloaded theme from FOLDER_THEME_UPDATE/NAME/NAME_bg (with or without .png).
	 */
	@SuppressLint("NewApi")
	public void setTheme(View view) {
		if (!layoutBackgrounds.containsKey(view)) {
			layoutBackgrounds.put(view, view.getBackground());
		}
		String theme = getSharedPreferences("check_lock_app", Context.MODE_PRIVATE).getString("theme", "Default");
		Bitmap bm = null;
		if (theme.equals("Noel") || theme.equals("NewYear")) {
			bm = ListFragmentSlideMenu.getBitmapFromAsset(this, "Theme/" + theme + "/" + theme + "_bg.png");
		} else if (!theme.equals("Default")) {
			String location = Environment.getExternalStorageDirectory() + AppConstant.FOLDER_THEME_UPDATE
					+ File.separator + theme + File.separator + theme + "_bg";
			if (new File(location).exists()) {
				bm = ImageUtil.decodeSampledBitmapFromFileName(location, 1000, 1000);
			} else if (new File(location + ".png").exists()) {
				bm = ImageUtil.decodeSampledBitmapFromFileName(location + ".png", 1000, 1000);
			}
		}
		Drawable background;
		if (theme.equals("Default")) {
			background = layoutBackgrounds.get(view);
		} else if (bm != null) {
			background = new BitmapDrawable(getResources(), bm);
		} else {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	public Entry readEntry(long id) {
		return DiaryApplication.getEntryDao().load(id);
	}

	/** Entries of one day, or of the whole month when day is 0 (month 0-based), newest first. */
	public List<Entry> getAllEntryByDate(int day, int month, int year) {
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(year, month, day == 0 ? 1 : day);
		Calendar end = (Calendar) start.clone();
		end.add(day == 0 ? Calendar.MONTH : Calendar.DATE, 1);
		return DiaryApplication.getEntryDao().queryBuilder()
				.where(EntryDao.Properties.Calendar.between(start.getTimeInMillis(), end.getTimeInMillis() - 1))
				.orderDesc(EntryDao.Properties.Calendar).list();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the camera, gallery, mail or store does not ask for the password.
		if (DiaryApplication.isPressed) {
			DiaryApplication.isPressed = false;
		} else {
			sendLockCheck();
		}
	}

	@Override
	protected void onPause() {
		// A menu action started something: the menu is closed when coming back.
		if (ListFragmentSlideMenu.isSlide) {
			slidingMenu.showContent();
			ListFragmentSlideMenu.isSlide = false;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!DiaryApplication.isPressed) {
			sendLockCheck();
		}
	}

	/** CheckLockReceiver opens the password screen when the app is locked and on top. */
	private void sendLockCheck() {
		Intent intent = new Intent(AppConstant.ACTION_BROADCAST);
		intent.setPackage(getPackageName());
		intent.putExtra("islocked", getSharedPreferences("check_lock_app", Context.MODE_PRIVATE)
				.getBoolean("islocked", false));
		sendBroadcast(intent);
	}
}

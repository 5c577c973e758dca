/*
 * Starts the main screen on a fresh install and checks what it shows and stores, then opens and
 * closes the sliding menu through the top bar's back area. Both tests build MainActivity through
 * its full lifecycle and run queued main-thread work before reading views, preferences or drawer
 * state.
 */
package com.fensarex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.util.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void freshInstallShowsWelcomeEntryCurrentMonthAndStoresDefaults() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs posted work so the grid and footer are filled before they are read.
		TestUtil.idle();

		GridView grid = (GridView) activity.findViewById(R.id.grid_entry);
		assertEquals(1, grid.getAdapter().getCount());
		Entry welcome = (Entry) grid.getAdapter().getItem(0);
		assertEquals(activity.getString(R.string.text_welcom) + activity.getString(R.string.app_name),
				welcome.getContent());
		assertEquals(new SimpleDateFormat("MMM, yyyy").format(new Date()),
				((TextView) activity.findViewById(R.id.tev_footer1)).getText().toString());

		assertEquals(6, Utils.readSharedPreferences("category", activity).length);
		assertTrue(Arrays.asList(Utils.readSharedPreferences("category", activity))
				.contains(activity.getString(R.string.category1)));
		// The stored tags start with an empty string, so a fresh install holds it followed by tag1
		// and tag2, in that order.
		assertEquals(Arrays.asList("", activity.getString(R.string.tag1), activity.getString(R.string.tag2)),
				Arrays.asList(Utils.readSharedPreferences("tags", activity)));
	}

	@Test
	public void menuButtonOpensMenuWithSixRowsAndClosesItAgain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SlidingMenu menu = activity.getSlidingMenu();
		// Lays the window out at 480 by 800 first so the drawer has a size before its state is
		// read.
		TestUtil.draw(activity.getWindow().getDecorView());
		assertFalse(menu.isDrawerOpen(GravityCompat.START));

		// The same view opens the menu here and, pressed again below, closes it.
		activity.findViewById(R.id.lil_back).performClick();
		settle(activity);
		assertTrue(menu.isDrawerOpen(GravityCompat.START));
		ListView rows = ((ListFragmentSlideMenu) activity.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame)).getListView();
		assertEquals(6, rows.getAdapter().getCount());
		assertTrue(rows.isShown());

		activity.findViewById(R.id.lil_back).performClick();
		settle(activity);
		assertFalse(menu.isDrawerOpen(GravityCompat.START));
	}

	/**
	 * Idles and draws twice: drawing moves the drawer to where it settles, and the second round
	 * runs and draws whatever the first one posted.
	 */
	private static void settle(MainActivity activity) {
		TestUtil.idle();
		TestUtil.draw(activity.getWindow().getDecorView());
		TestUtil.idle();
		TestUtil.draw(activity.getWindow().getDecorView());
	}
}

/*
 * Robolectric tests of the main screen's month browsing and calendar day pick, of the filter
 * dialog by date range, category and tag, and of adding a gallery picture to a new entry. Entries
 * go straight into the entry DAO at dates relative to the current month, so the tests hold
 * whatever day they run. The Gallery provider answers the picked image's query with one row
 * holding a test file's path, and native graphics decode real JPEG bytes. tearDown restores
 * MainActivity's static current date fields, which browsing moves and which outlive the activity.
 */
package com.fensarex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.activity.NewActivity;
import com.fensarex.diary.adapter.CaldroidCustomAdapter;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.util.Utils;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEGs
public class BrowseFilterPictureTest {

	/** Stores an entry months back from now, on the given day and hour. */
	private static Calendar add(String title, int monthsBack, int day, int hour, String cat, String tag) {
		Calendar c = Calendar.getInstance();
		// Starting from day 1 avoids end-of-month clamping: from 31 March, one month back is 1
		// February before the day is set.
		c.set(Calendar.DATE, 1);
		c.add(Calendar.MONTH, -monthsBack);
		c.set(Calendar.DATE, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		DiaryApplication.getEntryDao().insert(new Entry(null, 0, title, "", c, cat, tag, null, "", ""));
		return c;
	}

	private static List<String> titles(MainActivity a) {
		ListAdapter adapter = ((GridView) a.findViewById(R.id.grid_entry)).getAdapter();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add(((Entry) adapter.getItem(i)).getTitle());
		}
		return list;
	}

	private static String footer(MainActivity a) {
		return ((TextView) a.findViewById(R.id.tev_footer1)).getText().toString();
	}

	private static void click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		TestUtil.idle();
	}

	@Test
	public void browseStepsMonthsPicksADayFromTheCalendarAndResets() {
		Calendar day20 = add("A", 1, 20, 9, "Work", "");
		add("B", 1, 20, 18, "Work", "");
		add("E", 1, 21, 8, "Work", "");
		add("C", 2, 15, 12, "Work", "");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestUtil.idle();
		assertEquals(1, titles(a).size()); // the welcome entry of today

		SimpleDateFormat month = new SimpleDateFormat("MMM, yyyy");
		// The previous month lists newest first: E on the 21st at 8:00, then B on the 20th at
		// 18:00, then A at 9:00; C is one month earlier still.
		click(a, R.id.imv_previous);
		assertEquals(List.of("E", "B", "A"), titles(a));
		assertEquals(month.format(day20.getTime()), footer(a));
		click(a, R.id.imv_previous);
		assertEquals(List.of("C"), titles(a));
		click(a, R.id.imv_next);
		assertEquals(List.of("E", "B", "A"), titles(a));

		click(a, R.id.rel_right);
		CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager()
				.findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
		// Drawing lays out the calendar grid so its cells exist as children.
		TestUtil.draw(cal.getDialog().getWindow().getDecorView());
		// The pager keeps 4 month pages; the current item modulo 4 picks the page on screen.
		GridView grid = cal.getFragments().get(cal.getDateViewPager().getCurrentItem() % 4).getGridView();
		CaldroidCustomAdapter cells = (CaldroidCustomAdapter) grid.getAdapter();
		int pos = 0;
		for (DateTime d : cells.getDatetimeList()) {
			// The grid also shows days of neighbouring months, so the month must match as well as
			// the day.
			if (d.getMonth() == day20.get(Calendar.MONTH) + 1 && d.getDay() == 20) break;
			pos++;
		}
		// Child indexes count from the first visible cell, not from the adapter's start.
		View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
		assertEquals("20", ((TextView) cell).getText().toString());
		grid.performItemClick(cell, pos, pos);
		TestUtil.idle();
		// Picking a day closes the calendar dialog and narrows the list to that day.
		assertNull(a.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT"));
		assertEquals(List.of("B", "A"), titles(a));
		assertEquals(new SimpleDateFormat("MMM, dd, yyyy").format(day20.getTime()), footer(a));
		// In day mode next steps one day, to the 21st, where only E is.
		click(a, R.id.imv_next);
		assertEquals(List.of("E"), titles(a));

		// rel_left in browse mode goes back to the current month with today's welcome entry.
		click(a, R.id.rel_left);
		assertEquals(1, titles(a).size());
		assertEquals(month.format(new java.util.Date()), footer(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imv_next).getVisibility());
	}

	@Test
	public void filterByDateRangeCategoryAndTagThenCategoryAndTagAlone() {
		String tag1 = RuntimeEnvironment.getApplication().getString(R.string.tag1);
		Calendar from = add("W1", 1, 10, 9, "Work", tag1);
		Calendar to = add("W2", 1, 20, 18, "Work", tag1);
		add("W3", 2, 15, 12, "Work", tag1);
		add("W4", 1, 12, 12, "Work", "");
		add("H1", 1, 11, 12, "Home", tag1);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestUtil.idle();

		click(a, R.id.rel_left);
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.dialog_filter_checkbox).performClick();
		assertEquals(View.VISIBLE, filter.findViewById(R.id.dialog_text_date_range).getVisibility());
		pickDate(filter, R.id.dialog_filter_from, from);
		pickDate(filter, R.id.dialog_filter_to, to);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(from.getTime()),
				((TextView) filter.findViewById(R.id.dialog_filter_from)).getText().toString());
		select(filter, R.id.dialog_filter_cat, "Work");
		select(filter, R.id.dialog_filter_tag, tag1);
		filter.findViewById(R.id.bt_dialog_positive).performClick();
		TestUtil.idle();
		assertFalse(filter.isShowing());
		// From is W1's day and to is W2's; W2 at 18:00 on the last day still counts, so the end
		// day is included whole. W4 has no tag, H1 is Home and W3 is a month earlier, so only W2
		// and W1 remain, newest first.
		assertEquals(List.of("W2", "W1"), titles(a));
		// The month footer hides while a filter result is shown.
		assertEquals(View.GONE, a.findViewById(R.id.tev_footer1).getVisibility());

		click(a, R.id.rel_left); // resets to the month
		assertEquals(1, titles(a).size());
		click(a, R.id.rel_left);
		filter = ShadowDialog.getLatestDialog();
		CheckBox range = (CheckBox) filter.findViewById(R.id.dialog_filter_checkbox);
		range.performClick(); // ticked by mistake (the range is today only), then unticked
		range.performClick();
		select(filter, R.id.dialog_filter_cat, "Work");
		select(filter, R.id.dialog_filter_tag, tag1);
		filter.findViewById(R.id.bt_dialog_positive).performClick();
		// Without the range, all Work entries tagged tag1 match, across both months.
		assertEquals(List.of("W2", "W1", "W3"), titles(a));
	}

	private static void pickDate(Dialog filter, int id, Calendar day) {
		filter.findViewById(id).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.dialog_dp)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.findViewById(R.id.bt_dialog_positive).performClick();
		assertFalse(picker.isShowing());
	}

	private static void select(Dialog dialog, int id, String value) {
		Spinner spinner = (Spinner) dialog.findViewById(id);
		// Selects by the value's position in the adapter, which must list the exact string.
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
	}

	/** The gallery's media rows: each row's DATA column is the picked file's path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by pick before the result is delivered; static because Robolectric creates the
		 * provider itself.
		 */
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Expects the query to ask for exactly one column, since the row holds only the path.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) { return "image/jpeg"; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String where, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void galleryPictureIsAddedAndSavedTooLargeOneAndSecondOneAreRefused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Utils.writeSharedPreferences(app, "category", "Work");
		Utils.writeSharedPreferences(app, "tags", "");
		// Registered under the authority media, matching the URI pick sends back.
		Robolectric.setupContentProvider(Gallery.class, "media");
		NewActivity a = Robolectric.buildActivity(NewActivity.class).setup().get();
		TestUtil.idle();
		ViewGroup pictures = (ViewGroup) a.findViewById(R.id.new_layout_image);

		File big = new File(app.getFilesDir(), "big.jpg");
		try (FileOutputStream out = new FileOutputStream(big)) {
			// 3 MiB of zeros is refused for its size, so no picture is added.
			out.write(new byte[3 * 1024 * 1024]);
		}
		pick(a, big);
		assertEquals(a.getString(R.string.alert_limit_size_image), toast());
		assertEquals(0, pictures.getChildCount());

		File small = new File(app.getFilesDir(), "small.jpg");
		try (FileOutputStream out = new FileOutputStream(small)) {
			// A real 400x300 JPEG, small enough to be accepted.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		pick(a, small);
		assertEquals(1, pictures.getChildCount());

		a.findViewById(R.id.rel_menu2).performClick();
		assertEquals(a.getString(R.string.toast_add_image_limit), toast());
		// With one picture present the add button only toasts and starts no picker.
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		a.findViewById(R.id.rel_right).performClick();
		byte[] saved = DiaryApplication.getEntryDao().loadAll().get(0).getImageByteArray();
		Bitmap stored = BitmapFactory.decodeByteArray(saved, 0, saved.length);
		// The saved bytes decode to 400x300, so the picture is stored at its full size.
		assertEquals(400, stored.getWidth());
		assertEquals(300, stored.getHeight());

		// A picture tapped away again is not saved.
		NewActivity b = Robolectric.buildActivity(NewActivity.class).setup().get();
		TestUtil.idle();
		pick(b, small);
		pictures = (ViewGroup) b.findViewById(R.id.new_layout_image);
		pictures.getChildAt(0).performClick();
		assertEquals(0, pictures.getChildCount());
		b.findViewById(R.id.rel_right).performClick();
		// The second saved entry has no image bytes at all.
		assertNull(DiaryApplication.getEntryDao().loadAll().get(1).getImageByteArray());
	}

	private static void pick(NewActivity a, File file) {
		a.findViewById(R.id.rel_menu2).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Gallery.path = file.getAbsolutePath();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		TestUtil.idle();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@After
	public void tearDown() throws Exception {
		DiaryApplication.isPressed = false;
		Calendar now = Calendar.getInstance();
		int[] fields = { Calendar.DATE, Calendar.MONTH, Calendar.YEAR };
		String[] names = { "currDate", "currMonth", "currYear" };
		for (int i = 0; i < 3; i++) {
			// Each field is static, so setInt takes null as the target, with DATE, MONTH and YEAR
			// paired by index with the names.
			Field f = MainActivity.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			f.setInt(null, now.get(fields[i]));
		}
	}
}

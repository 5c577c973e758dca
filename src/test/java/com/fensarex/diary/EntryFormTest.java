/*
 * Drives the diary's entry screens through Robolectric: writing an entry from the main screen,
 * discarding or refusing a save, adding categories and tags, and showing, editing and deleting an
 * entry. Robolectric records the activity a click starts without launching it, so the helpers read
 * the next started Intent from the shadow, build that activity from it and idle so queued work
 * runs. Entries are inserted straight through the DAO with add(), always in category Work, and the
 * checks read them back through the same DAO. Once the main screen is up, the database holds one
 * entry the tests did not add, which is why counts start from 1.
 */
package com.fensarex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensarex.diary.activity.EditActivity;
import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.activity.NewActivity;
import com.fensarex.diary.activity.ShowActivity;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.model.EntryCalendar;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.EmotionDialog;
import com.fensarex.diary.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryFormTest {

	@Before
	public void reset() {
		// Both flags are static, so each test resets them instead of inheriting values from an
		// earlier one.
		DiaryApplication.isUpdated = false;
		DiaryApplication.isPressed = false;
	}

	@Test
	public void writeEntryFromMainScreenStoresItAndShowsItInTheMonth() throws Exception {
		// An entry dated last year, outside the month the grid shows.
		add("Old", "Past", lastYear(), "", null, "");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestUtil.idle();
		NewActivity form = openForm(main.get());

		((EditText) form.findViewById(R.id.et_new_title)).setText("Sea");
		((EditText) form.findViewById(R.id.et_new_entry)).setText("Swam far");
		// The footer counts the characters of title and content together: Sea has 3 and Swam far
		// has 8, giving 11.
		assertEquals(form.getString(R.string.new_symbols) + "11", text(form, R.id.tev_footer1));
		Calendar day = Calendar.getInstance();
		// Day 1 of this month, or day 2 when today is the 1st, so the picked date always differs
		// from today's.
		day.set(Calendar.DATE, day.get(Calendar.DATE) == 1 ? 2 : 1);
		pickDate(form, day);
		form.findViewById(R.id.layout_time).performClick();
		CustomDialog picker = (CustomDialog) ShadowDialog.getLatestDialog();
		// 7:05 is set on the picker itself and then confirmed.
		picker.timePicker.setHour(7);
		picker.timePicker.setMinute(5);
		picker.btPositive.performClick();
		((Spinner) form.findViewById(R.id.new_sp_category)).setSelection(2);
		((Spinner) form.findViewById(R.id.new_sp_tags)).setSelection(1);
		// Grid item 3 of the default pack is Default_3.png.
		form.findViewById(R.id.imb_entry_emotion).performClick();
		EmotionDialog emotions = (EmotionDialog) ShadowDialog.getLatestDialog();
		((GridView) emotions.findViewById(R.id.gridEmoticon)).performItemClick(null, 3, 3);
		assertFalse(emotions.isShowing());
		assertShows(form, R.id.imb_entry_emotion, "assets://Emoticon/Default/Default_3.png");

		// Saving finishes the form, and the new row is third, after the entry present at start and
		// Old.
		form.findViewById(R.id.rel_right).performClick();
		assertTrue(form.isFinishing());
		List<Entry> all = DiaryApplication.getEntryDao().loadAll();
		assertEquals(3, all.size());
		Entry e = all.get(2);
		assertEquals("Sea", e.getTitle());
		assertEquals("Swam far", e.getContent());
		assertEquals(day.get(Calendar.DATE), e.getCalendar().get(Calendar.DATE));
		assertEquals(day.get(Calendar.MONTH), e.getCalendar().get(Calendar.MONTH));
		assertEquals(7, e.getCalendar().get(Calendar.HOUR_OF_DAY));
		assertEquals(5, e.getCalendar().get(Calendar.MINUTE));
		// Spinner positions follow the order of the stored arrays, so indexes 2 and 1 name the
		// chosen category and tag.
		assertEquals(Utils.readSharedPreferences("category", form)[2], e.getCategory());
		assertEquals(Utils.readSharedPreferences("tags", form)[1], e.getTag());
		assertEquals("assets://Emoticon/Default/Default_3.png", e.getEmoticonPosition());

		// Pausing and resuming reloads the grid. It holds two of the three rows, because Old, from
		// last year, is outside the shown month.
		main.pause().resume();
		GridView grid = (GridView) main.get().findViewById(R.id.grid_entry);
		assertEquals(2, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(position(grid, e), null, grid);
		assertEquals("Sea", ((TextView) row.findViewById(R.id.tev_entry_title)).getText().toString());
	}

	@Test
	public void leftButtonAsksBeforeDiscardingTypedText() {
		MainActivity main = main();
		NewActivity form = openForm(main);
		// With nothing typed, the left button finishes at once without asking.
		form.findViewById(R.id.rel_left).performClick();
		assertTrue(form.isFinishing());

		form = openForm(main);
		((EditText) form.findViewById(R.id.et_new_entry)).setText("Draft");
		form.findViewById(R.id.rel_left).performClick();
		CustomDialog ask = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(form.getString(R.string.dialog_entry_not_save_text), ask.tvText.getText().toString());
		// Negative keeps the form open; positive then discards the draft, leaving only the entry
		// present before.
		ask.btNegative.performClick();
		assertFalse(form.isFinishing());
		form.findViewById(R.id.rel_left).performClick();
		((CustomDialog) ShadowDialog.getLatestDialog()).btPositive.performClick();
		assertTrue(form.isFinishing());
		assertEquals(1, DiaryApplication.getEntryDao().count());
	}

	@Test
	public void savingWithNoCategoryShowsAlertAndStoresNothing() {
		MainActivity main = main();
		// With no stored categories, the save is refused with an alert and the form stays open.
		main.getSharedPreferences("category", 0).edit().clear().commit();
		NewActivity form = openForm(main);
		((EditText) form.findViewById(R.id.et_new_title)).setText("Sea");
		form.findViewById(R.id.rel_right).performClick();
		CustomDialog alert = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// The alert shows dialog_alert_cat_not_empty, and the count stays at the single entry
		// present before.
		assertEquals(form.getString(R.string.dialog_alert_cat_not_empty), alert.tvText.getText().toString());
		assertFalse(form.isFinishing());
		assertEquals(1, DiaryApplication.getEntryDao().count());
	}

	@Test
	public void savingWithNoTagsStoresAndUpdatesTheEntryWithoutTag() {
		MainActivity main = main();
		// With no stored tags, the entry is still saved, with an empty string as its tag.
		main.getSharedPreferences("tags", 0).edit().clear().commit();
		NewActivity form = openForm(main);
		((EditText) form.findViewById(R.id.et_new_title)).setText("Sea");
		form.findViewById(R.id.rel_right).performClick();
		assertTrue(form.isFinishing());
		// Index 1 is the new row, after the one present at start.
		Entry sea = DiaryApplication.getEntryDao().loadAll().get(1);
		assertEquals("", sea.getTag());

		// Reopens the entry by id in the edit screen; saving with the empty tag updates the title
		// in place.
		EditActivity edit = Robolectric.buildActivity(EditActivity.class,
				new Intent().putExtra("entry_id", (long) sea.getId())).setup().get();
		((EditText) edit.findViewById(R.id.et_new_title)).setText("Storm");
		edit.findViewById(R.id.rel_right).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Storm", DiaryApplication.getEntryDao().load(sea.getId()).getTitle());
	}

	@Test
	public void addCategoryAndTagFromFormStoresAndSelectsThemButIgnoresBlank() {
		NewActivity form = openForm(main());
		Spinner category = (Spinner) form.findViewById(R.id.new_sp_category);
		Spinner tags = (Spinner) form.findViewById(R.id.new_sp_tags);
		// Whitespace-only input stores nothing, yet the dialog still closes.
		int stored = Utils.readSharedPreferences("tags", form).length;
		answerInput(tags, "   ");
		assertEquals(stored, Utils.readSharedPreferences("tags", form).length);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		answerInput(category, "Work");
		answerInput(tags, "Beach");
		// Each added value is stored with itself as key and then selected in its spinner, and the
		// tag list grows by exactly one.
		assertEquals("Work", form.getSharedPreferences("category", 0).getString("Work", null));
		assertEquals("Beach", form.getSharedPreferences("tags", 0).getString("Beach", null));
		assertEquals("Work", category.getSelectedItem());
		assertEquals("Beach", tags.getSelectedItem());
		assertEquals(stored + 1, tags.getAdapter().getCount());
	}

	@Test
	public void readEntryFromGridShowsItsValuesAndDeleteRemovesIt() throws Exception {
		// Rain has no title but has a picture, tag and emoticon, while Lunch has only a title;
		// both lie on day 1 at hours 2 and 3.
		Entry rain = add("", "Rain", thisMonth(2), "Home", picture(), "assets://Emoticon/Default/Default_5.png");
		Entry lunch = add("Lunch", "", thisMonth(3), "", null, "");
		MainActivity main = main();

		ShowActivity show = open(main, rain, ShowActivity.class);
		// The show screen's date fields are compared with Utils.splitCalendar's split of the same
		// calendar.
		EntryCalendar ec = Utils.splitCalendar(rain.getCalendar());
		assertEquals(ec.getDayOfMonth(), text(show, R.id.tev_entry_dayOfMonth));
		assertEquals(ec.getMonth(), text(show, R.id.tev_entry_month));
		assertEquals(ec.getTime(), text(show, R.id.tev_entry_time));
		// An empty title hides its view, and so do Lunch's empty content and tag below.
		assertEquals(View.GONE, show.findViewById(R.id.tev_entry_title).getVisibility());
		assertEquals("Rain", text(show, R.id.tev_entry_content));
		assertEquals("Work", text(show, R.id.tev_entry_category));
		assertEquals("Home", text(show, R.id.tev_entry_tag));
		assertEquals(View.VISIBLE, show.findViewById(R.id.imv_entry_image).getVisibility());
		assertNotNull(((ImageView) show.findViewById(R.id.imv_entry_image)).getDrawable());
		assertShows(show, R.id.imb_entry_emotion, "assets://Emoticon/Default/Default_5.png");

		show = open(main, lunch, ShowActivity.class);
		assertEquals("Lunch", text(show, R.id.tev_entry_title));
		assertEquals(View.GONE, show.findViewById(R.id.tev_entry_content).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.tev_entry_tag).getVisibility());
		// rel_menu2 asks first; confirming deletes only Lunch and finishes the screen.
		show.findViewById(R.id.rel_menu2).performClick();
		((CustomDialog) ShadowDialog.getLatestDialog()).btPositive.performClick();
		assertTrue(show.isFinishing());
		assertNull(DiaryApplication.getEntryDao().load(lunch.getId()));
		assertNotNull(DiaryApplication.getEntryDao().load(rain.getId()));
	}

	@Test
	public void editEntryFromShowAndFromLongPressMenuUpdatesTheSameEntry() {
		Entry rain = add("Rain", "Wet", thisMonth(2), "", null, "");
		// Stores Work as a category so the edit spinner has it to select.
		Utils.writeSharedPreferences(RuntimeEnvironment.getApplication(), "category", "Work");
		MainActivity main = main();
		// Long-press Edit only starts EditActivity with the entry id; the edit itself goes through
		// the show screen below.
		longPress(main, rain).tvEdit.performClick();
		Intent fromMenu = shadowOf(main).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), fromMenu.getComponent().getClassName());
		assertEquals((long) rain.getId(), fromMenu.getLongExtra("entry_id", 0));

		ShowActivity show = open(main, rain, ShowActivity.class);
		show.findViewById(R.id.rel_menu1).performClick();
		Intent intent = shadowOf(show).getNextStartedActivity();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		TestUtil.idle();
		// The edit screen opens filled with the entry's title, text, day and category.
		assertEquals("Rain", text(edit, R.id.et_new_title));
		assertEquals("Wet", text(edit, R.id.et_new_entry));
		assertEquals(Utils.splitCalendar(rain.getCalendar()).getDayOfMonth(), text(edit, R.id.tev_entry_dayOfMonth));
		assertEquals("Work", ((Spinner) edit.findViewById(R.id.new_sp_category)).getSelectedItem());

		((EditText) edit.findViewById(R.id.et_new_title)).setText("Storm");
		Calendar other = lastYear();
		pickDate(edit, other);
		// The count stays at 2, the entry present at start plus Rain, so saving updated Rain
		// instead of inserting a copy, and the content and category are kept.
		edit.findViewById(R.id.rel_right).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(2, DiaryApplication.getEntryDao().count());
		Entry stored = DiaryApplication.getEntryDao().load(rain.getId());
		assertEquals("Storm", stored.getTitle());
		assertEquals("Wet", stored.getContent());
		assertEquals("Work", stored.getCategory());
		// Year, month and day all follow the date picked from last year.
		assertEquals(other.get(Calendar.YEAR), stored.getCalendar().get(Calendar.YEAR));
		assertEquals(other.get(Calendar.MONTH), stored.getCalendar().get(Calendar.MONTH));
		assertEquals(other.get(Calendar.DATE), stored.getCalendar().get(Calendar.DATE));
	}

	@Test
	public void longPressDeleteAsksThenRemovesEntryAndGridReloads() {
		Entry rain = add("Rain", "Wet", thisMonth(2), "", null, "");
		Entry old = add("Old", "Past", lastYear(), "", null, "");
		MainActivity main = main();
		GridView grid = (GridView) main.findViewById(R.id.grid_entry);
		assertEquals(2, grid.getAdapter().getCount());
		// Long-press Delete asks with dialog_delete_entry before removing anything.
		longPress(main, rain).tvDelete.performClick();
		CustomDialog ask = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_delete_entry), ask.tvText.getText().toString());
		ask.btPositive.performClick();
		assertNull(DiaryApplication.getEntryDao().load(rain.getId()));
		assertNotNull(DiaryApplication.getEntryDao().load(old.getId()));
		// The grid is looked up again after the reload and now holds only the entry present at
		// start.
		grid = (GridView) main.findViewById(R.id.grid_entry);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void dateDialogSetWithoutMovingKeepsTheShownDate() {
		Entry old = add("Old", "Past", lastYear(), "", null, "");
		EditActivity edit = Robolectric.buildActivity(EditActivity.class,
				new Intent().putExtra("entry_id", old.getId())).setup().get();
		// Confirming the untouched date dialog keeps the entry's own date rather than today's; the
		// year view carries a leading space.
		edit.findViewById(R.id.layout_date).performClick();
		((CustomDialog) ShadowDialog.getLatestDialog()).btPositive.performClick();
		EntryCalendar ec = Utils.splitCalendar(old.getCalendar());
		assertEquals(ec.getDayOfMonth(), text(edit, R.id.tev_entry_dayOfMonth));
		assertEquals(ec.getMonth(), text(edit, R.id.tev_entry_month));
		assertEquals(" " + ec.getYear(), text(edit, R.id.tev_entry_year));
	}

	/** Waits for the image loader until the view holds the bitmap it loaded for uri. */
	private static void assertShows(Activity activity, int id, String uri) throws InterruptedException {
		ImageView view = (ImageView) activity.findViewById(id);
		// Up to 100 rounds 20 ms apart. The memory cache can hold one uri at several sizes, so all
		// bitmaps cached for it are searched. A match proves the view shows what was loaded for
		// this uri, not a placeholder or another picture.
		for (int i = 0; i < 100; i++) {
			TestUtil.idle();
			if (view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
					ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap())) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("not shown: " + uri);
	}

	private static MainActivity main() {
		// Idling after setup lets the main screen's start-up work finish before any click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestUtil.idle();
		return main;
	}

	private static NewActivity openForm(MainActivity main) {
		// The form is built from the Intent that this click recorded.
		main.findViewById(R.id.rel_menu1).performClick();
		NewActivity form = Robolectric.buildActivity(NewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TestUtil.idle();
		return form;
	}

	private static <T extends Activity> T open(MainActivity main, Entry entry, Class<T> type) {
		GridView grid = (GridView) main.findViewById(R.id.grid_entry);
		int pos = position(grid, entry);
		// The click passes the child at pos, which matches the adapter position only while the
		// grid's first item is on screen, together with the entry id.
		grid.performItemClick(grid.getChildAt(pos), pos, entry.getId());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestUtil.idle();
		return activity;
	}

	private static CustomDialog longPress(MainActivity main, Entry entry) {
		GridView grid = (GridView) main.findViewById(R.id.grid_entry);
		int pos = position(grid, entry);
		View item = grid.getChildAt(pos);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the main screen started on its own (the permission request)
		}
		// getLeft and getTop are relative to the grid, so x and y give the item's centre in the
		// grid's own coordinates.
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Press and release share one down time, and idling between them runs the main-thread work
		// the press queued.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		TestUtil.idle();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		TestUtil.idle();
		CustomDialog menu = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, menu.layoutActionItem.getVisibility());
		// The press is taken by the options, so releasing it opens no entry.
		assertNull(shadowOf(main).getNextStartedActivity());
		return menu;
	}

	private static int position(GridView grid, Entry entry) {
		// Finds the row whose adapter id equals the entry id, and fails naming the title when it
		// is absent.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItemId(i) == entry.getId()) {
				return i;
			}
		}
		throw new AssertionError("not in grid: " + entry.getTitle());
	}

	/** Presses the add button beside the spinner and answers its dialog. */
	private static void answerInput(Spinner spinner, String input) {
		((ViewGroup) spinner.getParent()).getChildAt(2).performClick();
		// The text goes into the dialog's field before its positive button confirms it.
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		dialog.etInput.setText(input);
		dialog.btPositive.performClick();
	}

	private static void pickDate(Activity form, Calendar day) {
		form.findViewById(R.id.layout_date).performClick();
		CustomDialog picker = (CustomDialog) ShadowDialog.getLatestDialog();
		// Month is zero-based in both Calendar and DatePicker, so it passes through unchanged.
		picker.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.btPositive.performClick();
	}

	private static Entry add(String title, String content, Calendar day, String tag, byte[] pic, String emoticon) {
		// A null id lets the DAO assign one on insert, which the tests then read back with getId;
		// the category is always Work.
		Entry entry = new Entry(null, 0, title, content, day, "Work", tag, pic, null, emoticon);
		DiaryApplication.getEntryDao().insert(entry);
		return entry;
	}

	private static Calendar thisMonth(int hour) {
		// Day 1 of the current month at the given hour, so the entry always lies in the month the
		// grid shows.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DATE, 1);
		day.set(Calendar.HOUR_OF_DAY, hour);
		return day;
	}

	private static Calendar lastYear() {
		Calendar day = Calendar.getInstance();
		// 10 March at 9:30 one year back, which is never in the current month.
		day.set(day.get(Calendar.YEAR) - 1, Calendar.MARCH, 10, 9, 30);
		return day;
	}

	private static byte[] picture() {
		// A blank 40 by 30 PNG, enough for the show screen to decode and display.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

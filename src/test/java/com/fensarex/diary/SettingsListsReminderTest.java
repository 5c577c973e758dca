/*
 * Drives the settings screens: deleting categories and tags, storing the reminder's time and days
 * and scheduling its alarm, the reminder receiver's once-per-minute posting, and the feedback,
 * rating and other-apps rows. Most screens are reached by tapping a list row and then building the
 * activity from the intent that tap started, through open. Preferences are written and read
 * directly to set up and check state, and static flags on DiaryApplication and
 * ListFragmentSlideMenu are put back after every test.
 */
package com.fensarex.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fensarex.diary.activity.CategoriesActivity;
import com.fensarex.diary.activity.CategoriesAndTagActivity;
import com.fensarex.diary.activity.SettingMenuActivity;
import com.fensarex.diary.activity.SetupDateTimeNotificationActivity;
import com.fensarex.diary.activity.TagsShowActivity;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.model.CategoryItem;
import com.fensarex.diary.receiver.AlarmManagerBroadcastReceiver;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/** Settings rows 0-3 and menu row 5: categories, tags, reminder, feedback, rating, other apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsListsReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * These static flags outlive a single test, so each is reset to false so that no value leaks
	 * into the next test.
	 */
	@After
	public void resetStatics() {
		DiaryApplication.isShow = false;
		DiaryApplication.isPressed = false;
		DiaryApplication.isUpdated = false;
		ListFragmentSlideMenu.isSlide = false;
	}

	@Test
	public void categoriesCheckedByRowOrBoxAreDeletedAfterConfirming() {
		prefs("category", "Work", "Home", "Travel");
		// Settings row 0 leads to the categories-and-tags list, whose row 0 opens the categories
		// screen.
		CategoriesActivity cats = open(open(settings(), R.id.lv_menu_setting, 0, CategoriesAndTagActivity.class),
				R.id.list_cate_tag, 0, CategoriesActivity.class);
		ListView lv = (ListView) cats.findViewById(R.id.lv_cate_tags);
		// Names were written as Work, Home, Travel but are listed sorted, so row 0 is Home and row
		// 2 is Work.
		assertEquals("[Home, Travel, Work]", names(lv).toString());

		CheckBox home = box(lv, 0);
		// Tapping the row itself, whose view is the checkbox's parent, must tick the box just as
		// tapping the box does.
		lv.performItemClick((View) home.getParent(), 0, 0);
		assertTrue("a tapped row shows checked", box(lv, 0).isChecked());
		// Work is ticked through its own checkbox; after the top bar's first menu button and the
		// confirm dialog, only Travel is left in both the preferences and the list.
		box(lv, 2).performClick();
		cats.getTopBar().getRelMenu1().performClick();
		confirm();

		assertEquals("[Travel]", keys("category").toString());
		assertEquals("[Travel]", names(lv).toString());
	}

	@Test
	public void checkAllTagsDeletesThemAndStripsThemFromEntries() {
		// The empty tag is stored first, as on a fresh install; it must stay out of the list and
		// survive deleting all tags.
		prefs("tags", "", "Work", "Home");
		// An entry tagged Work lets the test check that deleting the tag also clears it from
		// stored entries.
		long id = DiaryApplication.getEntryDao().insert(
				new Entry(null, 0, "t", "c", Calendar.getInstance(), "cat", "Work", null, "", ""));
		TagsShowActivity tags = open(open(settings(), R.id.lv_menu_setting, 0, CategoriesAndTagActivity.class),
				R.id.list_cate_tag, 1, TagsShowActivity.class);
		ListView lv = (ListView) tags.findViewById(R.id.lv_cate_tags);
		assertEquals("the empty tag is left out", "[Home, Work]", names(lv).toString());

		tags.findViewById(R.id.check_all).performClick();
		tags.getTopBar().getRelMenu1().performClick();
		confirm();

		assertEquals(Collections.singleton(""), keys("tags"));
		assertEquals("", DiaryApplication.getEntryDao().load(id).getTag());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void reminderTimeAndDaysAreStoredAndTheRepeatingAlarmSet() {
		SetupDateTimeNotificationActivity a = open(settings(), R.id.lv_menu_setting, 1,
				SetupDateTimeNotificationActivity.class);
		a.findViewById(R.id.btn_set_time).performClick();
		// The time button shows a CustomDialog; its picker is set to 07:05 and confirmed before
		// two day boxes are ticked.
		CustomDialog time = (CustomDialog) ShadowDialog.getLatestDialog();
		time.timePicker.setHour(7);
		time.timePicker.setMinute(5);
		time.btPositive.performClick();
		((CheckBox) a.findViewById(R.id.chk_monday)).performClick();
		((CheckBox) a.findViewById(R.id.chk_friday)).performClick();
		// Apply stores the hour, the minute and one boolean per day name in check_lock_app,
		// finishes the screen and schedules the alarm.
		a.findViewById(R.id.btn_apply).performClick();

		SharedPreferences p = app.getSharedPreferences("check_lock_app", 0);
		assertEquals(7, p.getInt("hour_of_day", -1));
		assertEquals(5, p.getInt("minute", -1));
		assertTrue(p.getBoolean("Monday", false) && p.getBoolean("Friday", false));
		// Unticked days must be stored as false rather than left out, since the defaults read here
		// are true.
		assertTrue(!p.getBoolean("Sunday", true) && !p.getBoolean("Tuesday", true));
		assertTrue(a.isFinishing());
		// The next scheduled alarm must use wall-clock wake-up time, repeat at an interval of 5000
		// ms and target AlarmManagerBroadcastReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(5000, alarm.interval);
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A new instance of the screen must read the stored values back; the time has no zero
		// padding, so 7 and 5 show as 7:5.
		SetupDateTimeNotificationActivity again = Robolectric.buildActivity(
				SetupDateTimeNotificationActivity.class).setup().get();
		assertEquals("7:5", ((TextView) again.findViewById(R.id.tv_dislay_time)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chk_friday)).isChecked());
	}

	@Test
	public void reminderPostsOnceOnAChosenDayAtItsMinuteOnly() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Integer> posted;
		Calendar now;
		do { // the ticks read the real clock: run them again if the minute turned meanwhile
			now = Calendar.getInstance();
			Calendar tomorrow = (Calendar) now.clone();
			tomorrow.add(Calendar.DATE, 1);
			String today = day(now), other = day(tomorrow);
			int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
			posted = new ArrayList<>();
			DiaryApplication.isShow = true; // as last week's reminder left it
			// (m + 30) % 60 always differs from m; at minute 45 it gives 15, in the same hour.
			tick(nm, posted, h, (m + 30) % 60, today); // another minute
			tick(nm, posted, h, m, other); // another day
			tick(nm, posted, h, m, today);
			tick(nm, posted, h, m, today); // the next tick in the same minute
		} while (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE));
		// Wrong minute and wrong day post nothing, the matching tick posts one notification and a
		// second tick in the same minute posts none, although isShow started true.
		assertEquals("[0, 0, 1, 0]", posted.toString());
	}

	@Test
	public void feedbackOpensMailChooserOrAlertsWithoutMailClient() {
		SettingMenuActivity s = settings();
		ListView lv = (ListView) s.findViewById(R.id.lv_menu_setting);
		// Row 2 is feedback; with no mail app resolvable for the send intent, nothing starts and
		// an error toast is shown.
		lv.performItemClick(null, 2, 2);
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals(s.getString(R.string.setting_write_dev_error),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		// Registering an activity for ACTION_SEND with type message/rfc822 makes a mail client
		// resolvable, so the same tap now starts a chooser wrapping that send intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
		lv.performItemClick(null, 2, 2);
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void rateOpensStorePageInWebOrStoreApp() {
		SettingMenuActivity s = settings();
		ListView lv = (ListView) s.findViewById(R.id.lv_menu_setting);
		// Row 3 opens the store page on the web while the store app's package is not installed,
		// and a market URI once it is.
		lv.performItemClick(null, 3, 3);
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.fensarex.diary", web.getDataString());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		lv.performItemClick(null, 3, 3);
		assertEquals("market://details?id=com.fensarex.diary", shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void otherAppsMenuRowSearchesTheStore() {
		SettingMenuActivity s = settings();
		// The top bar's back area opens the slide menu; its fragment's row 5 asks the store to
		// search for the publisher's apps.
		s.getTopBar().getLilBack().performClick();
		TestUtil.idle();
		ListFragmentSlideMenu menu = (ListFragmentSlideMenu) s.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame);
		menu.getListView().performItemClick(null, 5, 5);
		Intent search = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("market://search?q=pub:SampleStudio", search.getDataString());
	}

	private SettingMenuActivity settings() {
		SettingMenuActivity s = Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
		TestUtil.idle();
		return s;
	}

	/** Taps row pos of the list, then starts the screen that tap asked for. */
	private <T extends Activity> T open(Activity from, int listId, int pos, Class<T> screen) {
		((ListView) from.findViewById(listId)).performItemClick(null, pos, pos);
		// The tap only records the intent; asserting its class and building the screen from that
		// same intent keeps its extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, i).setup().get();
		TestUtil.idle();
		return a;
	}

	/**
	 * Writes each value under the given name; keys later reads the preference file of that name,
	 * so the checks rely on each value becoming a key there.
	 */
	private void prefs(String name, String... values) {
		for (String v : values) {
			Utils.writeSharedPreferences(app, name, v);
		}
	}

	private TreeSet<String> keys(String name) {
		return new TreeSet<>(app.getSharedPreferences(name, 0).getAll().keySet());
	}

	/**
	 * Idles first so updates posted by a confirm dialog are applied before the adapter is read.
	 */
	private static List<String> names(ListView lv) {
		TestUtil.idle();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((CategoryItem) lv.getAdapter().getItem(i)).getCateName());
		}
		return out;
	}

	/**
	 * Draws the root so the list has laid out its child views; children are indexed from the first
	 * visible row, so pos is shifted by getFirstVisiblePosition.
	 */
	private static CheckBox box(ListView lv, int pos) {
		TestUtil.draw(lv.getRootView());
		return (CheckBox) lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(R.id.chk_item);
	}

	/**
	 * Presses the positive button of the newest dialog, the delete confirmation, and runs what it
	 * posted.
	 */
	private static void confirm() {
		((CustomDialog) ShadowDialog.getLatestDialog()).btPositive.performClick();
		TestUtil.idle();
	}

	/**
	 * US English weekday names such as Monday match the keys the reminder screen stores, whatever
	 * the default locale.
	 */
	private static String day(Calendar c) {
		return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
	}

	/** Stores the reminder as the screen does, runs the receiver once and notes what it posted. */
	private void tick(NotificationManager nm, List<Integer> posted, int hour, int minute, String day) {
		// clear() on the same editor is applied before the puts, so the previous tick's day flag
		// is removed and only one day stays chosen.
		SharedPreferences.Editor e = app.getSharedPreferences("check_lock_app", 0).edit().clear();
		e.putInt("hour_of_day", hour).putInt("minute", minute).putBoolean(day, true).commit();
		new AlarmManagerBroadcastReceiver().onReceive(app, new Intent(app, AlarmManagerBroadcastReceiver.class));
		List<Notification> n = shadowOf(nm).getAllNotifications();
		for (Notification one : n) {
			assertEquals(app.getString(R.string.messege_notifi), shadowOf(one).getContentText().toString());
		}
		posted.add(n.size());
		// Cancelling all notifications keeps the next tick's count from including this one's.
		nm.cancelAll();
	}
}

/*
 * Covers the theme picker, buying themes and removing ads when no purchase can go through, ad
 * slots that never fill, backup and restore, the information page and the menu's home row. Screens
 * are mostly reached by tapping a slide-menu row on a built activity and building whatever
 * activity that tap started, through startFrom. Permissions are granted before each test, and
 * static flags and owned products are reset both before and after each test. BillingProcessor
 * lists any product at the price text n/a and reports as purchased only the ids in its owned set.
 */
package com.fensarex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.Owned;
import com.fensarex.diary.activity.BackupRestoreActivity;
import com.fensarex.diary.activity.InformationActivity;
import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.activity.SettingMenuActivity;
import com.fensarex.diary.activity.ShowActivity;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.daoentity.ThemeEntry;
import com.fensarex.diary.model.MenuSettingEntry;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.CustomDialog;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Settings jobs 4-5 (themes, buying, ads), backup and restore, information and the menu's home row. */
@RunWith(RobolectricTestRunner.class)
public class ThemesBackupMenuTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		reset();
	}

	@After
	public void reset() {
		Owned.clear();
		ListFragmentSlideMenu.isSlide = false;
		AppConstant.isThemeChanged = false;
		AppConstant.isBuyTheme = false;
		DiaryApplication.isUpdated = false;
		DiaryApplication.isPressed = false;
	}

	@Test
	public void pickedThemeIsStoredAndTheScreensDrawIt() {
		DiaryApplication.getThemeDao().insert(new ThemeEntry(null, 1L, "Sea"));
		DiaryApplication.getThemeDao().insert(new ThemeEntry(null, 1L, "Rain"));
		// Only Sea's product id is owned, so the picker must list Sea after the three built-in
		// themes but leave Rain out.
		Owned.add(app.getString(R.string.id_purcharse_theme) + "sea");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		TestUtil.idle();
		View root = mc.get().findViewById(R.id.activity);
		// The main screen starts with no background, which is what its layout gives.
		assertNull(root.getBackground());

		SettingMenuActivity settings = startFrom(mc.get(), 3);
		// Main is paused while settings is in front and resumed afterwards, so the screen is
		// checked again after it resumes with the picked theme.
		mc.pause();
		// Settings row 4 opens the theme dialog.
		clickRow((ListView) settings.findViewById(R.id.lv_menu_setting), 4);
		ListView themes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < themes.getAdapter().getCount(); i++) {
			names.add(((ThemeEntry) themes.getAdapter().getItem(i)).getName());
		}
		assertEquals(Arrays.asList("Default", "Noel", "NewYear", "Sea"), names);
		clickRow(themes, 1);
		// Row 1 stores Noel under theme in check_lock_app and finishes the settings screen.
		assertEquals("Noel", app.getSharedPreferences("check_lock_app", 0).getString("theme", null));
		assertTrue(settings.isFinishing());

		mc.resume();
		assertTrue(root.getBackground() instanceof BitmapDrawable);
		GridView grid = (GridView) mc.get().findViewById(R.id.grid_entry);
		View row = grid.getAdapter().getView(0, null, grid);
		// Each grid cell's ll_entry background must come from custom_entry_2 under this theme.
		assertEquals(R.drawable.custom_entry_2,
				shadowOf(row.findViewById(R.id.ll_entry).getBackground()).getCreatedFromResId());
		// The information screen's menu must draw the theme's bitmap too.
		assertTrue(menu(start(InformationActivity.class)).getView().getBackground() instanceof BitmapDrawable);

		// Default puts back the background that the layout gave (none, on the main screen).
		settings = startFrom(mc.get(), 3);
		mc.pause();
		clickRow((ListView) settings.findViewById(R.id.lv_menu_setting), 4);
		clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview), 0);
		mc.resume();
		assertNull(root.getBackground());
	}

	@Test
	public void newThemeAndNoAdsCannotBeBoughtWithoutAStore() {
		DiaryApplication.getThemeDao().insert(new ThemeEntry(null, 1L, "Rain"));
		SettingMenuActivity settings = start(SettingMenuActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.lv_menu_setting);

		// No account: the user is told and the account picker opens.
		clickRow(rows, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_newTheme).performClick();
		assertEquals(app.getString(R.string.no_account), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(settings).getNextStartedActivity());

		// With an account added, the same choice opens the buy grid, where Rain is offered at the
		// n/a price text that getPurchaseListingDetails returns.
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		clickRow(rows, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_newTheme).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) buy.findViewById(R.id.gv_theme);
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("Rain", text(item, R.id.tv_nameTheme));
		assertEquals("n/a", text(item, R.id.tv_Price));

		// Row 5 asks to remove ads; confirming closes the dialog, the row then shows the
		// no-billing text and no theme purchase is flagged.
		clickRow(rows, 5);
		CustomDialog ask = (CustomDialog) ShadowDialog.getLatestDialog();
		ask.btPositive.performClick();
		TestUtil.idle();
		assertFalse(ask.isShowing());
		assertEquals(app.getString(R.string.setting_banner_No_billing),
				((MenuSettingEntry) rows.getAdapter().getItem(5)).getContent());
		assertFalse(AppConstant.isBuyTheme);
	}

	@Test
	public void adsThatNeverLoadLeaveMainAndShowUsable() {
		MainActivity main = start(MainActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog exists but has been dismissed, so the screen is not blocked.
		assertTrue(loading instanceof ProgressDialog && !loading.isShowing());

		GridView grid = (GridView) main.findViewById(R.id.grid_entry);
		clickRow(grid, 0);
		// Tapping the first grid cell starts ShowActivity, built here from the started intent.
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		LinearLayout ads = (LinearLayout) show.findViewById(R.id.layout_ads_show);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		TestUtil.idle();
		// An AdView is placed first, but after idling its container is GONE and the scroll view
		// keeps a bottom padding of 5, while the entry text still shows.
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(5, show.findViewById(R.id.layout_sv_show).getPaddingBottom());
		assertEquals(((Entry) grid.getAdapter().getItem(0)).getContent(), text(show.getWindow().getDecorView(),
				R.id.tev_entry_content));
	}

	@Test
	public void ownedNoAdsIsShownInSettingsAndTakesTheAdsAway() {
		// With the ad-removal product owned, row 5 shows the Yes text, and tapping it only toasts
		// that same text.
		Owned.add(AppConstant.PRODUCT_ID_ADS);
		ListView rows = (ListView) start(SettingMenuActivity.class).findViewById(R.id.lv_menu_setting);
		String removed = app.getString(R.string.setting_banner_Yes_billing);
		assertEquals(removed, ((MenuSettingEntry) rows.getAdapter().getItem(5)).getContent());
		clickRow(rows, 5);
		assertEquals(removed, ShadowToast.getTextOfLatestToast());

		start(MainActivity.class);
		// The main screen must not open a progress dialog once ad removal is owned.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// get(0) needs at least one entry, which the freshly started main screen provides.
		Intent intent = new Intent(app, ShowActivity.class).putExtra("entry_id",
				DiaryApplication.getEntryDao().loadAll().get(0).getId());
		LinearLayout ads = (LinearLayout) Robolectric.buildActivity(ShowActivity.class, intent).setup().get()
				.findViewById(R.id.layout_ads_show);
		assertEquals(View.GONE, ads.getVisibility());
		// The ad container is hidden and left empty: no AdView is added at all.
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void restoreBringsBackExactlyTheBackedUpEntries() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		TestUtil.idle();
		BackupRestoreActivity backup = startFrom(mc.get(), 1);
		// Main stays paused during backup and restore, so the grid read after resuming must
		// reflect the restore.
		mc.pause();
		// The entries present when the backup is taken, as title/content strings in load order.
		List<String> saved = contents(DiaryApplication.getEntryDao().loadAll());
		ListView rows = (ListView) backup.findViewById(R.id.lv_menu_setting);
		// Row 0 backs up and row 1 restores, each after a confirm dialog.
		clickRow(rows, 0);
		((CustomDialog) ShadowDialog.getLatestDialog()).btPositive.performClick();
		assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());

		// Deleting everything and adding a newer entry shows that restore replaces the table
		// rather than merging into it.
		DiaryApplication.getEntryDao().deleteAll();
		DiaryApplication.getEntryDao().insert(new Entry(null, 0, "later", "after backup",
				Calendar.getInstance(), "c", "", null, "", ""));
		clickRow(rows, 1);
		((CustomDialog) ShadowDialog.getLatestDialog()).btPositive.performClick();
		assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals(saved, contents(DiaryApplication.getEntryDao().loadAll()));

		mc.resume();
		Adapter shown = ((GridView) mc.get().findViewById(R.id.grid_entry)).getAdapter();
		List<Entry> listed = new ArrayList<Entry>();
		for (int i = 0; i < shown.getCount(); i++) {
			listed.add((Entry) shown.getItem(i));
		}
		// The main grid after resuming must list the same entries in the same order.
		assertEquals(saved, contents(listed));
	}

	@Test
	public void restoreWithoutBackupTellsAndChangesNothing() {
		DiaryApplication.getEntryDao().insert(new Entry(null, 0, "kept", "entry",
				Calendar.getInstance(), "c", "", null, "", ""));
		// Only one entry exists and this test makes no backup, so restore has nothing to read.
		BackupRestoreActivity backup = start(BackupRestoreActivity.class);
		clickRow((ListView) backup.findViewById(R.id.lv_menu_setting), 1);
		((CustomDialog) ShadowDialog.getLatestDialog()).btPositive.performClick();
		assertEquals(app.getString(R.string.un_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("kept/entry"), contents(DiaryApplication.getEntryDao().loadAll()));
		assertFalse(DiaryApplication.isUpdated);
	}

	@Test
	public void informationRowOpensTheInformationPage() throws Exception {
		// Menu row 4 opens InformationActivity.
		InformationActivity info = startFrom(start(MainActivity.class), 4);
		String url = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals("file:///android_asset/pages/information.html", url);
		// read() returns -1 for an empty asset, so a positive first byte shows the page file
		// exists and is not empty.
		assertTrue(app.getAssets().open("pages/information.html").read() > 0);
	}

	@Test
	public void homeRowBringsMainBackOrClosesItsMenu() {
		ActivityController<InformationActivity> ic = Robolectric.buildActivity(InformationActivity.class).setup();
		InformationActivity info = ic.get();
		// The back area opens the slide menu; settle lets it finish moving before its state is
		// read.
		info.getTopBar().getLilBack().performClick();
		assertTrue(settle(info).isDrawerOpen(GravityCompat.START));
		clickRow(menu(info).getListView(), 0);
		Intent home = shadowOf(info).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Masking keeps the check on the CLEAR_TOP bit alone, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Pausing the information screen must close its menu.
		ic.pause();
		assertFalse(settle(info).isDrawerOpen(GravityCompat.START));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		main.getTopBar().getLilBack().performClick();
		assertTrue(settle(main).isDrawerOpen(GravityCompat.START));
		// On the main screen the home row only closes the menu and starts nothing.
		clickRow(menu(main).getListView(), 0);
		assertFalse(settle(main).isDrawerOpen(GravityCompat.START));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Builds a screen through setup and runs posted work, for screens not reached by a tap.
	 */
	private static <T extends Activity> T start(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		TestUtil.idle();
		return activity;
	}

	/** Taps the menu row on the given screen and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T startFrom(BaseActivity from, int menuRow) {
		// The menu row's tap only records an intent; its class name picks the activity type, and
		// the cast to T is unchecked, so the caller's expected type must match.
		clickRow(menu(from).getListView(), menuRow);
		Intent intent = shadowOf(from).getNextStartedActivity();
		T activity;
		try {
			activity = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Rethrown as an AssertionError because the method declares no checked exceptions.
			throw new AssertionError(e);
		}
		TestUtil.idle();
		return activity;
	}

	/**
	 * Finds the slide menu's list fragment in the menu_frame container.
	 */
	private static ListFragmentSlideMenu menu(BaseActivity activity) {
		return (ListFragmentSlideMenu) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	/**
	 * Idles and draws twice so the drawer reaches its settled place, including work the first draw
	 * posted, then returns the menu for reading.
	 */
	private static com.jeremyfeinstein.slidingmenu.lib.SlidingMenu settle(BaseActivity activity) {
		TestUtil.idle();
		TestUtil.draw(activity.getWindow().getDecorView());
		TestUtil.idle();
		TestUtil.draw(activity.getWindow().getDecorView());
		return activity.getSlidingMenu();
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// Passes a null view and the adapter's own id for the row to the list's click handling.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Reduces entries to title/content strings in list order, so list equality checks both content
	 * and order.
	 */
	private static List<String> contents(List<Entry> entries) {
		List<String> out = new ArrayList<String>();
		for (Entry e : entries) {
			out.add(e.getTitle() + "/" + e.getContent());
		}
		return out;
	}
}

/*
 * Checks how the app fetches emoticon and theme packs over HTTPS from a local DownloadServer and
 * what it does with them afterwards. Each test serves its own copy of the www tree under
 * stubs/server and routes HTTPS through the server's proxy port. Purchases are cleared before and
 * after each test. start() and settle() run the main looper until update.json has been answered,
 * no thread is inside DiaryAPI and the AsyncTask pool is idle. The assertions then read the DAO
 * rows, the unpacked folders on external storage and the server's request log. Owned.add turns an
 * offered pack into one the screens let the user pick.
 */
package com.fensarex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.Owned;
import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.activity.NewActivity;
import com.fensarex.diary.activity.SettingMenuActivity;
import com.fensarex.diary.daoentity.EmoticonEntry;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.daoentity.ThemeEntry;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.EmotionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import downloads.DownloadServer;

/** The download server stand-in (stubs/server) answers the app as it starts, over HTTPS, through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadServerTest {

	/** Colours of the served Meadow_bg.png and Meadow_menu.png. */
	private static final int GREEN = 0xFF00FF00, YELLOW = 0xFFFFFF00;

	/**
	 * The served tree is copied here for each test, so edits and renames never touch the files
	 * under stubs/server.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Its proxy port receives the app's HTTPS traffic while the system properties point at it.
	 */
	private DownloadServer server;
	/**
	 * Root of the served diary files; write() and the rename test change the copy beneath it.
	 */
	private File diary;

	@Before
	public void setUp() throws Exception {
		// The walk lists each directory before its contents, so target folders exist before their
		// files are copied. REPLACE_EXISTING lets the walk's first entry, the source root itself,
		// land on the www folder that newFolder already created.
		Path from = Paths.get("stubs/server/www"), www = tmp.newFolder("www").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, www.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		diary = www.resolve("inapp/diary").toFile();
		server = new DownloadServer(0, www.toFile(), 0);
		// The JVM's HTTPS connections read both properties, so the app's requests pass through the
		// local server; tearDown clears them again.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
		Application app = RuntimeEnvironment.getApplication();
		// The activities find these permissions granted and an account present as soon as they
		// start.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		// Purchases live in static state, so each test starts with nothing owned.
		Owned.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Stops the server before the proxy properties go, then resets purchases and the theme
		// flag so nothing carries into the next test.
		server.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		Owned.clear();
		AppConstant.isThemeChanged = false;
	}

	@Test
	public void startRecordsAndUnzipsPacksOnlyWhenNewAndLeavesNothingOfAMissingOne() throws Exception {
		// Meadow at 5, Smile at 7 and Gone at 1 are announced. Gone has no pack in the served
		// tree, so its zip answers 404 and no local folder is left, yet its row is still recorded.
		write("update.json", json("5"));
		start();
		assertEquals("[Default 0, Smile 7]", emoticons());
		assertEquals("[Meadow 5, Gone 1]", themes());
		assertEquals("[Meadow_bg.png, Meadow_icon.png, Meadow_menu.png, Meadow_preview.png]", files(AppConstant.FOLDER_THEME_UPDATE + "/Meadow"));
		assertEquals("[Smile_01.png, Smile_02.png, Smile_03.png, Smile_icon.png]", files(AppConstant.FOLDER_EMOTICON_UPDATE + "/Smile"));
		assertTrue(served().contains("Gone/Gone.zip 404"));
		assertFalse(local(AppConstant.FOLDER_THEME_UPDATE + "/Gone").exists());

		// Changes the served Meadow picture without changing any date, so the next start must not
		// fetch either pack again.
		write("Theme/Meadow/Meadow/Meadow_bg.png", "v2");
		start();
		assertFalse(served().contains("Meadow.zip"));
		assertFalse(served().contains("Smile.zip"));

		// Raising Meadow's date from 5 to 6 fetches only Meadow: its unpacked background now holds
		// the text v2, while Smile at an unchanged 7 is not requested.
		write("update.json", json("6"));
		start();
		assertEquals("[Meadow 6, Gone 1]", themes());
		assertEquals("v2", new String(Files.readAllBytes(local(AppConstant.FOLDER_THEME_UPDATE + "/Meadow/Meadow_bg.png").toPath())));
		assertFalse(served().contains("Smile.zip"));
	}

	@Test
	public void downloadedEmoticonPackHasItsTabAndServesTheEntryOnlyWhenOwned() throws Exception {
		start();
		NewActivity form = Robolectric.buildActivity(NewActivity.class).setup().get();
		TestUtil.idle();
		// Before any purchase the pack's tab is present but locked: there are two tabs, the price
		// reads n/a, the grid has no item listener, and Buy only closes the dialog.
		EmotionDialog dialog = openPack(form);
		assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.lnIcon)).getChildCount());
		assertTrue(dialog.isShowing());
		assertEquals("n/a", ((TextView) dialog.findViewById(R.id.tvPriceProduct)).getText().toString());
		assertNull(((GridView) dialog.findViewById(R.id.gridEmoticon)).getOnItemClickListener());
		dialog.findViewById(R.id.btBuy).performClick();
		assertFalse(dialog.isShowing());

		// The product id is the emoticon purchase prefix plus the lower-cased pack name; owning it
		// unlocks the grid.
		Owned.add(form.getString(R.string.id_purcharse_emoticon) + "smile");
		dialog = openPack(form);
		assertTrue(dialog.isShowing());
		GridView grid = (GridView) dialog.findViewById(R.id.gridEmoticon);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add((String) grid.getAdapter().getItem(i));
		// The adapter lists the three pictures but not Smile_icon.png; sorting keeps the check
		// independent of folder order.
		assertEquals("[Smile_01.png, Smile_02.png, Smile_03.png]", new TreeSet<String>(names).toString());
		// Position 1 is the adapter's second item, which is names.get(1), not the second sorted
		// name.
		grid.performItemClick(null, 1, 1);
		assertFalse(dialog.isShowing());
		form.findViewById(R.id.rel_right).performClick();
		List<Entry> all = DiaryApplication.getEntryDao().loadAll();
		assertEquals("file://" + Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE + "/Smile/" + names.get(1),
				all.get(all.size() - 1).getEmoticonPosition());
	}

	@Test
	public void downloadedThemeIsOfferedWithItsPictureAndOwnedDrawsTheBackgrounds() throws Exception {
		start();
		SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
		TestUtil.idle();
		ListView menu = (ListView) settings.findViewById(R.id.lv_menu_setting);
		// Menu item 4 opens the theme dialog, and tv_newTheme opens the shop grid, which offers
		// only Meadow; Gone, whose pack was missing, is not offered.
		menu.performItemClick(null, 4, 4);
		settings.dialog.findViewById(R.id.tv_newTheme).performClick();
		GridView grid = (GridView) settings.dialogBy.findViewById(R.id.gv_theme);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Meadow", ((TextView) cell.findViewById(R.id.tv_nameTheme)).getText().toString());
		assertEquals("n/a", ((TextView) cell.findViewById(R.id.tv_Price)).getText().toString());
		// The thumbnail is loaded on other threads, so pixel(ImageView) waits for it.
		assertEquals(GREEN, pixel((ImageView) cell.findViewById(R.id.img_theme)));
		grid.performItemClick(cell, 0, 0);
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals("n/a", ((TextView) preview.findViewById(R.id.tv_price)).getText().toString());
		preview.findViewById(R.id.btn_addBuy).performClick();
		assertFalse(preview.isShowing());
		// Without ownership the theme list keeps its three entries, and Meadow is not among them.
		menu.performItemClick(null, 4, 4);
		assertEquals(3, ((ListView) settings.dialog.findViewById(R.id.dialog_listview)).getAdapter().getCount());

		// Owning the theme makes Meadow the fourth list item. Picking it finishes settings, and a
		// fresh main screen draws Meadow's green background and yellow menu.
		Owned.add(settings.getString(R.string.id_purcharse_theme) + "meadow");
		menu.performItemClick(null, 4, 4);
		ListView themes = (ListView) settings.dialog.findViewById(R.id.dialog_listview);
		assertEquals(4, themes.getAdapter().getCount());
		assertEquals("Meadow", ((ThemeEntry) themes.getAdapter().getItem(3)).getName());
		themes.performItemClick(null, 3, 3);
		assertTrue(settings.isFinishing());
		MainActivity main = start();
		assertEquals(GREEN, pixel(main.findViewById(R.id.activity).getBackground()));
		assertEquals(YELLOW, pixel(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().getBackground()));
	}

	@Test
	public void settingsFetchesARecordedThemeWhosePackWasMissingAtStart() throws Exception {
		// Moving the Meadow folder aside leaves its zip missing at start while update.json still
		// announces Meadow, so the row is recorded without a pack.
		File pack = new File(diary, "Theme/Meadow/Meadow"), away = new File(diary, "Meadow");
		assertTrue(pack.renameTo(away));
		start();
		assertEquals("[Meadow 20240515]", themes());
		// With the folder restored and the log cleared, just opening settings must fetch and
		// unpack Meadow. settle(false) waits only for that download, not for update.json.
		assertTrue(away.renameTo(pack));
		server.log.clear();
		Robolectric.buildActivity(SettingMenuActivity.class).setup();
		settle(false);
		assertTrue(served().contains("Theme/Meadow/Meadow.zip 200"));
		assertEquals("[Meadow_bg.png, Meadow_icon.png, Meadow_menu.png, Meadow_preview.png]", files(AppConstant.FOLDER_THEME_UPDATE + "/Meadow"));
	}

	/**
	 * Builds update.json with a top-level date, Smile at 7, Meadow at themeDate and Gone at 1.
	 */
	private static String json(String themeDate) {
		return "{\"updatedate\":\"1\",\"emoticon\":[{\"name\":\"Smile\",\"updateDate\":\"7\"}],\"theme\":["
				+ "{\"name\":\"Meadow\",\"updateDate\":\"" + themeDate + "\"},{\"name\":\"Gone\",\"updateDate\":\"1\"}]}";
	}

	/**
	 * Overwrites a file in the served copy with UTF-8 text.
	 */
	private void write(String path, String text) throws Exception {
		Files.write(new File(diary, path).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * The log rendered as one string; the tests search it for entries such as update.json 200 or
	 * Gone/Gone.zip 404.
	 */
	private String served() {
		return String.valueOf(server.log);
	}

	/**
	 * The path is joined by plain concatenation, so it has to begin with a separator.
	 */
	private static File local(String path) {
		return new File(Environment.getExternalStorageDirectory() + path);
	}

	/**
	 * Names are sorted because File.list gives no order. For a missing folder list() returns null
	 * and the check fails with an exception.
	 */
	private static String files(String folder) {
		return new TreeSet<String>(Arrays.asList(local(folder).list())).toString();
	}

	/**
	 * One name and update date per row, in the order the DAO reads them, so a row reads like Smile
	 * 7.
	 */
	private static String emoticons() {
		List<String> rows = new ArrayList<String>();
		for (EmoticonEntry e : DiaryApplication.getEmoticonDao().readAllEntity(DiaryApplication.getDbEmoticon()))
			rows.add(e.getName() + " " + e.getUpdateDate());
		return rows.toString();
	}

	private static String themes() {
		List<String> rows = new ArrayList<String>();
		for (ThemeEntry e : DiaryApplication.getThemeDao().readAllEntity(DiaryApplication.getDbTheme()))
			rows.add(e.getName() + " " + e.getUpdateDate());
		return rows.toString();
	}

	/** Starts the app's main screen and runs it until update.json is answered and its downloads are done. */
	private MainActivity start() throws Exception {
		// Clearing the log first leaves served() holding this start's requests only.
		server.log.clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(true);
		return main;
	}

	/** Runs the main thread until (update.json was answered and) no request thread or download task is left. */
	private void settle(boolean answered) throws Exception {
		// Up to 500 rounds 20 ms apart, about ten seconds. Quiet is checked both before and after
		// idling the looper, because running its tasks can start a new request or download that a
		// single check would miss.
		for (int i = 0; i < 500; i++, Thread.sleep(20)) {
			boolean quiet = quiet(answered);
			shadowOf(Looper.getMainLooper()).idle();
			if (quiet && quiet(answered))
				return;
		}
		fail("still busy: " + served());
	}

	private boolean quiet(boolean answered) {
		// The shared AsyncTask pool runs the download tasks, and a thread whose stack mentions
		// DiaryAPI counts as a request still in flight.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			if (Arrays.toString(stack).contains("DiaryAPI"))
				return false;
		// When answered is true, the log must also show update.json served with 200.
		return (!answered || served().contains("update.json 200")) && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Opens the entry form's emoticon dialog and chooses the downloaded pack's tab. */
	private static EmotionDialog openPack(NewActivity form) {
		form.findViewById(R.id.imb_entry_emotion).performClick();
		EmotionDialog dialog = (EmotionDialog) ShadowDialog.getLatestDialog();
		((LinearLayout) dialog.findViewById(R.id.lnIcon)).getChildAt(1).performClick();
		return dialog;
	}

	/** The image loader draws on its own threads and hands the picture to the main thread. */
	private static int pixel(ImageView view) throws Exception {
		// Up to 250 rounds 20 ms apart; if no drawable arrives, reading the pixel fails on null.
		for (int i = 0; i < 250 && view.getDrawable() == null; i++, Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		return pixel(view.getDrawable());
	}

	private static int pixel(Drawable drawable) {
		// Reads the top-left pixel as ARGB; the drawable must be a BitmapDrawable or the cast
		// fails.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}
}

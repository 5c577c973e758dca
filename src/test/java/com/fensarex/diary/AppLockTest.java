/*
 * Robolectric tests of the app lock: setting a password from the slide menu, refusing bad setup
 * input, requiring an account, asking for the password when the app comes back to front or after
 * screen-off, recovering it by secret question, mailing it through a local GreenMail SMTP server,
 * and unlocking from the menu. Static flags on DiaryApplication, ListFragmentSlideMenu and
 * AppConstant and the owned-product set are cleared around every test, since statics outlive a
 * test. Helpers act as a user would: clicking menu rows, filling fields, confirming CustomDialogs,
 * and draining the intents the shadow application recorded.
 */
package com.fensarex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.Owned;
import com.fensarex.diary.activity.EnterPasswordActivity;
import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.activity.SetupPasswordActivity;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.CustomDialog;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Running reset first too means each test starts from cleared statics whatever ran earlier
		// in the same JVM.
		reset();
		app = RuntimeEnvironment.getApplication();
		// The assertions read the lock state straight from this preferences file under the keys
		// islocked, password, secret_question, secret_answer and mail.
		prefs = app.getSharedPreferences("check_lock_app", Context.MODE_PRIVATE);
		// GET_ACCOUNTS is granted for every test, so runtime checks for it pass.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
	}

	@After
	public void reset() {
		DiaryApplication.isOpened = false;
		DiaryApplication.isPressed = false;
		ListFragmentSlideMenu.isSlide = false;
		AppConstant.isBuyMail = false;
		Owned.clear();
	}

	@Test
	public void lockAppFromMenuStoresPasswordQuestionAndAnswer() {
		SetupPasswordActivity setup = openSetup();
		// The mail feature shows its price; buying it is refused, so its field stays hidden.
		assertEquals("n/a", text(setup, R.id.btnBuy));
		setup.findViewById(R.id.btnBuy).performClick();
		latestDialog().findViewById(R.id.bt_dialog_positive).performClick();
		assertEquals(View.GONE, setup.findViewById(R.id.edit_setting_mail).getVisibility());
		fillAndSave(setup, "1234", "1234", "Rex");
		assertTrue(setup.isFinishing());
		// The question stored is the text of ques1 because the test never picks another question.
		assertTrue(prefs.getBoolean("islocked", false));
		assertEquals("1234", prefs.getString("password", null));
		assertEquals(app.getString(R.string.ques1), prefs.getString("secret_question", null));
		assertEquals("Rex", prefs.getString("secret_answer", null));
		// No mail key is written, since the mail field stayed hidden.
		assertFalse(prefs.contains("mail"));
	}

	@Test
	public void setupWarnsOnUnequalOrEmptyFieldsAndStoresNothing() {
		SetupPasswordActivity setup = openSetup();
		// Cases: passwords that differ, empty passwords, and an answer that is only a space, which
		// shows a whitespace-only answer counts as empty.
		String[][] bad = { { "1234", "1235", "Rex" }, { "", "", "Rex" }, { "1234", "1234", " " } };
		for (String[] fields : bad) {
			fillAndSave(setup, fields[0], fields[1], fields[2]);
			CustomDialog warning = latestDialog();
			assertEquals(app.getString(R.string.dialog_try_again), warning.getTvText().getText().toString());
			warning.findViewById(R.id.bt_dialog_negative).performClick();
			// Dismissing the warning clears the first password field, ready for the next attempt.
			assertEquals("", text(setup, R.id.edit_pass_1));
		}
		assertFalse(setup.isFinishing());
		// Nothing was written before, so an empty file proves none of the three attempts stored
		// anything.
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void lockWithoutAccountShowsToastAndStartsAccountPicker() {
		MainActivity main = startMain();
		// Row 2 is the lock row; no account was added in this test, so it can't open the setup.
		clickMenuRow(main, 2);
		assertEquals(app.getString(R.string.no_account), ShadowToast.getTextOfLatestToast());
		Intent picker = shadowOf(app).getNextStartedActivity();
		// The component is compared with the platform's own account chooser intent built for the
		// com.google account type.
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, true,
				null, null, null, null).getComponent(), picker.getComponent());
		assertEquals("com.google", picker.getStringArrayExtra("allowableAccountTypes")[0]);
		// The chooser is the only activity started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void lockedAppAsksForPasswordOnReturnAndAgainAfterScreenOff() throws Exception {
		// commit writes synchronously, so the main screen sees the lock as soon as it starts.
		prefs.edit().putBoolean("islocked", true).putString("password", "1234").commit();
		// The lock check looks at the package of the top task; the end of this test shows another
		// package on top gets no password screen.
		setTopTask(AppConstant.PACKAGE_NAME);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Stopped under the password screen and restarted, the main screen asks twice more; as
		// singleTop the open password screen takes those, so one right password lets the user in.
		main.pause().stop().restart().resume();
		assertEquals(3, passwordScreensStarted());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager()
				.getActivityInfo(new ComponentName(app, EnterPasswordActivity.class), 0).launchMode);
		// A separate instance is built directly; the started intents are only counted, never
		// launched.
		EnterPasswordActivity lock = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();

		((EditText) lock.findViewById(R.id.edit_pass)).setText("9999");
		lock.findViewById(R.id.btn_open).performClick();
		CustomDialog warning = latestDialog();
		assertEquals(app.getString(R.string.dialog_try_again), warning.getTvText().getText().toString());
		warning.findViewById(R.id.bt_dialog_negative).performClick();
		assertEquals("", text(lock, R.id.edit_pass));
		// A wrong password leaves the app unopened.
		assertFalse(DiaryApplication.isOpened);

		((EditText) lock.findViewById(R.id.edit_pass)).setText("1234");
		lock.findViewById(R.id.btn_open).performClick();
		assertTrue(lock.isFinishing());
		// The right password finishes the screen and marks the app opened, so the next resume asks
		// for nothing.
		assertTrue(DiaryApplication.isOpened);
		main.pause().resume();
		assertEquals(0, passwordScreensStarted());

		// Screen-off clears the opened flag; idle delivers the broadcast before the check.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestUtil.idle();
		assertFalse(DiaryApplication.isOpened);
		main.pause().resume();
		assertEquals(1, passwordScreensStarted());

		// another app on top: no password screen
		setTopTask("com.other.app");
		main.pause().resume();
		assertEquals(0, passwordScreensStarted());
	}

	@Test
	public void passwordScreenGoesStraightToMainWhenNotLocked() {
		EnterPasswordActivity lock = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();
		// With nothing in the preferences the app isn't locked, so the screen finishes at once and
		// opens the main screen.
		assertTrue(lock.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotPasswordShowsPasswordOnlyForTheRightAnswer() {
		prefs.edit().putBoolean("islocked", true).putString("password", "1234")
				.putString("secret_question", "Pet?").putString("secret_answer", "Rex").commit();
		EnterPasswordActivity lock = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();

		// The right answer yields the dialog_resul_pass text with the password appended; a wrong
		// one yields the dialog_answer_correct text without it.
		assertEquals(app.getString(R.string.dialog_resul_pass) + "1234", answer(lock, "Rex"));
		assertEquals(app.getString(R.string.dialog_answer_correct), answer(lock, "Max"));
	}

	@Test
	public void boughtMailOptionMailsThePasswordToTheChosenAccount() throws Exception {
		// With PRODUCT_ID_ADS owned the mail field shows, unlike the first test where buying is
		// refused and it stays hidden.
		Owned.add(AppConstant.PRODUCT_ID_ADS);
		SetupPasswordActivity setup = openSetup();
		View mailField = setup.findViewById(R.id.edit_setting_mail);
		assertEquals(View.VISIBLE, mailField.getVisibility());
		mailField.performClick();
		// The field launches the account picker for a result; feeding back an account name is what
		// later lands under the mail key.
		Intent picker = shadowOf(setup).getNextStartedActivityForResult().intent;
		shadowOf(setup).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
		fillAndSave(setup, "1234", "1234", "Rex");
		assertEquals("me@example.com", prefs.getString("mail", null));

		// A dynamic port avoids clashes with other servers; the user's login is the mail_sender
		// string so the app's credentials authenticate.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		smtp.setUser(app.getString(R.string.mail_sender), app.getString(R.string.mail_sender),
				app.getString(R.string.mail_password));
		// GmailSender merges system properties over its own defaults, so these send plain SMTP to
		// the local server instead.
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		System.setProperty("mail.smtp.ssl.enable", "false");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(cm);
		// Kept to restore the connection after simulating offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		try {
			// No active network makes the connectivity check fail, so sending reports un_success
			// without contacting the server.
			network.setActiveNetworkInfo(null);
			assertEquals(app.getString(R.string.un_success), sendPassword());
			network.setActiveNetworkInfo(online);
			assertEquals(app.getString(R.string.success), sendPassword());

			// Waits up to 5000 ms for exactly one message to arrive.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			assertEquals(1, smtp.getReceivedMessages().length);
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("me@example.com", mail.getAllRecipients()[0].toString());
			assertEquals(app.getString(R.string.subject_mail), mail.getSubject());
			// The body is body_mail formatted with the stored password.
			assertEquals(String.format(app.getString(R.string.body_mail), "1234"), mail.getContent());

			// With the server stopped the send fails, and the latest dialog must not be left
			// showing.
			smtp.stop();
			assertEquals(app.getString(R.string.un_success), sendPassword());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// The JVM resolves names from the file named by jdk.net.hosts.file; dropping the
			// google.com entries makes that name unresolvable, and the app then shows
			// internet_offline.
			Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
			List<String> names = Files.readAllLines(hosts);
			Files.write(hosts, names.stream().map(line -> line.replace(" google.com", "")).collect(Collectors.toList()));
			try {
				assertEquals(app.getString(R.string.un_success), sendPassword());
				assertTrue(ShadowToast.showedToast(app.getString(R.string.internet_offline)));
			} finally {
				// The original lines go back even when an assertion fails, so later tests still
				// resolve the name.
				Files.write(hosts, names);
			}
		} finally {
			// Cleared so later senders in the same JVM use their defaults; stop here also covers
			// failures before the server was stopped above.
			System.clearProperty("mail.smtp.port");
			System.clearProperty("mail.smtp.ssl.enable");
			smtp.stop();
		}
	}

	@Test
	public void unlockFromMenuClearsLockAndPutsLockRowBack() {
		prefs.edit().putBoolean("islocked", true).putString("password", "1234").commit();
		MainActivity main = startMain();
		ListView rows = menuRows(main);
		assertEquals(app.getString(R.string.slide_menu_unlock_app), rowText(rows, 2));
		clickMenuRow(main, 2);
		latestDialog().findViewById(R.id.bt_dialog_positive).performClick();

		assertFalse(prefs.getBoolean("islocked", true));
		// The menu still has 6 rows; only row 2 turns back into the lock row.
		assertEquals(6, rows.getAdapter().getCount());
		assertEquals(app.getString(R.string.slide_menu_lock_app), rowText(rows, 2));
	}

	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idle first so work the main screen posted runs and its started activities are recorded
		// before draining.
		TestUtil.idle();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// drop what the main screen started on its own
		}
		return main;
	}

	/** Menu row 2 with an account on the device opens the password setup. */
	private SetupPasswordActivity openSetup() {
		// An account on the device is what lets row 2 reach the setup screen instead of the
		// account picker.
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		MainActivity main = startMain();
		clickMenuRow(main, 2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SetupPasswordActivity.class.getName(), intent.getComponent().getClassName());
		// Built with the started intent so any extras the menu put on it reach the screen.
		SetupPasswordActivity setup = Robolectric.buildActivity(SetupPasswordActivity.class, intent).setup().get();
		TestUtil.idle();
		return setup;
	}

	private static void fillAndSave(SetupPasswordActivity setup, String pass1, String pass2, String answer) {
		((EditText) setup.findViewById(R.id.edit_pass_1)).setText(pass1);
		((EditText) setup.findViewById(R.id.edit_pass_2)).setText(pass2);
		((EditText) setup.findViewById(R.id.edit_answer)).setText(answer);
		setup.findViewById(R.id.btn_save).performClick();
	}

	private static ListView menuRows(MainActivity main) {
		return ((ListFragmentSlideMenu) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame))
				.getListView();
	}

	private static void clickMenuRow(MainActivity main, int position) {
		ListView rows = menuRows(main);
		// A freshly inflated row view is passed, and the position doubles as the row id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	private static String rowText(ListView rows, int position) {
		return text(rows.getAdapter().getView(position, null, rows), R.id.row_title);
	}

	private void setTopTask(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Top");
		// getRunningTasks then returns just this task, so its top activity's package decides
		// whether the app is in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** How many times the lock receiver, on the screens' broadcasts, started the password screen. */
	private int passwordScreensStarted() {
		// Idle first so pending broadcasts and posted work start their activities before counting.
		TestUtil.idle();
		int count = 0;
		Intent intent;
		// Draining every started intent means the next call counts only starts that happen after
		// this one.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName c = intent.getComponent();
			if (c != null && c.getClassName().equals(EnterPasswordActivity.class.getName())) {
				count++;
			}
		}
		return count;
	}

	/** On the password screen "send password", confirmed: the toast that tells how it went. */
	private static String sendPassword() throws InterruptedException {
		// Reset so a toast from an earlier send can't end the wait loop below.
		ShadowToast.reset();
		EnterPasswordActivity lock = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();
		View send = lock.findViewById(R.id.btn_sendPassword);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		CustomDialog confirm = latestDialog();
		// The confirmation shows the account stored under the mail key.
		assertEquals("me@example.com", confirm.getTvText().getText().toString());
		confirm.findViewById(R.id.bt_dialog_positive).performClick();
		Context app = RuntimeEnvironment.getApplication();
		// Polls up to 100 times at 100 ms, about 10 s: sleeping lets the background send finish
		// and idling shows the toast it posts to the main looper.
		for (int i = 0; i < 100 && !ShadowToast.showedToast(app.getString(R.string.success))
				&& !ShadowToast.showedToast(app.getString(R.string.un_success)); i++) {
			Thread.sleep(100);
			TestUtil.idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Forgot password, answer typed, OK: the text of the result dialog. */
	private static String answer(EnterPasswordActivity lock, String answer) {
		lock.findViewById(R.id.btn_forgot_pass).performClick();
		CustomDialog question = latestDialog();
		assertEquals("Pet?", question.getTvText().getText().toString());
		((EditText) question.findViewById(R.id.et_dialog_input)).setText(answer);
		question.findViewById(R.id.bt_dialog_positive).performClick();
		// The question dialog closes before the result dialog opens, so the latest dialog is the
		// result.
		assertFalse(question.isShowing());
		return latestDialog().getTvText().getText().toString();
	}

	private static CustomDialog latestDialog() {
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

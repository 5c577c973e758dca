/*
 * Lets the user pick a daily reminder time and the weekdays it applies to, stores both in the
 * "check_lock_app" preferences, and reschedules the alarm. onCreate builds the screen, and
 * initComponent wires the views and then loads the saved day flags and time through
 * setCheckedIsTime. The set-time button opens a CustomDialog whose positive click writes the
 * chosen time into txtDisplayTime. That text view is the only holder of the chosen time until
 * applySetupTime parses it back as "hour:minute", commits the time and the seven day flags, calls
 * setAlarm on the receiver and closes the screen.
 */
package com.fensarex.diary.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.R;
import com.fensarex.diary.receiver.AlarmManagerBroadcastReceiver;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.ActionBarLayout.ActionBarOnClick;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.CustomDialog.DialogOnClick;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.Utils;

import java.util.Calendar;

public class SetupDateTimeNotificationActivity extends BaseActivity implements OnClickListener {

	/* defining Buttons */
	private Button btnSetTime, btnApply, btnCancel;
	/* defining TextView to display time on the screen */
	private TextView txtDisplayTime;

	private CheckBox chkMonday, chkTuesday, chkWednesday, chkThursday,
			chkFriday, chkSaturday, chkSunday;

	/* defining calendar variable */
	private Calendar cal;
	/**
	 * Shared by setTime, which seeds them with the current time for the dialog, and
	 * applySetupTime, which overwrites them with the values parsed from the display text.
	 */
	private int hour;
	private int minute;

	/**
	 * Created in initComponent and used only by applySetupTime to reschedule after saving.
	 */
	private AlarmManagerBroadcastReceiver receiverAlarm;
	private RelativeLayout lnlWrapScroll;

	/**
	 * Reassigned by every method that reads or writes settings; each time it points at the same
	 * "check_lock_app" file.
	 */
	SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutUtil
				.extraGetLayout(R.array.setup_day_time_notify_layout));
		initComponent();
		// left-side menu, opened by touching anywhere on the screen
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		// With full-screen touch mode, a swipe anywhere on the screen can open the left menu, not
		// just a swipe from the edge.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setActionBar();

	}

	/*********
	 * set Action bar*
	 ********/
	private void setActionBar() {
		ActionBarLayout actionBar = getTopBar();
		actionBar.getImvBack().setBackgroundResource(R.mipmap.ic_menu_dark);
		actionBar.getLilBack().setClickable(true);
		actionBar.getLilBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		actionBar.getTevTitle().setText(getString(R.string.menu_setting));
		actionBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_cancel);

		actionBar.getRelMenu2().setVisibility(View.GONE);
		actionBar.getRelMenu3().setVisibility(View.GONE);

		actionBar.setOnClick(new ActionBarOnClick() {

			@Override
			public void onMenu3Click() {

			}

			@Override
			public void onMenu2Click() {

			}

			@Override
			public void onMenu1Click() {
				// The cancel icon closes the screen without saving, the same as the close button.
				finish();

			}

			@Override
			public void onBackClick() {

			}
		});
	}

	public void initComponent() {
		// Each of the lookups below must finish before setCheckedIsTime runs at the end of this
		// method, because it writes into the checkboxes and txtDisplayTime and reads cal.
		receiverAlarm = new AlarmManagerBroadcastReceiver();
		lnlWrapScroll = (RelativeLayout) findViewById(R.id.layout_notify);
		ScrollView sv = (ScrollView) findViewById(R.id.sv_nofi);
		getSharedPreferences("check_lock_app", MODE_PRIVATE);
		setTheme(lnlWrapScroll);
		Utils.overrideFonts(lnlWrapScroll);
		// register the button with objects
		btnSetTime = (Button) findViewById(R.id.btn_set_time);
		btnApply = (Button) findViewById(R.id.btn_apply);
		btnCancel = (Button) findViewById(R.id.btn_close);
		// Initiate calender
		cal = Calendar.getInstance();

		// register textview with wdget
		txtDisplayTime = (TextView) findViewById(R.id.tv_dislay_time);
		chkMonday = (CheckBox) findViewById(R.id.chk_monday);
		chkTuesday = (CheckBox) findViewById(R.id.chk_tuesday);
		chkWednesday = (CheckBox) findViewById(R.id.chk_wednesday);
		chkThursday = (CheckBox) findViewById(R.id.chk_thursday);
		chkFriday = (CheckBox) findViewById(R.id.chk_friday);
		chkSaturday = (CheckBox) findViewById(R.id.chk_saturday);
		chkSunday = (CheckBox) findViewById(R.id.chk_sunday);

		// set listener on buttons
		btnSetTime.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// set the checkboxes and time from the saved preferences
		setCheckedIsTime();
	}

	/**
	 * Set Checked CheckBox and time from the saved preferences
	 * */

	public void setCheckedIsTime() {
		// Any day key never saved reads as false, so it shows unchecked. A missing time falls back
		// to the current clock. Minutes are not zero-padded, so a saved 9 and 5 displays as "9:5",
		// which applySetupTime still parses back to 9 and 5.
		mPrefs = getSharedPreferences("check_lock_app", MODE_PRIVATE);

		// Set CheckBox checked by saved values
		chkMonday.setChecked(mPrefs.getBoolean("Monday", false));
		chkTuesday.setChecked(mPrefs.getBoolean("Tuesday", false));
		chkWednesday.setChecked(mPrefs.getBoolean("Wednesday", false));
		chkThursday.setChecked(mPrefs.getBoolean("Thursday", false));
		chkFriday.setChecked(mPrefs.getBoolean("Friday", false));
		chkSaturday.setChecked(mPrefs.getBoolean("Saturday", false));
		chkSunday.setChecked(mPrefs.getBoolean("Sunday", false));

		// display saved time, or current time if none is saved
		txtDisplayTime.setText(mPrefs.getInt("hour_of_day", cal.get(Calendar.HOUR_OF_DAY)) + ":"
				+ mPrefs.getInt("minute", cal.get(Calendar.MINUTE)));
	}

	/**
	 * Set Time
	 * */
	public void setTime() {
		/*
		 * get current time for display time on the TimePicker when activity
		 * start
		 */
		// Initiate calender instance
		cal = Calendar.getInstance();
		// The dialog always opens at the current time, not at the time shown in txtDisplayTime.
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		final CustomDialog settimeDialog = new CustomDialog(this, null, false);
		settimeDialog.show();
		settimeDialog.setTime(hour, minute);

		settimeDialog.onClick(new DialogOnClick() {

			@Override
			public void onPositiveClick() {

				try {
					if (settimeDialog != null && settimeDialog.isShowing()) {

						// The dialog's text replaces the displayed time. applySetupTime later
						// splits it on ":", so it must have the form "hour:minute" with two
						// integer parts.
						txtDisplayTime.setText(settimeDialog.getTime());
						settimeDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNegativeClick() {

				try {
					// Cancel only dismisses the dialog, so the previously displayed time is kept.
					if (settimeDialog != null && settimeDialog.isShowing()) {

						settimeDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// change time
	public String parserTime(int time) {
		// Pads to two digits, for example 7 gives "07" and 12 gives "12".
		String strTime = null;

		if (time >= 10) {
			strTime = String.valueOf(time);
		} else {
			strTime = "0" + String.valueOf(time);
		}

		return strTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_time:

			setTime();
			break;
		case R.id.btn_apply:
			applySetupTime();
			break;
		case R.id.btn_close:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Apply Time*
	 **/
	public void applySetupTime() {
		// For the text "14:30", the split gives "14" and "30", which become hour 14 and minute 30.
		// If the text has no colon or has a part that is not a number, an exception is thrown
		// before anything is written.
		mPrefs = getSharedPreferences("check_lock_app", MODE_PRIVATE);
		// get hour of day and minute from current time on textview

		String strTime = txtDisplayTime.getText() + "";
		// split hour from current time normally 00:00 (hour:minute)
		strTime = strTime.split(":")[0];
		hour = Integer.parseInt(strTime);

		// get minute from current time
		strTime = txtDisplayTime.getText() + "";
		strTime = strTime.split(":")[1];
		minute = Integer.parseInt(strTime);

		// commit writes synchronously, so the time is stored before the day flags. Every value is
		// written before setAlarm is called.
		mPrefs
			.edit()
			.putInt("hour_of_day", hour)
			.putInt("minute", minute)
			.commit();

		saveSetupDay("Monday", chkMonday.isChecked());
		saveSetupDay("Tuesday", chkTuesday.isChecked());
		saveSetupDay("Wednesday", chkWednesday.isChecked());
		saveSetupDay("Thursday", chkThursday.isChecked());
		saveSetupDay("Friday", chkFriday.isChecked());
		saveSetupDay("Saturday", chkSaturday.isChecked());
		saveSetupDay("Sunday", chkSunday.isChecked());

		// schedule the alarm again with the new settings
		if (receiverAlarm != null) {
			receiverAlarm.setAlarm(getApplicationContext());
		}

		this.finish();

	}

	/**
	 * save Day checked CheckBox to preferences
	 * 
	 * @param day
	 * @param checked
	 **/

	private void saveSetupDay(String day, boolean checked) {
		// Each call does its own synchronous commit, so applying the settings performs seven
		// separate writes for the days.
		mPrefs = getSharedPreferences("check_lock_app", MODE_PRIVATE);
		mPrefs.edit().putBoolean(day, checked).commit();
	}

}

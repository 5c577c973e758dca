/*
 * Sets up the app lock: a password entered twice, a secret question and answer, and optionally a
 * recovery mail address that is unlocked by an in-app purchase. onCreate runs init, which wires
 * the views, fills the question spinner and sets up the menu and action bar, and then
 * inAppBilling, which creates the BillingProcessor. Its handler loads the product price onto the
 * buy button, or closes the screen when offline. onResume shows either the buy button or the mail
 * field depending on whether the product is purchased. Tapping the mail field opens the Google
 * account picker, whose result fills the field in onActivityResult. saveLocApp validates the
 * input, writes the lock settings to the "check_lock_app" preferences and finishes.
 */
package com.fensarex.diary.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.common.AccountPicker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.R;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.ActionBarLayout.ActionBarOnClick;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.CustomDialog.DialogOnClick;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.NetWorkUtil;
import com.fensarex.diary.util.Utils;

import java.util.ArrayList;

public class SetupPasswordActivity extends BaseActivity implements
		OnClickListener {

	private Button btnCancle, btnOK;
	private EditText editPass1, editPass2, editAnswer;

	private LinearLayout lnMain;
	private ArrayList<String> listSecretQuestion = null;
	/**
	 * Static, so one field is shared by all instances; init and saveLocApp both reassign it to the
	 * same preferences file.
	 */
	private static SharedPreferences mPrefs;
	private Spinner spinnerQuestion;

	// email
	private TextView editSettingMail;

	private Button btnBuy;

	/**
	 * Created in inAppBilling during onCreate and released in onDestroy. onClick, onResume,
	 * onActivityResult and saveLocApp all call it without a null check, so they rely on onCreate
	 * having run first.
	 */
	private BillingProcessor bp;
	private SkuDetails sku;

	// google Account
	private String accountName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutUtil
				.extraGetLayout(R.array.setup_password_layout));
		init();
		inAppBilling();

	}

	private void inAppBilling() {

		// An unavailable billing service only produces a toast; the processor is still created
		// below.
		if (!BillingProcessor.isIabServiceAvailable(SetupPasswordActivity.this)) {
			showToast(getResources()
					.getString(R.string.isIabServiceAvailable));
		}
		bp = new BillingProcessor(SetupPasswordActivity.this,
				getString(R.string.license_key),
				new BillingProcessor.IBillingHandler() {

					@Override
					public void onProductPurchased(String productId,
							TransactionDetails details) {

						// A completed purchase swaps the buy button for the mail field, matching
						// what onResume does for an already-owned product.
						editSettingMail.setVisibility(View.VISIBLE);
						btnBuy.setVisibility(View.GONE);
					}

					@Override
					public void onBillingError(int errorCode, Throwable error) {
					}

					@Override
					public void onBillingInitialized() {
						// When online, the listing is fetched and its price is shown on the buy
						// button. Any exception while doing so is only printed, and isBuyMail is
						// still set. When offline, the screen closes as soon as billing
						// initializes.
						if (NetWorkUtil
								.isConnected(SetupPasswordActivity.this)) {
							try {

								sku = bp.getPurchaseListingDetails(AppConstant.PRODUCT_ID_ADS);
								btnBuy.setText(sku.priceText);

							} catch (Exception e) {
								e.printStackTrace();
							}
							// showDialogBuy checks this flag and starts a purchase only once it
							// has been set here.
							AppConstant.isBuyMail = true;
						} else {
							showToast(getResources().getString(
									R.string.internet_offline));

							SetupPasswordActivity.this.finish();
						}

					}

					@Override
					public void onPurchaseHistoryRestored() {
					}
				});
	}

	private void init() {
		editPass1 = (EditText) findViewById(R.id.edit_pass_1);
		editPass2 = (EditText) findViewById(R.id.edit_pass_2);
		editAnswer = (EditText) findViewById(R.id.edit_answer);
		spinnerQuestion = (Spinner) findViewById(R.id.spinner_secret_question);

		btnCancle = (Button) findViewById(R.id.btn_cancle);

		btnOK = (Button) findViewById(R.id.btn_save);
		btnCancle.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		lnMain = (LinearLayout) findViewById(R.id.ln_main);
		Utils.overrideFonts(lnMain);
		// Needs spinnerQuestion, which is looked up above.
		initListSecretQuestion();

		// left-side menu, opened by touching anywhere on the screen
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		mPrefs = getSharedPreferences("check_lock_app", MODE_PRIVATE);
		setTheme(lnMain);
		setActionBar();

		// email
		editSettingMail = (TextView) findViewById(R.id.edit_setting_mail);
		editSettingMail.setOnClickListener(this);

		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(this);
	}

	/********* set Action bar*********/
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

		actionBar.getTevTitle().setText(getString(R.string.title_lock));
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
				finish();

			}

			@Override
			public void onBackClick() {

			}
		});
	}

	public void initListSecretQuestion() {
		listSecretQuestion = new ArrayList<String>();
		listSecretQuestion.add(getString(R.string.ques1));
		listSecretQuestion.add(getString(R.string.ques2));
		listSecretQuestion.add(getString(R.string.ques3));
		listSecretQuestion.add(getString(R.string.ques4));
		listSecretQuestion.add(getString(R.string.ques5));
		listSecretQuestion.add(getString(R.string.ques6));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listSecretQuestion) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Both the closed spinner row and each drop-down row get the app font applied
				// before they are returned.
				View v = super.getView(position, convertView, parent);
				Utils.overrideFonts(v);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position,
						convertView, parent);
				Utils.overrideFonts(v);
				return v;
			}
		};

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerQuestion.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBuy:
			showDialogBuy();
			break;
		case R.id.edit_setting_mail:
			// The account picker opens only when the device is online and the product is
			// purchased. When online but not purchased, the tap does nothing.
			if (NetWorkUtil.isConnected(SetupPasswordActivity.this)) {
				if (bp.isPurchased(AppConstant.PRODUCT_ID_ADS)) {
					showGoogleAccountPicker();
				}
			} else {
				showToast(getResources().getString(
						R.string.internet_offline));
			}
			break;
		case R.id.btn_save:
			saveLocApp();
			break;
		case R.id.btn_cancle:
			showDialogCancel();
			break;

		default:
			break;
		}
	}

	private void showDialogCancel() {
		final CustomDialog mDialog = new CustomDialog(this);
		mDialog.show();
		mDialog.setTitle(getString(R.string.dialog_exit));
		mDialog.setTextNegative(getString(R.string.dialog_no));
		mDialog.setTextPositive(getString(R.string.dialog_yes));
		mDialog.setText(getString(R.string.dialog_text_exit));
		mDialog.setIconTitle(R.mipmap.ic_action_warning);

		mDialog.onClick(new DialogOnClick() {

			@Override
			public void onPositiveClick() {
				// A positive answer closes this screen and then terminates the whole process
				// through System.exit(0).
				finish();
				System.exit(0);
				SetupPasswordActivity.super.onBackPressed();
			}

			@Override
			public void onNegativeClick() {
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showDialogBuy() {
		final CustomDialog mDialog = new CustomDialog(this);
		mDialog.show();
		mDialog.setTitle(getString(R.string.tv_forgot_pass));
		mDialog.setTextNegative(getString(R.string.dialog_no));
		mDialog.setTextPositive(getString(R.string.dialog_yes));
		mDialog.setText(getString(R.string.dialog_by_settings_mail));
		mDialog.setIconTitle(R.mipmap.ic_action_warning);

		mDialog.onClick(new DialogOnClick() {

			@Override
			public void onPositiveClick() {
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The purchase starts only if the device is online and onBillingInitialized has
				// set isBuyMail. Otherwise the positive button just dismisses the dialog.
				if (NetWorkUtil
						.isConnected(SetupPasswordActivity.this)) {

					if (AppConstant.isBuyMail) {
						bp.purchase(SetupPasswordActivity.this,
								AppConstant.PRODUCT_ID_ADS);
					}
				} else {
					showToast(getResources().getString(
							R.string.internet_offline));
				}
			}

			@Override
			public void onNegativeClick() {
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void showGoogleAccountPicker() {

		// Limits the choice to "com.google" accounts. The true argument asks the picker to prompt
		// even when only one account exists.
		Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, true, null, null, null, null);

		// The request code lets onActivityResult tell this result apart from billing results.
		startActivityForResult(googlePicker, AppConstant.REQUEST_CODE_PICK_ACCOUNT);
	}

	private void showToast(String toast) {
		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG)
				.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing processor consumes its own purchase results first, and other results go to
		// the superclass. The account check below runs in both cases.
		if (!bp.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);

		// result for google account
		if (requestCode == AppConstant.REQUEST_CODE_PICK_ACCOUNT && resultCode == Activity.RESULT_OK) {
			accountName = data
					.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			editSettingMail.setText(accountName);
		} else if (resultCode == Activity.RESULT_CANCELED) {

			// Handle cancel
			btnBuy.setVisibility(View.GONE);
			editSettingMail.setText("");
		}

	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the visible control follows the current purchase
		// state.
		if (bp.isPurchased(AppConstant.PRODUCT_ID_ADS)) {
			btnBuy.setVisibility(View.GONE);
			// show the mail field
			editSettingMail.setVisibility(View.VISIBLE);
		} else {
			btnBuy.setVisibility(View.VISIBLE);
			editSettingMail.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * Only the close button is shown. Closing it clears both password fields and the answer, and
	 * rebuilds the question list by installing a new adapter.
	 */
	public void showAlertInvalid() {
		final CustomDialog alertDialog = new CustomDialog(SetupPasswordActivity.this);
		alertDialog.show();
		alertDialog.setTitle(getString(R.string.dialog_warning));
		alertDialog.setText(getString(R.string.dialog_try_again));
		alertDialog.setVisiPositive(false);
		alertDialog.setTextNegative(getString(R.string.dialog_close));

		alertDialog.onClick(new DialogOnClick() {

			@Override
			public void onPositiveClick() {

			}

			@Override
			public void onNegativeClick() {
				try {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				editAnswer.setText("");
				editPass1.setText("");
				editPass2.setText("");
				initListSecretQuestion();
			}
		});

	}

	public void saveLocApp() {
		mPrefs = getSharedPreferences("check_lock_app", MODE_PRIVATE);

		String txtPass1 = editPass1.getText().toString().trim();
		String txtPass2 = editPass2.getText().toString().trim();

		// Both passwords and the answer are trimmed and must be non-empty, and the two passwords
		// must match. For example, "abc " and "abc" both trim to "abc", so "abc" is saved. Any
		// failure shows the invalid-input dialog and writes nothing.
		if (txtPass1.length() == 0 || txtPass2.length() == 0
				|| editAnswer.getText().toString().trim().length() == 0
				|| !txtPass1.equals(txtPass2)) {

			showAlertInvalid();

		} else {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putBoolean("islocked", true);
			edit.putString("password", txtPass1);
			edit.putString("secret_question", spinnerQuestion
					.getSelectedItem().toString());
			edit.putString("secret_answer", editAnswer.getText().toString()
					.trim());
			// The mail is stored only for a purchased product, and it may be empty if the account
			// picker was cancelled.
			if (bp.isPurchased(AppConstant.PRODUCT_ID_ADS)) {
				edit.putString("mail", editSettingMail.getText().toString());
			}
			// The lock flag, password, question, answer and optional mail are written together in
			// one synchronous commit before the screen closes.
			edit.commit();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		if (bp != null)
			bp.release();

		super.onDestroy();
	}
}

/*
 * Gates entry to the app behind a password stored in the "check_lock_app" preferences. onCreate
 * skips straight to MainActivity when the "islocked" flag is unset. Otherwise the user types the
 * password, which processOpenClick compares with the stored value, or recovers it by answering a
 * stored secret question through a chain of CustomDialogs. When the ad product is purchased and a
 * mail address is stored, onResume reveals a control that runs SendEmail, a background task that
 * checks connectivity and mails the stored password to that address. The email field and mPrefs
 * are read in onCreate and shared by the dialogs and the task.
 */
package com.fensarex.diary.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.GmailSender;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class EnterPasswordActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Created by inAppBilling at the end of onCreate and queried in onResume, so it must exist
	 * before the first onResume; every handler callback is empty.
	 */
	private BillingProcessor mBillingProcessor;

	private EditText editPass;
	private TextView tvForgetPass;
	private Button btnOpen;
	private TextView tvSendmail;

	private SharedPreferences mPrefs;

	/**
	 * Mail address from preferences; it is an empty string when none is saved, which keeps the
	 * send-mail control hidden.
	 */
	private String email = null;
	/**
	 * Progress dialog owned by SendEmail: it is created and shown in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutUtil.extraGetLayout(R.array.open_lock_app_layout));

		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_input_lock);
		Utils.overrideFonts(ll);

		init();
		mPrefs = getSharedPreferences("check_lock_app", MODE_PRIVATE);
		email = mPrefs.getString("mail", "");

		// A missing flag reads as false, so the user goes to MainActivity. inAppBilling below
		// still runs, because finish does not end onCreate.
		if(!mPrefs.getBoolean("islocked", false)){
			Intent i = new Intent(EnterPasswordActivity.this,MainActivity.class);
			startActivity(i);
			finish();
		}
		inAppBilling();
	}

	private void inAppBilling(){
		mBillingProcessor = new BillingProcessor(this, getString(R.string.license_key),
				new BillingProcessor.IBillingHandler() {
			@Override
			public void onProductPurchased(String productId, TransactionDetails details) {

			}

			@Override
			public void onPurchaseHistoryRestored() {

			}

			@Override
			public void onBillingError(int errorCode, Throwable error) {

			}

			@Override
			public void onBillingInitialized() {

			}
		});		
	}

	private void init() {

		editPass = (EditText) findViewById(R.id.edit_pass);
		tvForgetPass = (TextView) findViewById(R.id.btn_forgot_pass);
		btnOpen = (Button) findViewById(R.id.btn_open);
		tvSendmail = (TextView) findViewById(R.id.btn_sendPassword);
		// Each control gets both listeners. onTouch only recolours the control and returns false,
		// so the tap still reaches onClick.
		btnOpen.setOnTouchListener(this);
		tvForgetPass.setOnClickListener(this);
		tvForgetPass.setOnTouchListener(this);
		btnOpen.setOnClickListener(this);
		tvSendmail.setOnClickListener(this);
		tvSendmail.setOnTouchListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {		
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open:
			processOpenClick();
			break;
		case R.id.btn_forgot_pass:
			processForgetPassClick();
			break;
		case R.id.btn_sendPassword:
			showDialogSendmail();
			break;
		default:
			break;
		}			
	}

	private void showDialogSendmail(){
		// This local dialog shadows the mDialog field that SendEmail uses.
		final CustomDialog mDialog = new CustomDialog(this);
		mDialog.show();

		mDialog.setTitle(getResources().getString(R.string.dialog_title_sendmail));
		mDialog.setIconTitle(R.mipmap.ic_action_help);
		// Shows the address the password will be mailed to.
		mDialog.setText(email);
		mDialog.setTextNegative(getString(R.string.dialog_cancel));
		mDialog.setTextPositive(getString(R.string.dialog_ok));		
		mDialog.onClick(new CustomDialog.DialogOnClick() {

			@Override
			public void onPositiveClick() {
				// Confirming closes this screen, then starts the background send.
				EnterPasswordActivity.this.finish();
				new SendEmail().execute();
			}

			@Override
			public void onNegativeClick() {			
				try {
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	}

	public void processOpenClick() {
		String password = editPass.getText().toString().trim();
		// Succeeds only for non-empty input equal to the stored password. For example, a stored
		// "1234" and typed " 1234 " match after trim. With no stored password (default ""), every
		// entry fails, because the length check rejects empty input.
		if (password.equals(mPrefs.getString("password", "")) && password.length() > 0) {
			DiaryApplication.isOpened = true;
			finish();
		}else{
			final CustomDialog customDialog = new CustomDialog(this);
			customDialog.show();
			customDialog.setTitle(getString(R.string.dialog_warning));
			customDialog.setIconTitle(R.mipmap.ic_action_warning);
			customDialog.setText(getString(R.string.dialog_try_again));
			customDialog.setVisiInput(false);
			customDialog.setVisiPositive(false);
			customDialog.setTextNegative(getString(R.string.dialog_ok));
			customDialog.onClick(new CustomDialog.DialogOnClick() {

				@Override
				public void onPositiveClick() {

				}

				@Override
				public void onNegativeClick() {				
					try {
						if(customDialog != null && customDialog.isShowing()){
							customDialog.dismiss();
							// Clears the rejected entry once the warning is acknowledged.
							editPass.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			});
		}
	}
	public void processForgetPassClick(){
		final CustomDialog customDialog = new CustomDialog(this);
		customDialog.show();
		customDialog.setTitle(getString(R.string.dialog_get_pass_title));
		customDialog.setIconTitle(R.mipmap.ic_action_help);
		// Re-reads the same preferences file that onCreate opened.
		mPrefs = getSharedPreferences("check_lock_app", MODE_PRIVATE);
		customDialog.setText(mPrefs.getString("secret_question",""));
		customDialog.setVisiInput(true);
		customDialog.setTextNegative(getString(R.string.dialog_close));
		customDialog.setTextPositive(getString(R.string.dialog_ok));
		customDialog.onClick(new CustomDialog.DialogOnClick() {

			@Override
			public void onPositiveClick() {
				// The question dialog is passed on, so showDialogAnswer can read its input and
				// dismiss it.
				showDialogAnswer(customDialog);			
			}

			@Override
			public void onNegativeClick() {
				try {
					if(customDialog != null && customDialog.isShowing()){
						customDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		});
		// Empties the password field as soon as the recovery dialog opens.
		editPass.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The control is visible only when both conditions hold; otherwise GONE removes it from
		// the layout.
		if(mBillingProcessor.isPurchased(AppConstant.PRODUCT_ID_ADS) && !email.equals("")){
			tvSendmail.setVisibility(View.VISIBLE);		
		}else
		{
			tvSendmail.setVisibility(View.GONE);
		}
	}

	private void showDialogAnswer(CustomDialog mDialog){
		final CustomDialog dialogResult = new CustomDialog(this);
		dialogResult.show();
		dialogResult.setVisiPositive(false);
		dialogResult.setTextNegative(getString(R.string.dialog_close));
		dialogResult.setTitle(getString(R.string.dialog_forgot_pass_title));
		// Exact, case-sensitive comparison of the untrimmed answer. On a match, the stored
		// password is appended to the result text; otherwise a different message with a warning
		// icon is shown.
		if(mDialog.getInput().equals(mPrefs.getString("secret_answer", "")))
		{		
			dialogResult.setIconTitle(R.mipmap.ic_action_about);
			dialogResult.setText(getString(R.string.dialog_resul_pass) + mPrefs.getString("password", ""));
		}else{
			dialogResult.setText(getString(R.string.dialog_answer_correct));
			dialogResult.setIconTitle(R.mipmap.ic_action_warning);
		}
		dialogResult.onClick(new CustomDialog.DialogOnClick() {

			@Override
			public void onPositiveClick() {

			}

			@Override
			public void onNegativeClick() {
				try {
					if(dialogResult != null && dialogResult.isShowing()){
						dialogResult.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		});
		// The result dialog is already showing before the question dialog is closed here.
		if(mDialog != null){
			try {
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	@Override
	public void onPause() {	
		// Hides the soft keyboard before the pause proceeds.
		dissmissKB();
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press feedback: the two text controls turn white on press and light grey on release, and
		// the open button swaps between its pressed and normal backgrounds.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(v.equals(tvForgetPass)){
				((TextView)v).setTextColor(Color.parseColor("#ffffff"));
			}else if(v.equals(tvSendmail)){
				((TextView)v).setTextColor(Color.parseColor("#ffffff"));
			}else if(v.equals(btnOpen)){
				v.setBackgroundResource(R.drawable.bg_button_lock_click);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(v.equals(tvForgetPass)){
				((TextView)v).setTextColor(Color.parseColor("#cccccc"));				
			}else if(v.equals(tvSendmail)){
				((TextView)v).setTextColor(Color.parseColor("#cccccc"));
			}else if(v.equals(btnOpen)){
				v.setBackgroundResource(R.drawable.bg_button_lock);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}


	@Override
	public void onBackPressed() {		
		// Back opens the home screen instead of calling super, so this activity is not finished by
		// Back.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);		
	}

	private void dissmissKB()
	{
		// Any failure while hiding the keyboard is swallowed.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editPass.getWindowToken(), 0);
		} catch (Exception e) {
			// ignore
		}		
	}

	private class SendEmail extends AsyncTask<String, Long, Void>
	{	
		/**
		 * Set to true only when the network checks pass and sendPassword succeeds; onPostExecute
		 * picks the success or failure toast from it.
		 */
		boolean isMobileOnline = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			mDialog = new ProgressDialog(EnterPasswordActivity.this);
			mDialog.setMessage("Loading...!");
			mDialog.setCancelable(false);
			mDialog.show();					
		}	

		@Override
		protected Void doInBackground(String... params) {
			// When offline, no send is attempted and the flag stays false.
			if(isMobileOnline(EnterPasswordActivity.this)){			
				isMobileOnline = sendPassword();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);		
			mDialog.dismiss();
			if(isMobileOnline){
				showToast(getString(R.string.success));
			}else{
				showToast(getString(R.string.un_success));
			}
		}

		public boolean isMobileOnline(Context context)
		{
			return (isNetWorkOnline(context) && isInternetOnline());
		}

		public boolean isNetWorkOnline(Context mContext) {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork=cm.getActiveNetworkInfo();
			// No active network counts as offline; a network that is still connecting counts as
			// online.
			return  (activeNetwork != null) ? activeNetwork.isConnectedOrConnecting():false;
		}

		public boolean isInternetOnline(){  
			boolean reachable = false;
			try {
				// reachable becomes true whenever the lookup and probe complete without throwing;
				// the boolean the probe returns does not change it.
				InetAddress.getByName("google.com").isReachable(3);
				reachable = true;
			} catch (UnknownHostException e) {		
				showToast(getString(R.string.internet_offline));
			} catch (IOException e) {	
				showToast(getString(R.string.internet_offline));				
			}
			return reachable;
		}

		private void showToast(final String text){
			// Posts to the UI thread because isInternetOnline calls this from doInBackground.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(EnterPasswordActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			});
		}

		public boolean sendPassword(){			
			String Account = mPrefs.getString("mail", "");
			String Passopenapp = mPrefs.getString("password", "");
			try {
				// Mails the stored password, formatted into the body template, from the configured
				// sender account to the stored address; any exception turns into false.
				GmailSender sender = new GmailSender(getString(R.string.mail_sender), getString(R.string.mail_password));
				sender.sendMail(getString(R.string.subject_mail),
						String.format(getString(R.string.body_mail),Passopenapp),
						getString(R.string.mail_sender), Account);	
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

}

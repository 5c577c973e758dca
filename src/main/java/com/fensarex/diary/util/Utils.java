/*
 * Static helpers for a diary app. They turn a Calendar into display strings and map month names to
 * indexes, keep string sets as SharedPreferences keys, and apply the application font across view
 * trees and spinner rows. They also show a toast, a single progress dialog, a Google account
 * picker and an OK-only dialog. The only shared state is the static progress dialog and its flag:
 * showProgressDialogWithText fills them, and dismissProgressDialog acts only after at least one
 * show call. The month names that splitCalendar writes are the same AppConstant names that
 * convertMonthtoNumber matches.
 */
package com.fensarex.diary.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.model.EntryCalendar;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class Utils {
	
	/**
	 * Holds the dialog from the most recent showProgressDialogWithText call; dismissProgressDialog
	 * sets it back to null.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Set true by showProgressDialogWithText; dismissProgressDialog does nothing with the dialog
	 * while this is false.
	 */
	private static boolean isProgressShow = false;


   /**
    * Splits the calendar into display strings: month and weekday names from AppConstant, day of
    * month and year as plain decimals, and time as zero-padded 24-hour "HH:mm". Example: Friday 5
    * March 2021 at 9:07 gives sFRIDAY, sMARCH, "5", "2021" and "09:07".
    */
   public static EntryCalendar splitCalendar(Calendar calendar){
	   
	   EntryCalendar entryCalendar = new EntryCalendar();
	   
	   String month = "";
       String dayOfWeek = "";
       
       DiaryApplication.setStringDate();
       
       // Calendar.MONTH is zero-based, so the +1 makes January hit case 1; any other value leaves
       // month empty.
       switch (calendar.get(Calendar.MONTH) + 1) {

           case 1:
               month = AppConstant.sJANUARY;
               break;

           case 2:
               month = AppConstant.sFEBRUARY;
               break;

           case 3:
               month = AppConstant.sMARCH;
               break;

           case 4:
               month = AppConstant.sAPRIL;
               break;

           case 5:
               month = AppConstant.sMAY;
               break;

           case 6:
               month = AppConstant.sJUNE;
               break;

           case 7:
               month = AppConstant.sJULY;
               break;

           case 8:
               month = AppConstant.sAUGUST;
               break;

           case 9:
               month = AppConstant.sSEPTEMBER;
               break;

           case 10:
               month = AppConstant.sOCTOBER;
               break;

           case 11:
               month = AppConstant.sNOVEMBER;
               break;

           case 12:
               month = AppConstant.sDECEMBER;
               break;

           default:
               break;
       }

       // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); a value outside these leaves dayOfWeek
       // empty.
       switch (calendar.get(Calendar.DAY_OF_WEEK)) {
           case Calendar.SUNDAY:
               dayOfWeek = AppConstant.sSUNDAY;
               break;

           case Calendar.MONDAY:
               dayOfWeek = AppConstant.sMONDAY;
               break;

           case Calendar.TUESDAY:
               dayOfWeek = AppConstant.sTUESDAY;
               break;

           case Calendar.WEDNESDAY:
               dayOfWeek = AppConstant.sWEDNESDAY;
               break;

           case Calendar.THURSDAY:
               dayOfWeek = AppConstant.sTHURSDAY;
               break;

           case Calendar.FRIDAY:

               dayOfWeek = AppConstant.sFRIDAY;
               break;

           case Calendar.SATURDAY:
               dayOfWeek = AppConstant.sSATURDAY;
               break;

           default:
               break;

       }

       entryCalendar.setDayOfWeek(dayOfWeek);
       entryCalendar.setMonth(month);
       entryCalendar.setDayOfMonth(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

       // Date.getHours gives 0 to 23, and convert pads single digits, so 9 hours and 7 minutes
       // become "09" and "07".
       String hour = convert(calendar.getTime().getHours());
       String minute = convert(calendar.getTime().getMinutes());

       entryCalendar.setYear(String.valueOf(calendar.get(Calendar.YEAR)));
       entryCalendar.setTime(MessageFormat.format("{0}:{1}", hour, minute));
	   
	   return entryCalendar;
	   
   }
	
    /**
     * Reverses splitCalendar's month naming to a zero-based index, matching Calendar.MONTH. A name
     * that matches nothing returns 0, the same as January, and a null name throws
     * NullPointerException.
     */
    public static int convertMonthtoNumber(String sMonth){
    	
    	int i = 0;
        
    	if(sMonth.equals(AppConstant.sJANUARY)){
       	 i=0;
       	 
        } 
       else if (sMonth.equals(AppConstant.sFEBRUARY)){
       	 i=1;
       	 
        }
       else if(sMonth.equals(AppConstant.sMARCH)){
       	 i=2;
       	 
        }
       else if(sMonth.equals(AppConstant.sAPRIL)){
       	 i=3;
       	 
        }
       else if(sMonth.equals(AppConstant.sMAY)){
       	 i=4;
       	
        }
       else if(sMonth.equals(AppConstant.sJUNE)){
       	 i=5;
       	 
        }
       else if(sMonth.equals(AppConstant.sJULY)){
       	 i=6;
       	
        }
       else if(sMonth.equals(AppConstant.sAUGUST)){
       	 i=7;
       	 
        }
       else if(sMonth.equals(AppConstant.sSEPTEMBER)){
       	 i=8;
       	 
        }
       else if(sMonth.equals(AppConstant.sOCTOBER)){
       	 i=9;
       	
        }
       else if(sMonth.equals(AppConstant.sNOVEMBER)){
       	 i=10;
       	
        }
       else if(sMonth.equals(AppConstant.sDECEMBER)){
       	 i=11;
       	 
        }
   
       return i;
       
    }
    
    /**
     * Takes a zero-based index and returns fixed English names, not the AppConstant strings. An
     * out-of-range index such as 12 returns an empty string.
     */
    public static String convertNumbertoMonth(int iMonth){
    	String month = "";
        switch (iMonth) {

            case 0:
                month = "January";
                break;

            case 1:
                month = "February";
                break;

            case 2:
                month = "March";
                break;

            case 3:
                month = "April";
                break;

            case 4:
                month = "May";
                break;

            case 5:
                month = "June";
                break;

            case 6:
                month = "July";
                break;

            case 7:
                month = "August";
                break;

            case 8:
                month = "September";
                break;

            case 9:
                month = "October";
                break;

            case 10:
                month = "November";
                break;

            case 11:
                month = "December";
                break;

            default:
                break;
        }
        return month;
    }
    
    /**
     * Pads to two digits for the time string: 7 becomes "07", and 12 stays "12".
     */
    private static String convert(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
    
    /**
     * Expects a Calendar.DAY_OF_WEEK value from 1 to 7. Anything else, such as 0, returns the "not
     * valid" text instead of throwing.
     */
    public static String convertDayOfWeek(int dayofweek){
    	
    	String s;
        switch (dayofweek) {
            case Calendar.SUNDAY:
            	 s = "Sunday";
                break;

            case Calendar.MONDAY:
            	 s = "Monday";
                break;

            case Calendar.TUESDAY:
            	 s = "Tuesday";
                break;

            case Calendar.WEDNESDAY:
            	 s = "Wednesday";
                break;

            case Calendar.THURSDAY:
            	 s = "Thursday";
                break;

            case Calendar.FRIDAY:
            	 s = "Friday";
                break;

            case Calendar.SATURDAY:
            	 s = "Saturday";
                break;
            default:
            	 s = "Day of Week Not Valid";
            	break;
        }
		return s;
    	
    }
    
    @SuppressLint("NewApi")
    public static String[] readSharedPreferences(String nameShare, Context ct){
		// Returns only the keys, sorted. The values are ignored, because writeSharedPreferences
		// stores each string as its own key. A file with no entries gives an empty array.
		SharedPreferences myPrefs = ct.getSharedPreferences(nameShare, Context.MODE_PRIVATE);
		Map<String, ?> keys  = myPrefs.getAll();
		
		Object[] keySet = keys.keySet().toArray();
		// The keys are Strings, so they sort by String.compareTo, which is case-sensitive: "Work"
		// sorts before "home" because uppercase code points are lower.
		Arrays.sort(keySet);
		// Converts to String[] for the ArrayAdapter constructor; every key in SharedPreferences is
		// a String, so each element fits.
		String[] kq = Arrays.copyOf(keySet,keySet.length, String[].class);

		return kq;
    }
    
    /**
     * Walks the view tree depth-first, recursing into each ViewGroup child and setting the
     * application font on text views at the leaves. A null font leaves each typeface unchanged,
     * and any exception is swallowed, so a failure can leave the tree partly restyled.
     */
    public static void overrideFonts(final View v) {

        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (v instanceof TextView) {
                if(DiaryApplication.getFont()!=null){
                	((TextView)v).setTypeface(DiaryApplication.getFont());
                }
            } else if(v instanceof EditText){
                if(DiaryApplication.getFont()!=null){
                	((EditText)v).setTypeface(DiaryApplication.getFont());
                }
            }else if(v instanceof Button){
            	if(DiaryApplication.getFont()!=null){
                	((Button)v).setTypeface(DiaryApplication.getFont());
                }
            }

        } catch (Exception e) {
        }
    }
    
    /**
     * Shows a short toast with a custom white-on-background TextView instead of the default toast
     * layout.
     */
    public static  void showAlert(Context context, String s){
    	
    	Toast toast = new Toast(context);
    	TextView tv = new TextView(context);
    	tv.setText(s);
    	tv.setBackgroundResource(R.drawable.bg_toast);
    	tv.setPadding(10, 20, 10, 20);
    	tv.setTextColor(Color.WHITE);
    	tv.setPadding(10, 10, 10, 10);
    	tv.setGravity(Gravity.CENTER);
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	int width = dm.widthPixels;
    	// The integer math gives, on a 1080-pixel-wide screen, 1080*8/9 = 960 pixels.
    	tv.setWidth(width*8/9);
    
    	overrideFonts(tv);
    	
    	toast.setView(tv);
    	toast.setDuration(Toast.LENGTH_SHORT);
    	// The text is 8/9 of the screen width, centred, and dropped half the screen height from the top.
    	toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, dm.heightPixels/2);
    	toast.show();
    	

    }
    
    /**
     * Removes a single key; an absent key leaves the file unchanged. commit writes synchronously
     * before returning.
     */
    public static void removeFromPreference(String prefsName, String itemKey, Activity act) {
		  SharedPreferences prefs = act.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = prefs.edit();
		  edit.remove(itemKey);
		  Log.d("diaryutils", "remove: "+itemKey);
		  edit.commit();
	}
    
    
    public static void writeSharedPreferences(Context ct, String nameShare, String value){
		SharedPreferences myPrefs = ct.getSharedPreferences(nameShare, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// Uses the string as both key and value, so writing the same string twice keeps a single
		// entry; this is why readSharedPreferences can return the keys alone.
		prefsEditor.putString(value,value);
		prefsEditor.commit();
    }
    
	/**
	 * Scales by densityDpi over the 160 dpi baseline: 10 dp at 480 dpi gives 10 * 3 = 30 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Inverse of convertDpToPixel: 30 px at 480 dpi gives 30 / 3 = 10 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	
	/**
	 * Builds a spinner adapter over the distinct categories returned by the entry DAO. Both the
	 * closed view and the dropdown rows go through overrideFonts so they use the application font.
	 */
	public static ArrayAdapter<String> getAdapterCateDatabase(Context ct){
		
		ArrayAdapter<String> kq = new ArrayAdapter<String>(ct,
				android.R.layout.simple_spinner_item, DiaryApplication.getEntryDao().getAllEntryByDistinctCategory()){
            	public View getView(int position, View convertView, ViewGroup parent) {
                  View v = super.getView(position, convertView, parent);
                  Utils.overrideFonts(v);
                  return v;
                 }

                 public View getDropDownView(int position, View convertView, ViewGroup parent) {
                 
                   View v = super.getDropDownView(position, convertView, parent);
                   Utils.overrideFonts(v);
                   return v;  
                 }
		};
		kq.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return kq;

		
	}
	
	/**
	 * Lists the keys of the "tags" preferences in sorted order and applies the application font to
	 * each row.
	 */
	public static ArrayAdapter<String> getAdapterTag(Context ct){
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ct,
				android.R.layout.simple_spinner_item, Utils.readSharedPreferences("tags", ct)){
            	public View getView(int position, View convertView, ViewGroup parent) {
                  View v = super.getView(position, convertView, parent);
                  Utils.overrideFonts(v);
                  return v;
                 }

                 public View getDropDownView(int position, View convertView, ViewGroup parent) {
                 
                   View v = super.getDropDownView(position, convertView, parent);
                   Utils.overrideFonts(v);
                   // Only the dropdown row at position 0 shows the cat_tags_empty text, so the
                   // first sorted tag keeps its own label in the closed spinner but not in the
                   // open list. The cast relies on the row layout being a TextView.
                   if(position==0){
                	   ((TextView)v).setText(getContext().getString(R.string.cat_tags_empty));
                   }
                   return v;
                 }
              };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            return adapter;
		
	}
	
	/**
	 * Stores the new dialog in the shared field, so dismissProgressDialog closes only the one from
	 * the most recent call. Touching outside does not cancel it.
	 */
	public static void showProgressDialogWithText(Context context, String messeger){
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(messeger);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		isProgressShow = true;
		
	}
	
	/**
	 * Any exception from dismiss is printed, and the finally block nulls the field either way, so
	 * a second call finds nothing to dismiss.
	 */
	public static void dismissProgressDialog(){
		
		if(isProgressShow){
			
			try{
				
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				progressDialog = null;
			}
		}
	}
	
	/**
	 * True when AccountManager reports at least one account of any type, not only Google accounts.
	 */
	public static boolean isAccount(Context context){
				
		Account[] accounts = AccountManager.get(context).getAccounts();
		if(accounts.length!=0){
			return true;
		}
		return false;
			
	}
	
	// google account
	
		public static void showGoogleAccountPicker(Activity ac) {
			// Limits the chooser to the "com.google" account type. The true argument makes it
			// prompt even when only one such account exists.
			final Intent googlePicker = AccountPicker
					.newChooseAccountIntent(null, null,
							new String[] { "com.google" },
							true, null, null, null, null);
			// The caller's onActivityResult has to match REQUEST_CODE_PICK_ACCOUNT to receive the chosen
			// account.
			ac.startActivityForResult(googlePicker, AppConstant.REQUEST_CODE_PICK_ACCOUNT);
		}

		/**
		 * Shows a dialog that cannot be cancelled and has a single OK button, so the user can
		 * leave it only through onClick. Builder.show builds and displays the dialog itself.
		 */
		public static void showDialogLoadData(Context context, String message, DialogInterface.OnClickListener onClick){
		  
		  AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		  dialog.setMessage(message)
		        .setPositiveButton(R.string.dialog_ok, onClick);
		   dialog.setCancelable(false);
		   dialog.create();
		   dialog.show();
		    
		  }

}

/*
 * Shows the diary entries in a grid and lets the user narrow them to one month, one day picked
 * from a calendar dialog, or a custom range, with footer arrows stepping through months or days.
 * The current day, month and year are kept in static fields, and the filter flags decide how
 * reloadData queries entries and which icon the left footer button shows. On start it seeds
 * first-run data, asks for account and storage permissions and, once they are granted, fetches an
 * update manifest whose emoticon and theme packs are compared against database records and
 * downloaded as zip files when newer or missing. Each resume may show an interstitial ad unless
 * the ad-removal product was bought, then reapplies the theme and rebuilds the grid.
 */
package com.fensarex.diary.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;
import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.adapter.CaldroidCustomAdapter;
import com.fensarex.diary.adapter.EntryAdapter;
import com.fensarex.diary.daoentity.EmoticonEntry;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.daoentity.ThemeEntry;
import com.fensarex.diary.events.onDownloadComplete;
import com.fensarex.diary.gson.Form;
import com.fensarex.diary.util.APICallback;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.DiaryAPI;
import com.fensarex.diary.util.DownloadFileAndUnzipTask;
import com.fensarex.diary.util.FooterLayout;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.NetWorkUtil;
import com.fensarex.diary.util.PermissionUtil;
import com.fensarex.diary.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Description: main diary list, filterable by month or by a date picked from the calendar plugin.
 */
@SuppressLint("SimpleDateFormat")
public class MainActivity extends BaseActivity {
    GridView mGridEntry;
    RelativeLayout rl_root;

    EntryAdapter mAdapter;

    private DisplayImageOptions options;
    private CaldroidFragment dialogCaldroidFragment;

    private ImageView reset;
    ImageView back, next;
    private TextView tvTextFilter;
    /**
     * Patterns for the footer label: the day pattern while a single date is filtered, the month
     * pattern otherwise.
     */
    private SimpleDateFormat fmByDate = new SimpleDateFormat("MMM, dd, yyyy");
    private SimpleDateFormat fmByMonth = new SimpleDateFormat("MMM, yyyy");
    /**
     * True while the grid shows one day; the arrows then move by a day instead of a month.
     */
    private boolean fiterByDate = false;
    /**
     * Set by arrow navigation and by the custom filter dialog; together with fiterByDate it makes
     * the left footer button reset filters instead of opening the filter dialog.
     */
    private boolean isFilter = false;
    /**
     * Keeps the interstitial to one attempt per activity instance even though onResume runs many
     * times.
     */
    private boolean isShowed = false;
    /**
     * Static, so the selected day, month and year are shared by every instance of this activity;
     * the month is zero-based as Calendar returns it.
     */
    static int currDate, currMonth, currYear;

    private Form form;
    private InterstitialAd interstitialAd;
    private LinearLayout layoutAds;
    private ProgressDialog dialog;
    /**
     * Created in onCreate and read in onResume, which the lifecycle always runs afterwards, to
     * check whether ads were bought off.
     */
    private BillingProcessor bp;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view must be inflated before the lookups below and before setActionBar and
        // setFooter bind their views.
        setContentView(LayoutUtil.extraGetLayout(R.array.activity_main));
        //Bind View
        rl_root = (RelativeLayout) findViewById(R.id.activity);

        setActionBar();
        setFooter();

        // Starts the month filter on the current month, matching the footer label that setFooter
        // writes from new Date().
        Calendar ca = Calendar.getInstance();
        currDate = ca.get(Calendar.DATE);
        currMonth = ca.get(Calendar.MONTH);
        currYear = ca.get(Calendar.YEAR);
        initImageloader();
        // Runs before loadData so the "Default" emoticon record already exists when server
        // emoticons are compared by name.
        insertFirstData();
        appBilling();
        String[] per = PermissionUtil.checkPermission(this, new ArrayList<String>(Arrays.asList(
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        ));
        // Storage access is needed because theme and emoticon packs are unpacked under external
        // storage.
        isPermissions(per, AppConstant.REQUEST_STORAGE);
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void isPermissions(String[] per, int request) {
        // A non-empty array triggers a runtime request whose answer arrives in
        // onRequestPermissionsResult; otherwise the update check starts at once.
        if (per != null && per.length > 0) {
            requestPermissions(per, request);
        } else {
            // permissions already granted, load the update data
            loadData();
        }
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AppConstant.REQUEST_STORAGE:
                // Only when every requested permission is granted is the icon-download notice
                // shown and the update check started; a denial shows a toast and skips downloads
                // for this launch.
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(this.getResources().getString(R.string.isDownload_icon));
                    builder.setNegativeButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    loadData();
                } else {
                    Toast.makeText(this, this.getString(R.string.permissions_not_granted), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    private void appBilling() {
        // All handler callbacks are empty; the processor serves only the isPurchased check in
        // onResume.
        bp = new BillingProcessor(this, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override
            public void onBillingInitialized() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }
        });
    }

    private void setFooter() {
        FooterLayout footerLayout = getFooter();
        footerLayout.setOnClick(new FooterLayout.FooterOnClick() {
            @Override
            public void onRightClick() {
                // Anonymous subclass so the calendar grid uses CaldroidCustomAdapter, fed with the
                // fragment's own caldroid data and extra data.
                dialogCaldroidFragment = new CaldroidFragment() {
                    @Override
                    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
                        return new CaldroidCustomAdapter(getActivity(), month, year,
                                getCaldroidData(), extraData);
                    }
                };
                dialogCaldroidFragment.setCaldroidListener(listener);
                Bundle bundle = new Bundle();
                // Calendar months count from zero, so one is added for the dialog's month
                // argument; currMonth 0 opens as month 1.
                bundle.putInt("month", currMonth + 1);
                bundle.putInt("year", currYear);
                dialogCaldroidFragment.setArguments(bundle);
                dialogCaldroidFragment.show(getSupportFragmentManager(),
                        "CALDROID_DIALOG_FRAGMENT");

            }

            @Override
            public void onLeftClick() {
                // With no filter active the button opens the range dialog; with any filter active
                // it resets to the current month.
                if (!isFilter && !fiterByDate) {   // -------------Filter Entry---------------
                    CustomDialog dialogFilter;
                    if (mAdapter.getCount() >= 1) {
                        // The range dialog gets the last grid item's calendar as its first bound
                        // and the first item's as its second, read through their entry ids.
                        dialogFilter = new CustomDialog(MainActivity.this,
                                readEntry(mAdapter.getItemId(mAdapter.getCount() - 1)).getCalendar(),
                                readEntry(mAdapter.getItemId(0)).getCalendar());
                    } else {
                        // With no entries both bounds are the stored current day.
                        Calendar ca = Calendar.getInstance();
                        ca.set(currYear, currMonth, currDate);
                        dialogFilter = new CustomDialog(MainActivity.this, ca, ca);
                    }
                    dialogFilter.show();
                    final CustomDialog dialog = dialogFilter;
                    dialogFilter.onClick(new CustomDialog.DialogOnClick() {
                        @Override
                        public void onPositiveClick() {
                            isFilter = true;
                            tvTextFilter.setVisibility(View.GONE);
                            back.setVisibility(View.GONE);
                            next.setVisibility(View.GONE);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The dialog builds the filtered adapter itself, so reloadData is not
                            // used here and the arrows and label are hidden until a reset.
                            mAdapter = dialog.getAdapterByFilter();
                            mGridEntry.setAdapter(mAdapter);
                            setImgFooterLeft();
                        }

                        @Override
                        public void onNegativeClick() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                    });
                } else {
                    // Reset path: today becomes the current day, both flags clear and the grid
                    // reloads the whole current month.
                    Calendar ca = Calendar.getInstance();
                    currDate = ca.get(Calendar.DATE);
                    currMonth = ca.get(Calendar.MONTH);
                    currYear = ca.get(Calendar.YEAR);
                    fiterByDate = false;
                    isFilter = false;
                    tvTextFilter.setVisibility(View.VISIBLE);
                    back.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                    tvTextFilter.setText(fmByMonth.format(new Date()));
                    reloadData();
                }
            }
        });
        // These views are looked up after the listener is attached, which is fine because the
        // listeners only read them on click; they must be set before initViews calls
        // setImgFooterLeft.
        tvTextFilter = (TextView) findViewById(R.id.tev_footer1);
        tvTextFilter.setText(fmByMonth.format(new Date()));
        ImageView setting = (ImageView) findViewById(R.id.imv_right);
        setting.setBackgroundResource(R.drawable.calendar);

        reset = (ImageView) findViewById(R.id.imv_left);
        reset.setBackgroundResource(R.drawable.ic_filter);

        back = (ImageView) findViewById(R.id.imv_previous);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Calendar ca = Calendar.getInstance();
                // Hours and minutes are zeroed so the label and stored fields come from a clean
                // midnight value.
                ca.set(currYear, currMonth, currDate, 0, 0);
                if (fiterByDate) {
                    // Calendar is lenient, so stepping back from day 1 rolls into the previous
                    // month: day 1 of month 2 becomes the last day of month 1.
                    ca.set(Calendar.DATE, ca.get(Calendar.DATE) - 1);
                    currDate = ca.get(Calendar.DATE);
                    currMonth = ca.get(Calendar.MONTH);
                    currYear = ca.get(Calendar.YEAR);
                    tvTextFilter.setText(fmByDate.format(ca.getTime()));
                } else {
                    // add adjusts the year as well: month 0 minus one gives month 11 of the
                    // previous year, and a day 31 is clamped to the end of a shorter month.
                    ca.add(Calendar.MONTH, -1);
                    currDate = ca.get(Calendar.DATE);
                    currMonth = ca.get(Calendar.MONTH);
                    currYear = ca.get(Calendar.YEAR);

                    tvTextFilter.setText(fmByMonth.format(ca.getTime()));
                }
                // Arrow navigation counts as a filter, so afterwards the left button resets
                // instead of opening the range dialog.
                isFilter = true;
                reloadData();
            }
        });
        next = (ImageView) findViewById(R.id.imv_next);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Calendar ca = Calendar.getInstance();
                ca.set(currYear, currMonth, currDate, 0, 0);
                if (fiterByDate) {
                    // Lenient overflow moves to the next month: the last day of a month plus one
                    // becomes day 1 of the following month.
                    ca.set(Calendar.DATE, ca.get(Calendar.DATE) + 1);
                    currDate = ca.get(Calendar.DATE);
                    currMonth = ca.get(Calendar.MONTH);
                    currYear = ca.get(Calendar.YEAR);

                    tvTextFilter.setText(fmByDate.format(ca.getTime()));
                } else {
                    ca.add(Calendar.MONTH, 1);

                    currDate = ca.get(Calendar.DATE);
                    currMonth = ca.get(Calendar.MONTH);
                    currYear = ca.get(Calendar.YEAR);
                    tvTextFilter.setText(fmByMonth.format(ca.getTime()));
                }
                isFilter = true;
                reloadData();
            }
        });

    }

    private void reloadData() {
        // Single-day mode queries by day, month and year; month mode passes 0 in place of the day.
        if (fiterByDate) {
            mAdapter = new EntryAdapter(MainActivity.this,
                    getAllEntryByDate(currDate, currMonth, currYear));
        } else {
            mAdapter = new EntryAdapter(this, getAllEntryByDate(0, currMonth, currYear));
        }
        mGridEntry.setAdapter(mAdapter);
        // Keeps the left footer icon in step with the flags after every reload.
        setImgFooterLeft();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialogCaldroidFragment != null) {
            // Stores the calendar dialog state in the saved bundle under its own key.
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    // ----------Plugin---------------------------------------------------------
    final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            // The dialog is dismissed only when it shows navigation arrows.
            if (dialogCaldroidFragment != null && dialogCaldroidFragment.isShowNavigationArrows()) {
                dialogCaldroidFragment.dismiss();
            }
            tvTextFilter.setText(fmByDate.format(date));
            // Switches to single-day mode and clears isFilter; the left icon still shows reset
            // because fiterByDate is now true.
            fiterByDate = true;
            tvTextFilter.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            isFilter = false;
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            currDate = ca.get(Calendar.DATE);
            currMonth = ca.get(Calendar.MONTH);
            currYear = ca.get(Calendar.YEAR);
            reloadData();
        }

        @Override
        public void onChangeMonth(int month, int year) {
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }

        @Override
        public void onCaldroidViewCreated() {
        }
    };

    private void setActionBar() {
        ActionBarLayout topBar = getTopBar();
        topBar.getImvBack().setBackgroundResource(R.mipmap.ic_menu_dark);
        topBar.getLilBack().setClickable(true);
        topBar.getLilBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // toggle() comes from the base activity and is bound to the top bar's back area.
                toggle();

            }
        });
        topBar.getTevTitle().setText(getString(R.string.app_name));
        topBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_new);
        // Only the first top-bar menu is used; the other two are hidden and their callbacks do
        // nothing.
        topBar.getRelMenu2().setVisibility(View.GONE);
        topBar.getRelMenu3().setVisibility(View.GONE);
        topBar.setOnClick(new ActionBarLayout.ActionBarOnClick() {

            @Override
            public void onMenu3Click() {
            }

            @Override
            public void onMenu2Click() {
            }

            @Override
            public void onMenu1Click() {
                Intent i = new Intent(MainActivity.this, NewActivity.class);
                // CLEAR_TOP closes any activities above an existing instance of the target in the
                // task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            @Override
            public void onBackClick() {
            }

        });
    }

    // Setting Menu
    public void OnclickSettingMenu() {
        // Public entry point that opens the settings screen, reusing an existing instance through
        // CLEAR_TOP.
        Intent i = new Intent(this, SettingMenuActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    // --------------- Init Views------------------------------------------
    private void initViews() {
        setFirstRun();
        mGridEntry = (GridView) findViewById(R.id.grid_entry);

        TextView emptyView = (TextView) findViewById(R.id.tv_empty_data_main);
        Utils.overrideFonts(emptyView);
        if (mGridEntry != null && emptyView != null) {
            // Shows the empty-data text in place of the grid whenever the adapter has no items.
            mGridEntry.setEmptyView(emptyView);
        }
        reloadData();
        mGridEntry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                Intent i = new Intent(MainActivity.this, ShowActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                // The show screen receives only the entry id, read from the current adapter so it
                // matches the filtered list.
                b.putLong("entry_id", mAdapter.getItemId(position));
                i.putExtras(b);
                startActivity(i);
                LayoutUtil.overridePendingTransition(MainActivity.this);
            }
        });
        mGridEntry.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                           final int position, final long id) {
                // Long press opens an options dialog bound to that entry's id; the positive button
                // is hidden and the negative one only closes it.
                final CustomDialog dialogActionItem = new CustomDialog(MainActivity.this,
                        mAdapter.getItemId(position));
                dialogActionItem.show();
                dialogActionItem.setIconTitle(R.mipmap.ic_menu);
                dialogActionItem.setTitle(getString(R.string.option));
                dialogActionItem.setVisiText(false);
                dialogActionItem.setVisiLnOption(true);
                dialogActionItem.setTextNegative("Close");
                dialogActionItem.setVisiPositive(false);
                dialogActionItem.onClick(new CustomDialog.DialogOnClick() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                        if (dialogActionItem != null && dialogActionItem.isShowing()) {
                            dialogActionItem.dismiss();
                        }
                    }

                });

                // Returning true consumes the long press so no ordinary item click follows it.
                return true;
            }
        });

    }

    /**
     * Set up the first run ...
     */
    private void setFirstRun() {
        // The "firstrun" flag defaults to true, so the welcome entry and defaults are written on
        // the first launch only.
        boolean firstrun = getSharedPreferences("FIRSTRUN", MODE_PRIVATE).getBoolean("firstrun",
                true);

        if (firstrun) {
            // Welcome entry dated now and filed under the first category, so it appears in the
            // current month's grid.
            Entry entry = new Entry(null, 0, "", getString(R.string.text_welcom)
                    + DiaryApplication.getAppName(), Calendar.getInstance(),
                    getString(R.string.category1), "", null, "", "");
            DiaryApplication.getEntryDao().insert(entry);
            // The flag is cleared at once after the insert, so the welcome entry is written a
            // single time.
            getSharedPreferences("FIRSTRUN", MODE_PRIVATE).edit().putBoolean("firstrun", false)
                    .commit();
            // Default tags are written only when no tags are stored yet, ending with an empty tag.
            if (Utils.readSharedPreferences("tags", this).length <= 0) {
                // Write default tags.
                Utils.writeSharedPreferences(this, "tags", getString(R.string.tag1));
                Utils.writeSharedPreferences(this, "tags", getString(R.string.tag2));
                // Write empty tag
                Utils.writeSharedPreferences(this, "tags", "");
            }
            // default category.
            if (Utils.readSharedPreferences("category", this).length <= 0) {
                Utils.writeSharedPreferences(this, "category", getString(R.string.category1));
                Utils.writeSharedPreferences(this, "category", getString(R.string.category2));
                Utils.writeSharedPreferences(this, "category", getString(R.string.category3));
                Utils.writeSharedPreferences(this, "category", getString(R.string.category4));
                Utils.writeSharedPreferences(this, "category", getString(R.string.category5));
                Utils.writeSharedPreferences(this, "category", getString(R.string.category6));
            }
        }
    }
    /**
     * Shows a progress dialog while the interstitial loads; either the load or the failure
     * callback dismisses it, and the ad is shown only once it reports loaded.
     */
    private void initInterstitial() {
        // Prepare the Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId(DiaryApplication.AD_INTERSTITIAL_UNIT_ID);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        interstitialAd.loadAd(DiaryApplication.adRequestTest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The dialog is nulled in finally so a later callback does not try to dismiss it
                // again even if dismiss throws.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog = null;
                }
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog = null;
                }
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                super.onAdLoaded();
            }
        });
    }

    public void setImgFooterLeft() {
        // Either flag switches the left footer icon to the reset icon.
        if (isFilter || fiterByDate) {
            reset.setBackgroundResource(R.drawable.reset_filter);
        } else {
            reset.setBackgroundResource(R.drawable.ic_filter);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LayoutUtil.clearActivity(this, R.id.activity);
        // Checks for null first because unboxing a null Boolean would throw.
        if (AppConstant.isThemeChanged != null) {
            if (AppConstant.isThemeChanged) {
                // After a theme change the flag is cleared and the activity relaunches itself, so
                // the next instance is built with the new theme.
                AppConstant.isThemeChanged = false;
                Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is attempted once per instance and only while the ad-removal product is not
        // purchased.
        if (!isShowed) {
           if(!bp.isPurchased(AppConstant.PRODUCT_ID_ADS)){
               initInterstitial();
               isShowed = true;
           }

        }
        setTheme(rl_root);
        // Rebuilding here also picks up entries added or edited on other screens.
        initViews();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation first; confirming finishes the activity and ends the process,
        // declining just closes the dialog.
        final CustomDialog confimExit = new CustomDialog(MainActivity.this);
        confimExit.show();
        confimExit.setTitle(getString(R.string.dialog_exit));
        confimExit.setTextNegative(getString(R.string.dialog_no));
        confimExit.setTextPositive(getString(R.string.dialog_yes));
        confimExit.setText(getString(R.string.dialog_text_exit));
        confimExit.setIconTitle(R.mipmap.ic_action_help);
        confimExit.onClick(new CustomDialog.DialogOnClick() {
            @Override
            public void onPositiveClick() {
                MainActivity.this.finish();
                System.exit(0);
                MainActivity.super.onBackPressed();

            }

            @Override
            public void onNegativeClick() {
                if (confimExit != null && confimExit.isShowing()) {
                    confimExit.dismiss();
                }

            }
        });
    }

    @Override
    protected void onPause() {
        // Clears the application-wide isUpdated flag whenever this screen pauses.
        DiaryApplication.isUpdated = false;
        super.onPause();
    }

    private void loadData() {
        // Without a connection no update check runs at all; failures from the request are ignored.
        if (NetWorkUtil.isConnected(this)) {
            DiaryAPI.getAPI(this, "update.json", new APICallback() {

                @SuppressLint("NewApi")
                @Override
                public void onSuccess(final String response) {
                    try {
                        final Gson gson = new Gson();
                        form = gson.fromJson(response, Form.class);
                        // updatedate is compared with the stored value, which defaults to 0, so
                        // the first parsed manifest always counts as newer and clears both image
                        // caches.
                        Long update = Long.parseLong(form.updatedate);
                        Long oldUpdate = getSharedPreferences("updatedate", Context.MODE_PRIVATE)
                                .getLong("updatedate", 0);
                        if (update > oldUpdate) {
                            ImageLoader imgLoader = ImageLoader.getInstance();
                            imgLoader.clearDiskCache();
                            imgLoader.getDiskCache().clear();
                            imgLoader.clearMemoryCache();
                            getSharedPreferences("updatedate", Context.MODE_PRIVATE).edit()
                                    .putLong("updatedate", update).commit();
                        }
                        // Each listed emoticon and theme goes through its check; a parse error in
                        // any item, such as a non-numeric date, jumps to the catch and skips the
                        // rest.
                        for (int i = 0; i < form.emoticon.size(); i++) {
                            EmoticonEntry emoticonEntry = new EmoticonEntry(null, Long.parseLong(form.emoticon.get(i).updateDate), form.emoticon.get(i).name);
                            checkEmoticon(emoticonEntry);
                        }
                        for (int i = 0; i < form.theme.size(); i++) {
                            ThemeEntry themeEntry = new ThemeEntry(null, Long.parseLong(form.theme.get(i).updateDate), form.theme.get(i).name);
                            checkTheme(themeEntry);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(final Throwable error) {

                }
            });
        }
    }

    private void initImageloader() {
        // Caches images in memory and on disk, honours EXIF orientation and decodes as RGB_565,
        // two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().
                showImageOnLoading(null).
                showImageForEmptyUri(null).
                showImageOnFail(null).
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();
    }

    /**
     * Resolves the name against the folder on external storage and accepts it only if its
     * canonical path lies strictly inside. "../other" resolves beside the folder and is refused;
     * the added separator also refuses a sibling such as "Themes" next to "Theme".
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison, and any
            // IOException counts as outside.
            File base = new File(Environment.getExternalStorageDirectory() + folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressLint("NewApi")
    private void checkTheme(ThemeEntry themeEntry) {
        if (!isInsideFolder(AppConstant.FOLDER_THEME_UPDATE, themeEntry.getName())) {
            return;
        }

        boolean download = false;
        int isExits = 0;
        ArrayList<ThemeEntry> arr = DiaryApplication.getThemeDao().readAllEntity(DiaryApplication.getDbTheme());
        if (!arr.isEmpty()) {
            for (int i = 0; i < arr.size(); i++) {
                if (themeEntry.getName().equals(arr.get(i).getName())) {
                    if (themeEntry.getUpdateDate() > arr.get(i).getUpdateDate()) {

                        // The update keeps the existing record id and replaces only the date.
                        DiaryApplication.getThemeDao().update(new ThemeEntry(arr.get(i).getId(), themeEntry.getUpdateDate(), themeEntry.getName()));
                        download = true;
                    }
                    isExits++;
                    // Names are matched once; the loop stops at the first record with the same
                    // name.
                    break;
                }
            }
            // No record with this name, so it is inserted and downloaded.
            if (isExits == 0) {
                download = true;
                DiaryApplication.getThemeDao().insert(themeEntry);
            }
        } else {
            DiaryApplication.getThemeDao().insert(themeEntry);
            download = true;
        }

        // The icon file stands in for a finished install, so a deleted or never-unpacked pack is
        // fetched again even when the dates agree.
        File fileTheme = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_THEME_UPDATE + File.separator + themeEntry.getName() + File.separator + themeEntry.getName() + "_icon.png");

        if (download || !fileTheme.exists()) {
            final String download_url = "https://downloads.example/inapp/diary/Theme/" + themeEntry.getName() + "/" + themeEntry.getName() + ".zip";
            // The zip is unpacked into a folder named after the theme; on success the theme is
            // reapplied to the root layout.
            DownloadFileAndUnzipTask taskTheme = new DownloadFileAndUnzipTask(this, download_url, AppConstant.FOLDER_THEME_UPDATE + File.separator + themeEntry.getName(), true, new onDownloadComplete() {
                @Override
                public void onCompelete() {
                    MainActivity.this.setTheme(rl_root);
                }

                @Override
                public void onFailDownload() {
                    File file = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_THEME_UPDATE + File.separator + themeEntry.getName());
                    // On failure the theme's folder is removed so the icon check downloads it
                    // again next time.
                    file.delete();
                }
            });
            // From Honeycomb on, plain execute runs tasks one after another, so the thread pool is
            // used to fetch several packs in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                taskTheme.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                taskTheme.execute();
            }
        }
    }

    @SuppressLint("NewApi")
    private void checkEmoticon(EmoticonEntry emoticonEntry) {
        if (!isInsideFolder(AppConstant.FOLDER_EMOTICON_UPDATE, emoticonEntry.getName())) {
            return;
        }
        boolean download = false;
        int isExits = 0;
        ArrayList<EmoticonEntry> arr = DiaryApplication.getEmoticonDao().readAllEntity(DiaryApplication.getDbEmoticon());
        if (!arr.isEmpty()) {

            for (int i = 0; i < arr.size(); i++) {
                if (emoticonEntry.getName().equals(arr.get(i).getName())) {
                    if (emoticonEntry.getUpdateDate() > arr.get(i).getUpdateDate()) {
                        DiaryApplication.getEmoticonDao().update(new EmoticonEntry(arr.get(i).getId(), emoticonEntry.getUpdateDate(), emoticonEntry.getName()));
                        download =true;
                    }
                    isExits++;
                    break;
                }
            }
            if (isExits == 0) {
                download = true;
                DiaryApplication.getEmoticonDao().insert(emoticonEntry);
            }
        } else {
            DiaryApplication.getEmoticonDao().insert(emoticonEntry);
            download = true;
        }

        File fileEmoticon = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE + File.separator + emoticonEntry.getName() + File.separator + emoticonEntry.getName() + "_icon.png");
        if (download || !fileEmoticon.exists()) {
            final String download_url = "https://downloads.example/inapp/diary/Emoticon/" + emoticonEntry.getName() + "/" + emoticonEntry.getName() + ".zip";
            DownloadFileAndUnzipTask taskEmoticon = new DownloadFileAndUnzipTask(this, download_url, AppConstant.FOLDER_EMOTICON_UPDATE + File.separator + emoticonEntry.getName(), true, new onDownloadComplete() {
                @Override
                public void onCompelete() {
                    // A finished emoticon pack rebuilds the grid so entries show the new icons.
                    initViews();

                }

                @Override
                public void onFailDownload() {
                    File file = new File(Environment.getExternalStorageDirectory() + AppConstant.FOLDER_EMOTICON_UPDATE + File.separator + emoticonEntry.getName());
                    file.delete();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                taskEmoticon.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                taskEmoticon.execute();
            }
        }
    }

    private void insertFirstData() {
        // Uses its own "first_install" flag, separate from "FIRSTRUN", so the default emoticon
        // record is written once on the first launch.
        boolean firstrun = getSharedPreferences("first_install", MODE_PRIVATE).getBoolean("first_install",
                true);

        if (firstrun) {
            // Date 0 is lower than any positive server date, so the default pack is always
            // refreshed by its first update.
            EmoticonEntry emoticonEntry = new EmoticonEntry(null, 0L, "Default");
            DiaryApplication.getEmoticonDao().insert(emoticonEntry);
            getSharedPreferences("first_install", MODE_PRIVATE).edit().putBoolean("first_install", false)
                    .commit();
        }
    }
}

/*
 * Shows a two-row settings list, backup and restore, and asks for a yes/no confirmation before
 * acting on the tapped row. initMenuSetting builds the rows in a fixed order, and the row position
 * passed to confirm selects both the dialog text and whether DiaryApplication.backupDB or
 * DiaryApplication.updateDatabase runs on "yes". The action bar's back area toggles the sliding
 * menu and its first menu button closes the screen. The root view with id activity is themed on
 * create and handed to LayoutUtil.clearActivity on destroy.
 */
package com.fensarex.diary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.adapter.SettingMenuApdapter;
import com.fensarex.diary.model.MenuSettingEntry;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.LayoutUtil;

import java.util.ArrayList;

public class BackupRestoreActivity extends BaseActivity {
    private LinearLayout ll;
    private ListView lvMenu;
    private ArrayList<MenuSettingEntry> listData;
    private SettingMenuApdapter adapter = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an array resource through LayoutUtil.extraGetLayout; it must be
        // set before initMenuSetting and findViewById, which look up views inside it.
        setContentView(LayoutUtil.extraGetLayout(R.array.backupRestore_layout));

        initMenuSetting();
        // The same root id is passed to LayoutUtil.clearActivity in onDestroy.
        ll = (LinearLayout) findViewById(R.id.activity);

        setTheme(ll);
        // The sliding menu opens from the left, and full-screen touch mode lets a swipe anywhere
        // on the content open it, not only from the edge.
        getSlidingMenu()
                .setMode(SlidingMenu.LEFT);
        getSlidingMenu()
                .setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        setActionBar();
    }

    private void setActionBar() {
        ActionBarLayout topBar = getTopBar();
        topBar.getImvBack().setBackgroundResource(R.mipmap.ic_menu_dark);
        topBar.getLilBack().setClickable(true);
        topBar.getLilBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // toggle opens the sliding menu if it is closed and closes it if it is open.
                BackupRestoreActivity.this.toggle();
            }
        });
        topBar.getTevTitle().setText(getString(R.string.menu_backup_restore));

        // Only the first menu button stays visible and it closes the screen; the other two are
        // hidden, so their empty handlers below have nothing to react to.
        topBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_cancel);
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
                BackupRestoreActivity.this.finish();
            }

            // Left empty because the back area already has its own click listener, set above, that
            // toggles the menu.
            @Override
            public void onBackClick() {

            }
        });
    }

    /**
     * put all data into global list and show them on list menu.
     */
    public void initMenuSetting() {
        lvMenu = (ListView) findViewById(R.id.lv_menu_setting);
        // The order of these entries is a contract with confirm: position 0 must stay backup and
        // position 1 restore, or the dialog text and the action run on "yes" will not match the
        // tapped row.
        listData = new ArrayList<MenuSettingEntry>();
        listData.add(new MenuSettingEntry(getString(R.string.backup_data),
                getString(R.string.backup_data_detail)));
        listData.add(new MenuSettingEntry(getString(R.string.restore_data),
                getString(R.string.restore_data_detail)));

        adapter = new SettingMenuApdapter(BackupRestoreActivity.this, listData);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                confirm(position);
            }
        });
    }

    /**
     * Notify for specific date-time
     */
    public void processNotifyMe() {
        Intent i = new Intent(this, SetupDateTimeNotificationActivity.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LayoutUtil.clearActivity(this, R.id.activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Any position other than 0 or 1 leaves the dialog text unset, and "yes" then only dismisses
     * it; with the two rows built above this cannot happen.
     */
    private void confirm(final int position) {
        final CustomDialog confimDialog = new CustomDialog(this);
        confimDialog.show();
        confimDialog.setIconTitle(R.mipmap.ic_action_help);
        confimDialog.setTitle(getString(R.string.dialog_notice));
        if (position == 0) {
            confimDialog.setText(getString(R.string.dialog_ques_backup));
        } else if (position == 1) {
            confimDialog.setText(getString(R.string.dialog_ques_restore));
        }
        confimDialog.setVisiInput(false);
        confimDialog.setTextNegative(getString(R.string.dialog_no));
        confimDialog.setTextPositive(getString(R.string.dialog_yes));
        // position is final so both anonymous handlers can capture it.
        confimDialog.onClick(new CustomDialog.DialogOnClick() {

            @Override
            public void onPositiveClick() {
                // The chosen action runs before the dialog is dismissed, so the dialog stays on
                // screen until backupDB or updateDatabase returns.
                if (position == 0) {
                    DiaryApplication.backupDB(BackupRestoreActivity.this);
                } else if (position == 1) {
                    DiaryApplication.updateDatabase(BackupRestoreActivity.this);
                }
                // The isShowing check avoids dismissing a dialog that is already gone, and any
                // exception from dismiss is printed and ignored so it cannot crash the screen
                // after the action has run.
                try {
                    if (confimDialog != null && confimDialog.isShowing()) {
                        confimDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick() {
                try {
                    if (confimDialog != null && confimDialog.isShowing()) {
                        confimDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

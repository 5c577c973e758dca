/*
 * Builds the slide-out navigation menu as a list fragment and sends each row tap to a screen or
 * action. onActivityCreated fills a MenuAdapter with six rows, where the third row depends on the
 * islocked flag in the check_lock_app preferences. onListItemClick dispatches by row position.
 * Rows that need a runtime permission first go through PermissionUtil.checkPermission, then either
 * go ahead or wait for onRequestPermissionsResult. Paths that start another screen or run the lock
 * action also set the static isSlide flag to true. setTheme picks the menu background from the
 * theme preference.
 */
package com.fensarex.diary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensarex.diary.activity.BackupRestoreActivity;
import com.fensarex.diary.activity.InformationActivity;
import com.fensarex.diary.activity.MainActivity;
import com.fensarex.diary.activity.SettingMenuActivity;
import com.fensarex.diary.activity.SetupPasswordActivity;
import com.fensarex.diary.daoentity.ThemeEntry;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.ImageUtil;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.PermissionUtil;
import com.fensarex.diary.util.T;
import com.fensarex.diary.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ListFragmentSlideMenu extends ListFragment {

    /**
     * Static, so it is shared by every instance and outlives this fragment. It is set to true
     * after the menu starts another screen or runs the lock action; nothing in this class reads it
     * or sets it back to false.
     */
    public static Boolean isSlide = false;

    private static final String DEBUG_TAG = ListFragmentSlideMenu.class.getSimpleName();
    /**
     * Created in onActivityCreated. onListItemClick, intentLockApp and unLockApp all use it, so
     * they depend on that callback having already run.
     */
    private MenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id is resolved through LayoutUtil.extraGetLayout from an array resource.
        // Inflating with a null root means the root view's XML layout params are not applied from
        // a parent.
        View viewShow = inflater.inflate(LayoutUtil.extraGetLayout(R.array.list_menu), null);
        setTheme(viewShow, getActivity());
        return viewShow;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same preferences file that unLockApp writes and setTheme reads. The islocked flag
        // chooses whether the third row offers unlock or lock.
        SharedPreferences mPrefs = getActivity().getSharedPreferences("check_lock_app", Context.MODE_PRIVATE);

        // The order of these adds fixes the positions onListItemClick switches on: 0 home, 1
        // backup and restore, 2 lock or unlock, 3 settings, 4 information, 5 other apps.
        // Reordering or adding rows means updating that switch and the index 2 used in unLockApp.
        adapter = new MenuAdapter(getActivity());
        adapter.add(new MenuItem(getResources().getString(R.string.slide_menu_home), R.mipmap.ic_action_storage));
        adapter.add(new MenuItem(getResources().getString(R.string.slide_menu_backup_restore), R.mipmap.ic_action_import_export));
        if (mPrefs.getBoolean("islocked", false)) {
            adapter.add(new MenuItem(getResources().getString(R.string.slide_menu_unlock_app), R.mipmap.ic_action_not_secure));
        } else
            adapter.add(new MenuItem(getResources().getString(R.string.slide_menu_lock_app), R.mipmap.ic_action_secure));
        adapter.add(new MenuItem(getResources().getString(R.string.slide_menu_setting), R.mipmap.ic_action_settings));
        adapter.add(new MenuItem(getResources().getString(R.string.slide_menu_infor), R.mipmap.ic_action_about));
        adapter.add(new MenuItem(getResources().getString(R.string.slide_menu_otherapp), R.drawable.icon_notify));

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        switch (position) {

            case 0:

                // Inside MainActivity the menu is only toggled, and no new copy is started.
                // Elsewhere, FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task
                // forward and closes the activities above it.
                if (!(getActivity() instanceof MainActivity)) {
                    Intent intentMain = new Intent(getActivity(),
                            MainActivity.class);
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentMain);
                    ListFragmentSlideMenu.isSlide = true;
                } else {
                    ((MainActivity) getActivity()).toggle();
                }

            break;
            case 1: {
                // checkPermission yields the permissions still missing. A null or empty result
                // means the action goes ahead at once, otherwise a request is made. Request codes
                // must match the cases in onRequestPermissionsResult.
                String[] per = PermissionUtil.checkPermission(getActivity(), new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE)));
                isPermissionStorage(per, AppConstant.REQUEST_STORAGE_BACKUP_RESTORE);
                break;
            }
            case 2: {
                // GET_ACCOUNTS is checked before the lock action, because onClickLockApp may ask
                // Utils.isAccount about accounts or open an account picker.
                String[] per_lockApp = PermissionUtil.checkPermission(getActivity(), new ArrayList<>(Arrays.asList(Manifest.permission.GET_ACCOUNTS)));
                // On grant, REQUEST_CONTACTS_LOCKAPP only shows a toast and does not start the lock
                // action, so the row has to be tapped again.
                isPermissionsLockApp(per_lockApp, AppConstant.REQUEST_CONTACTS_LOCKAPP, position);
                break;
            }
            case 3: {
                // Settings is gated on the same GET_ACCOUNTS permission. On grant it continues
                // straight into intentSettingMenu, unlike the lock row.
                String[] per_settings = PermissionUtil.checkPermission(getActivity(), new ArrayList<>(Arrays.asList(Manifest.permission.GET_ACCOUNTS)));
                isPermissionContacts_SettingMenu(per_settings, AppConstant.REQUEST_CONTACTS_SETTINGS);
                break;
            }
            case 4: {
                Intent it = new Intent(getActivity(), InformationActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                ListFragmentSlideMenu.isSlide = true;
                break;
            }
            case 5: {
                // Hands a market: search URI to whichever app handles VIEW for that scheme,
                // started in a new task.
                Intent intentPlay = new Intent("android.intent.action.VIEW");
                intentPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentPlay.setData(Uri.parse("market://search?q=pub:SampleStudio"));
                startActivity(intentPlay);
                ListFragmentSlideMenu.isSlide = true;
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AppConstant.REQUEST_STORAGE_BACKUP_RESTORE: {
                // Each request asks for exactly one permission, so one result is expected. An
                // empty array, which the platform delivers when the request is interrupted, is
                // treated as denied.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentBackup_Restore();
                } else {
                    Toast.makeText(getContext(), R.string.permissions_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case AppConstant.REQUEST_CONTACTS_SETTINGS: {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentSettingMenu();
                } else {
                    Toast.makeText(getContext(), R.string.permissions_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case AppConstant.REQUEST_CONTACTS_LOCKAPP: {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), R.string.permissions_yes, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), R.string.permissions_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * The position is passed through so the row's current item, lock or unlock, can be looked up
     * when the action finally runs.
     */
    private void isPermissionsLockApp(String[] per, int request, int position) {
        if (per != null && per.length > 0) {
            requestPermissions(per, request);
        } else {
            intentLockApp(position);
        }
    }

    private void intentLockApp(int position) {

        // The item is read back from the adapter, so its tag reflects whatever unLockApp last
        // inserted at that index rather than the row built at creation.
        MenuItem menuItemLock = adapter.getItem(position);
        onClickLockApp(menuItemLock);
        ListFragmentSlideMenu.isSlide = true;
    }

    private void isPermissionContacts_SettingMenu(String[] per, int request) {
        if (per != null && per.length > 0) {
            requestPermissions(per, request);
        } else {
            intentSettingMenu();
        }
    }

    /**
     * Shared by the direct path and the permission-granted path, so both start settings the same
     * way and both set isSlide.
     */
    private void intentSettingMenu() {
        Intent i = new Intent(getActivity(), SettingMenuActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        ListFragmentSlideMenu.isSlide = true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void isPermissionStorage(String[] per, int request) {
        if (per != null && per.length > 0) {
            requestPermissions(per, request);
        } else {
            intentBackup_Restore();
        }
    }

    /**
     * Reached either straight from a tap when storage access is already held, or from
     * onRequestPermissionsResult after a grant.
     */
    private void intentBackup_Restore() {
        Intent intent = new Intent(getActivity(), BackupRestoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ListFragmentSlideMenu.isSlide = true;
    }

    /**
     * The row tag decides the branch. A tag equal to the menu_lock_app string leads to password
     * setup, or to an account prompt when Utils.isAccount returns false. Any other tag is treated
     * as the unlock row and asks for confirmation first.
     */
    public void onClickLockApp(final MenuItem item) {
        final SharedPreferences mPrefs = getActivity().getSharedPreferences("check_lock_app", Context.MODE_PRIVATE);
        if (item.getTag().equals(getString(R.string.menu_lock_app))) {
            if (!Utils.isAccount(getActivity())) {
                T.show(getActivity(), getResources().getString(R.string.no_account));
                Utils.showGoogleAccountPicker(getActivity());
            } else {
                Intent intent = new Intent(getActivity(),
                        SetupPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {

            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.show();
            dialog.setTitle(getString(R.string.dialog_unlock_title));
            dialog.setTextNegative(getString(R.string.dialog_no));
            dialog.setTextPositive(getString(R.string.dialog_yes));
            dialog.setText(getString(R.string.dialog_unlock_text));

            dialog.onClick(new CustomDialog.DialogOnClick() {

                @Override
                public void onPositiveClick() {
                    // mPrefs and item are captured from the enclosing call, so the row that was
                    // tapped is the one replaced.
                    unLockApp(mPrefs, item);
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
        }
    }

    public void unLockApp(SharedPreferences mPrefs, MenuItem item) {
        // commit() writes synchronously, so the cleared flag is stored before the menu changes,
        // and the next onActivityCreated builds the lock row.
        mPrefs.edit().putBoolean("islocked", false).commit();

        adapter.remove(item);
        // On a detached fragment getResources() throws IllegalStateException. In that case the
        // tapped item is put back unchanged instead of a new lock row being built.
        MenuItem item1 = isAdded() ? new MenuItem(getResources().getString(R.string.menu_lock_app), R.mipmap.ic_action_secure) : item;

        // Index 2 is the lock row's slot from onActivityCreated. Removing first and then inserting
        // keeps the list at six rows, so the positions in onListItemClick stay valid.
        adapter.insert(item1, 2);
        DiaryApplication.isOpened = false;

        adapter.notifyDataSetChanged();
    }

    /**
     * Row model holding the shown text and the drawable id. The text also serves as the tag that
     * onClickLockApp compares against.
     */
    private class MenuItem {
        private String tag;
        private int iconRes;

        public MenuItem(String tag, int iconRes) {
            this.tag = tag;
            this.iconRes = iconRes;
        }

        public String getTag() {
            return tag;
        }
    }

    public class MenuAdapter extends ArrayAdapter<MenuItem> {

        public MenuAdapter(Context context) {
            // Resource id 0 is passed because getView always inflates its own row layout and never
            // uses the adapter's default TextView binding.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. Icon and title are set again for every position, so
            // no data from the previous row stays visible.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(LayoutUtil.extraGetLayout(R.array.row_menu), null);
            }
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView
                    .findViewById(R.id.row_title);
            title.setText(getItem(position).tag);

            // Fonts are applied on every bind, including recycled rows, and after the title text
            // is set.
            Utils.overrideFonts(convertView);
            return convertView;
        }

    }

    @SuppressLint("NewApi")
    protected void setTheme(View rl, Context context) {
        // The name defaults to Default. Noel and NewYear load a bundled asset at
        // Theme/<name>/<name>_menu.png. Any other name, Default included, gets an image only if a
        // theme-table row has exactly that name and a matching file exists under external storage.
        // Otherwise the view keeps its layout background.
        SharedPreferences mPrefs = context.getSharedPreferences("check_lock_app", Context.MODE_PRIVATE);
        String theme = mPrefs.getString("theme", "Default");

        if (theme.equals("Noel")) {
            Bitmap bm = getBitmapFromAsset(context, "Theme/" + "Noel" + "/" + "Noel" + "_menu.png");
            BitmapDrawable background = new BitmapDrawable(bm);
            // setBackground exists from API 16 (JELLY_BEAN). Older devices use
            // setBackgroundDrawable, and the NewApi suppression on this method covers the newer
            // call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                rl.setBackground(background);
            } else {
                rl.setBackgroundDrawable(background);
            }
        } else if (theme.equals("NewYear")) {
            Bitmap bm = getBitmapFromAsset(context, "Theme/" + "NewYear" + "/" + "NewYear" + "_menu.png");
            BitmapDrawable background = new BitmapDrawable(bm);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                rl.setBackground(background);
            } else {
                rl.setBackgroundDrawable(background);
            }
        } else {
            ArrayList<ThemeEntry> arr = DiaryApplication.getThemeDao().readAllEntity(DiaryApplication.getDbTheme());
            if (arr.isEmpty());
            else {
                // The loop does not stop at the first match; every entry whose name equals the
                // theme runs the load below.
                for (int i = 0; i < arr.size(); i++) {
                    if (arr.get(i).getName().equals(theme)) {
                        // Downloaded themes may store the menu image with or without the .png extension
                        String location = Environment.getExternalStorageDirectory() + AppConstant.FOLDER_THEME_UPDATE + File.separator + theme + File.separator + theme + "_menu";
                        File file = new File(location);
                        File fileNomedia = new File(location + ".png");
                        // The path without an extension is tried first, and the .png variant is
                        // used only when that file is missing. If neither exists, nothing is set.
                        if (file.exists()) {
                            // Both dimensions are passed as 1000 to
                            // ImageUtil.decodeSampledBitmapFromFileName, the same values used for
                            // the .png branch.
                            Bitmap bm = ImageUtil.decodeSampledBitmapFromFileName(location,1000,1000);
                            BitmapDrawable background = new BitmapDrawable(bm);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                rl.setBackground(background);
                            } else {
                                rl.setBackgroundDrawable(background);
                            }
                        } else if (fileNomedia.exists()) {
                            Bitmap bm = ImageUtil.decodeSampledBitmapFromFileName(location + ".png",1000,1000);
                            BitmapDrawable background = new BitmapDrawable(bm);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                rl.setBackground(background);
                            } else {
                                rl.setBackgroundDrawable(background);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is caught with no
     * action. BitmapFactory.decodeStream also returns null for data it cannot decode. Callers wrap
     * the result in a BitmapDrawable without checking for null.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 Intent data) {
        // A result for the account picker with RESULT_OK returns early after logging. Every other
        // combination falls through, so super is called exactly once on every path.
        if (requestCode == AppConstant.REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i(DEBUG_TAG, "RESULT_OK");
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // RESULT_CANCELED is only logged. This covers a cancelled account picker as well as any
        // other request code.
        if (resultCode == Activity.RESULT_CANCELED) {

            Log.i(DEBUG_TAG, "RESULT_CANCELED");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

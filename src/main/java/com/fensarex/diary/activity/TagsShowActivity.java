/*
 * Lists the tags stored in shared preferences under the key "tags" as checkable rows, with a
 * check-all box and a delete action for the checked tags. init loads the tags into listTags, drops
 * its first element and hands the list to the adapter. Check-all and delete both change listTags
 * in place and then call notifyDataSetChanged. Deleting removes each checked tag from preferences
 * and from entries in the database, sets DiaryApplication.isUpdated, and reloads the list from
 * preferences.
 */
package com.fensarex.diary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.adapter.CateTagsAdapter;
import com.fensarex.diary.daoentity.EntryDao;
import com.fensarex.diary.model.CategoryItem;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.Utils;

import java.util.ArrayList;

public class TagsShowActivity extends BaseActivity {

    private ListView lvTags;
    private ArrayList<CategoryItem> listTags;
    private CateTagsAdapter adapter;

    private CheckBox chkAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutUtil.extraGetLayout(R.array.categories_tags_show_layout));

        setActionBar();
        init();
    }

    private void init() {
        LinearLayout lnMain = (LinearLayout) findViewById(R.id.ln_cate_main);
        Utils.overrideFonts(lnMain);

        chkAll = (CheckBox) findViewById(R.id.check_all);
        chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OnCheckedListTags(isChecked);
            }
        });

        lvTags = (ListView) findViewById(R.id.lv_cate_tags);

        setTheme(lnMain);
        TextView tvEmty = (TextView) findViewById(R.id.tv_empty_data);
        lvTags.setEmptyView(tvEmty);

        listTags = getListTags();
        adapter = new CateTagsAdapter(this, LayoutUtil.extraGetLayout(R.array.item_category_tags_show), listTags);
        // The first stored tag is removed after the adapter is created, so it never appears in the
        // list. The reload after a delete drops it the same way.
        listTags.remove(0);
        lvTags.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks or unchecks every listed tag at once. The list is cleared before the refill, which
     * works because the helper returns a separate list holding the same item objects.
     */
    public void OnCheckedListTags(boolean isChecked) {
        ArrayList<CategoryItem> listTemple = getListCateByIsChecked(isChecked);
        listTags.clear();
        listTags.addAll(listTemple);
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes the checked state of each item in place and collects the items, in order, into a new
     * list.
     */
    private ArrayList<CategoryItem> getListCateByIsChecked(boolean isChecked) {
        ArrayList<CategoryItem> listResult = new ArrayList<CategoryItem>();

        for (int i = 0; i < listTags.size(); i++) {
            CategoryItem item = listTags.get(i);
            item.setChecked(isChecked);
            listResult.add(item);
        }
        return listResult;
    }

    private void setActionBar() {
        ActionBarLayout topBar = getTopBar();
        topBar.getImvBack().setBackgroundResource(R.mipmap.ic_menu_dark);
        topBar.getLilBack().setClickable(true);
        topBar.getTevTitle().setText(getString(R.string.menu_tags));
        topBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_discard);
        topBar.getImvMenu2().setBackgroundResource(R.mipmap.ic_action_cancel);
        topBar.getRelMenu3().setVisibility(View.GONE);

        topBar.setOnClick(new ActionBarLayout.ActionBarOnClick() {
            @Override
            public void onMenu3Click() {
            }

            @Override
            public void onMenu2Click() {
                finish();
            }

            @Override
            public void onMenu1Click() {
                processDeleteTags();
            }

            @Override
            public void onBackClick() {
                toggle();
            }
        });
    }

    public ArrayList<CategoryItem> getListTags() {
        ArrayList<CategoryItem> result = new ArrayList<CategoryItem>();

        // Preferences are read again on each pass through the loop, once for the bound check and
        // once for the element.
        for (int i = 0; i < Utils.readSharedPreferences("tags", this).length; i++) {
            CategoryItem item = new CategoryItem(Utils.readSharedPreferences("tags", this)[i], false);
            result.add(item);
        }

        return result;
    }

    public void processDeleteTags() {
        // Only sees whether at least one tag is checked. If none is checked, no dialog is shown
        // and nothing happens.
        Boolean isDelete = false;

        for (int i = listTags.size() - 1; i >= 0; i--) {
            if (listTags.get(i).isChecked())
                isDelete = true;
        }

        if (isDelete) {
            final CustomDialog confimDelete = new CustomDialog(this);
            confimDelete.show();
            confimDelete.setTitle(getString(R.string.dialog_delete));
            confimDelete.setText(getString(R.string.dialog_delete_confim));
            confimDelete.setTextNegative(getString(R.string.dialog_cancel));
            confimDelete.setTextPositive(getString(R.string.dialog_yes));
            confimDelete.onClick(new CustomDialog.DialogOnClick() {
                @Override
                public void onPositiveClick() {
                    try {
                        if (confimDelete != null && confimDelete.isShowing())
                            confimDelete.dismiss();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    // The loop runs from the end, so removing index i does not shift the positions
                    // of items still to be checked.
                    for (int i = listTags.size() - 1; i >= 0; i--) {
                        if (listTags.get(i).isChecked()) {
                            // Each checked tag is removed from preferences and from the stored
                            // entries. It also sets the update flag so other screens reload on
                            // resume.
                            Utils.removeFromPreference("tags", listTags.get(i).getCateName(), TagsShowActivity.this);
                            EntryDao.removeTag(DiaryApplication.getDb(), listTags.get(i).getCateName());
                            DiaryApplication.isUpdated = true;
                            listTags.remove(i);
                        }
                    }

                    // After the deletes, the list is rebuilt from preferences, which now lack the
                    // deleted tags. The first element is dropped again, as in init, and all rows
                    // start unchecked.
                    listTags.clear();
                    listTags.addAll(getListTags());
                    listTags.remove(0);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onNegativeClick() {
                    try {
                        if (confimDelete != null && confimDelete.isShowing())
                            confimDelete.dismiss();

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

/*
 * Lists the category names stored in shared preferences under "category" and lets the user check
 * rows and delete the checked ones. listCate is the one list shared by the adapter and every
 * handler; it is always changed in place (clear, addAll, setChecked, remove) and followed by
 * notifyDataSetChanged, so the adapter keeps seeing the same object. Rows are toggled one by one
 * by tapping or all at once with the check-all box. The discard button asks for confirmation,
 * removes each checked name from preferences, then reloads the list from preferences.
 */
package com.fensarex.diary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.R;
import com.fensarex.diary.adapter.CateTagsAdapter;
import com.fensarex.diary.model.CategoryItem;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.Utils;

import java.util.ArrayList;

public class CategoriesActivity extends BaseActivity {
    private ListView lvCates;
    private CheckBox chkAll;
    private CateTagsAdapter adapter;
    private ArrayList<CategoryItem> listCate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutUtil
                .extraGetLayout(R.array.categories_tags_show_layout));
        setActionBar();
        LinearLayout lnMain = (LinearLayout) findViewById(R.id.ln_cate_main);
        lvCates = (ListView) findViewById(R.id.lv_cate_tags);
        setTheme(lnMain);
        // Utils.overrideFonts is applied to the whole root layout.
        Utils.overrideFonts(lnMain);

        chkAll = (CheckBox) findViewById(R.id.check_all);
        chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                OnCheckAllClick(isChecked);
            }
        });

        TextView tvEmty = (TextView) findViewById(R.id.tv_empty_data);
        // When listCate is empty the list view shows this text view instead of rows.
        lvCates.setEmptyView(tvEmty);

        // The adapter keeps this list reference, which is why later changes never assign a new
        // list to listCate.
        listCate = initListCate();
        adapter = new CateTagsAdapter(CategoriesActivity.this,
                LayoutUtil.extraGetLayout(R.array.item_category_tags_show),
                listCate);
        lvCates.setAdapter(adapter);

        lvCates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Flips the tapped item's flag; for example, tapping an unchecked row at position
                // 2 checks it, and tapping it again unchecks it.
                if (listCate.get(position).isChecked()) {
                    listCate.get(position).setChecked(false);
                } else {
                    listCate.get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public ArrayList<CategoryItem> initListCate() {
        ArrayList<CategoryItem> listCates = new ArrayList<>();
        // Builds one unchecked item per stored name, in array order; three stored names give three
        // items, all with checked set to false.
        for (int i = 0; i < Utils.readSharedPreferences("category", this).length; i++) {
            CategoryItem item;
            item = new CategoryItem(Utils.readSharedPreferences("category",
                    this)[i], false);
            listCates.add(item);
        }
        return listCates;
    }

    private void setActionBar() {
        ActionBarLayout topBar = getTopBar();
        topBar.getImvBack().setBackgroundResource(R.mipmap.ic_menu_dark);
        topBar.getLilBack().setClickable(true);
        topBar.getTevTitle().setText(getString(R.string.menu_category));
        // The first menu button deletes checked categories, the second closes the screen, and the
        // back area toggles the sliding menu through onBackClick.
        topBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_discard);
        topBar.getImvMenu2().setBackgroundResource(R.mipmap.ic_action_cancel);
        topBar.getRelMenu3().setVisibility(View.GONE);
        topBar.setOnClick(new ActionBarLayout.ActionBarOnClick() {

            @Override
            public void onMenu3Click() {

            }

            @Override
            public void onMenu2Click() {
                CategoriesActivity.this.finish();
            }

            @Override
            public void onMenu1Click() {
                processDeleteCategories();
            }

            @Override
            public void onBackClick() {
                CategoriesActivity.this.toggle();
            }
        });
    }

    public void OnCheckAllClick(boolean isChecked) {
        // The temporary list holds the same item objects with their flags already changed, and it
        // is built before clear so the items survive; the net effect is that every item gets the
        // check-all state.
        ArrayList<CategoryItem> listTemple = getListCateByIsChecked(isChecked);
        listCate.clear();
        listCate.addAll(listTemple);
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes each item's flag in place and returns a new list holding the same objects.
     */
    private ArrayList<CategoryItem> getListCateByIsChecked(boolean isChecked) {
        ArrayList<CategoryItem> listResult = new ArrayList<>();
        for (int i = 0; i < listCate.size(); i++) {
            CategoryItem item = listCate.get(i);
            item.setChecked(isChecked);
            listResult.add(item);
        }
        return listResult;
    }

    /**
     * The loop only looks for at least one checked item; if none is checked, no dialog is shown
     * and nothing is deleted.
     */
    public void processDeleteCategories() {
        Boolean isDelete = false;
        for (int i = listCate.size() - 1; i >= 0; i--) {
            if (listCate.get(i).isChecked()) {
                isDelete = true;
            }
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
                    // The dialog is dismissed before the deletion runs.
                    try {
                        if (confimDelete != null && confimDelete.isShowing()) {
                            confimDelete.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Walking from the end keeps remove(i) from shifting the items not yet
                    // visited; with three items and indexes 0 and 2 checked, index 2 is removed
                    // first, then index 0.
                    for (int i = listCate.size() - 1; i >= 0; i--) {
                        if (listCate.get(i).isChecked()) {
                            Utils.removeFromPreference("category", listCate
                                    .get(i).getCateName(), CategoriesActivity.this);
                            listCate.remove(i);
                        }
                    }
                    // The list is then rebuilt from preferences, so it shows whichever names are
                    // still stored, all unchecked.
                    listCate.clear();
                    listCate.addAll(CategoriesActivity.this.initListCate());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onNegativeClick() {
                    try {
                        if (confimDelete != null && confimDelete.isShowing()) {
                            confimDelete.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
}

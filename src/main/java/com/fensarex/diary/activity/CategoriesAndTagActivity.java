/*
 * Shows a two-row menu, categories and tags, where tapping a row opens CategoriesActivity or
 * TagsShowActivity. The rows are added in a fixed order that the click handler's switch relies on.
 * The action bar matches the other settings screens: the back area toggles the sliding menu and
 * the only visible menu button closes this screen.
 */
package com.fensarex.diary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.R;
import com.fensarex.diary.adapter.SettingMenuApdapter;
import com.fensarex.diary.model.MenuSettingEntry;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.LayoutUtil;

import java.util.ArrayList;

public class CategoriesAndTagActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutUtil
                .extraGetLayout(R.array.category_and_tags_menu_layout));
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_category);
        setTheme(ll);
        ListView lvMenu = (ListView) findViewById(R.id.list_cate_tag);
        ArrayList<MenuSettingEntry> listMenu = new ArrayList<>();
        listMenu.add(new MenuSettingEntry(getString(R.string.menu_category),
                getString(R.string.menu_category_detail)));
        listMenu.add(new MenuSettingEntry(getString(R.string.menu_tags),
                getString(R.string.menu_tags_detail)));
        SettingMenuApdapter adapter = new SettingMenuApdapter(
                CategoriesAndTagActivity.this, listMenu);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Cases follow the order the rows were added: 0 is categories, 1 is tags; any
                // other position does nothing.
                switch (position) {
                    case 0:
                        deleteCate();
                        break;
                    case 1:
                        deleteTags();
                        break;
                }
            }
        });

        setActionBar();

    }

    private void setActionBar() {
        ActionBarLayout topBar = getTopBar();
        topBar.getImvBack().setBackgroundResource(R.mipmap.ic_menu_dark);
        topBar.getLilBack().setClickable(true);
        topBar.getLilBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CategoriesAndTagActivity.this.toggle();
            }
        });
        topBar.getTevTitle().setText(getString(R.string.menu_category_tags));

        // Only the first menu button stays visible and it closes this screen.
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
                CategoriesAndTagActivity.this.finish();
            }

            // Left empty because the back area has its own click listener, set above, that toggles
            // the menu.
            @Override
            public void onBackClick() {

            }
        });
    }

    public void deleteCate() {
        Intent i = new Intent(this, CategoriesActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if CategoriesActivity already runs in this task, the
        // activities above it are closed so it comes back to the top instead of being stacked
        // again.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void deleteTags() {
        Intent i = new Intent(this, TagsShowActivity.class);
        // Uses the same flag as deleteCate, so an existing TagsShowActivity in the task is brought
        // back to the top instead of being stacked again.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}

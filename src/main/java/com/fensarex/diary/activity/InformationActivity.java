/*
 * Shows a bundled HTML information page inside a themed layout and sets up the shared top bar. The
 * back area toggles the base activity's menu, menu 3 closes the screen, and menus 1 and 2 are
 * hidden.
 */
package com.fensarex.diary.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.R;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.LayoutUtil;

public class InformationActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutUtil.extraGetLayout(R.array.information_layout));
		setActionTopBar();
		init();		
	}

	private void init() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_infor);
		// Applies the base activity's theme to the page's container.
		setTheme(ll);
		WebView webView=(WebView)findViewById(R.id.web_view);
		// Colour 0 is fully transparent, letting the themed container show through behind the
		// page.
		webView.setBackgroundColor(0);
		webView.loadUrl("file:///android_asset/pages/information.html"); 
	}

	private void setActionTopBar(){
		ActionBarLayout topBar = getTopBar();
		topBar.getTevTitle().setText(getString(R.string.slide_menu_infor));
		topBar.getRelMenu1().setVisibility(View.GONE);
		topBar.getRelMenu2().setVisibility(View.GONE);
		// Menu 3 serves as the close control; its handler below finishes the activity.
		topBar.getImvMenu3().setBackgroundResource(R.mipmap.ic_action_cancel);
		topBar.getImvBack().setBackgroundResource(R.mipmap.ic_menu_dark);
		topBar.getLilBack().setClickable(true);
		topBar.getLilBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates to the base activity's toggle.
				InformationActivity.this.toggle();
			}
		});
		topBar.setOnClick(new ActionBarLayout.ActionBarOnClick() {

			@Override
			public void onMenu3Click() {
				InformationActivity.this.finish();
			}

			@Override
			public void onMenu2Click() {

			}

			@Override
			public void onMenu1Click() {

			}

			@Override
			public void onBackClick() {

			}
		});
	}

}

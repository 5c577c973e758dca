/*
 * Custom title bar view for screens. Its XML constructor inflates layout_actionbar, adds it as its
 * only child and keeps references to the back area, home icon, title and three menu slots. The
 * back area and three menu containers share one click listener. That listener dispatches by view
 * id to an ActionBarOnClick callback, installed through setOnClick or setmActionBarOnClick.
 * recycleMemory later strips backgrounds and drops most of the view references.
 */
package com.fensarex.diary.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensarex.diary.R;

public class ActionBarLayout extends RelativeLayout {
	
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * actionBarLayout is the inflated root added to this view; mLilBack is the clickable back area
	 * inside it.
	 */
	private RelativeLayout actionBarLayout, mLilBack;
	private ImageView mImvBack;
	private TextView mTevTitle;
	private RelativeLayout mRelMenu1;
	private RelativeLayout mRelMenu2;
	private RelativeLayout mRelMenu3;
	private ImageView mImvMenu1;
	private ImageView mImvMenu2;
	private ImageView mImvMenu3;
	private ImageView mImvHomeIcon;
	/**
	 * Stays null until a callback is set; until then every click is ignored.
	 */
	private ActionBarOnClick mActionBarOnClick;

	public ImageView getmImvHomeIcon() {
		return mImvHomeIcon;
	}


	/**
	 * Like every setter here, this only swaps the stored reference. The new view is not added to
	 * the layout and does not get the click listener.
	 */
	public void setmImvHomeIcon(ImageView mImvHomeIcon) {
		this.mImvHomeIcon = mImvHomeIcon;
	}


	public LayoutInflater getmInflater() {
		return mInflater;
	}


	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}


	public Context getmContext() {
		return mContext;
	}


	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}


	public RelativeLayout getmLilBack() {
		return mLilBack;
	}


	public void setmLilBack(RelativeLayout mLilBack) {
		this.mLilBack = mLilBack;
	}


	public ImageView getmImvBack() {
		return mImvBack;
	}


	public void setmImvBack(ImageView mImvBack) {
		this.mImvBack = mImvBack;
	}


	public TextView getmTevTitle() {
		return mTevTitle;
	}


	public void setmTevTitle(TextView mTevTitle) {
		this.mTevTitle = mTevTitle;
	}


	public RelativeLayout getmRelMenu1() {
		return mRelMenu1;
	}


	public void setmRelMenu1(RelativeLayout mRelMenu1) {
		this.mRelMenu1 = mRelMenu1;
	}


	public RelativeLayout getmRelMenu2() {
		return mRelMenu2;
	}


	public void setmRelMenu2(RelativeLayout mRelMenu2) {
		this.mRelMenu2 = mRelMenu2;
	}


	public RelativeLayout getmRelMenu3() {
		return mRelMenu3;
	}


	public void setmRelMenu3(RelativeLayout mRelMenu3) {
		this.mRelMenu3 = mRelMenu3;
	}


	public ImageView getmImvMenu1() {
		return mImvMenu1;
	}


	public void setmImvMenu1(ImageView mImvMenu1) {
		this.mImvMenu1 = mImvMenu1;
	}


	public ImageView getmImvMenu2() {
		return mImvMenu2;
	}


	public void setmImvMenu2(ImageView mImvMenu2) {
		this.mImvMenu2 = mImvMenu2;
	}


	public ImageView getmImvMenu3() {
		return mImvMenu3;
	}


	public void setmImvMenu3(ImageView mImvMenu3) {
		this.mImvMenu3 = mImvMenu3;
	}


	public ActionBarOnClick getmActionBarOnClick() {
		return mActionBarOnClick;
	}


	public void setmActionBarOnClick(ActionBarOnClick mActionBarOnClick) {
		this.mActionBarOnClick = mActionBarOnClick;
	}


	/**
	 * One method per clickable area: the back area and the three menu containers.
	 */
	public interface ActionBarOnClick {
		public void onBackClick();

		public void onMenu1Click();

		public void onMenu2Click();

		public void onMenu3Click();
	}

	/**
	 * Replaces only the reference; the root inflated in initBarView stays attached as the child.
	 */
	public void setActionBarLayout(RelativeLayout actionBarLayout) {
		this.actionBarLayout = actionBarLayout;
	}

	/**
	 * Returns the same field as getmLilBack; both getter families read the same fields and return
	 * null after recycleMemory.
	 */
	public RelativeLayout getLilBack() {
		return mLilBack;
	}

	public ImageView getImvBack() {
		return mImvBack;
	}

	public TextView getTevTitle() {
		return mTevTitle;
	}

	public RelativeLayout getRelMenu1() {
		return mRelMenu1;
	}

	public RelativeLayout getRelMenu2() {
		return mRelMenu2;
	}

	public RelativeLayout getRelMenu3() {
		return mRelMenu3;
	}

	public ImageView getImvMenu1() {
		return mImvMenu1;
	}

	public ImageView getImvMenu2() {
		return mImvMenu2;
	}

	public ImageView getImvMenu3() {
		return mImvMenu3;
	}

	public RelativeLayout getActionBarLayout() {
		return actionBarLayout;
	}


	/**
	 * Constructor used when the view is inflated from XML. mContext must be set first because
	 * initBarView reads it.
	 */
	public ActionBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext =  context;
		initBarView();
	}
	
	private void initBarView() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext.getSharedPreferences(
				AppConstant.PREFS_NAME, Context.MODE_PRIVATE);
		// Inflated with no parent, then attached to this view by addView at the end of the method.
		actionBarLayout = (RelativeLayout) mInflater.inflate(
				R.layout.layout_actionbar, null);

		mLilBack = (RelativeLayout) actionBarLayout.findViewById(R.id.lil_back);
		// Listeners sit on the containers, not on the images inside them, so clicks are told apart
		// by container id.
		mLilBack.setOnClickListener(onClick);
		mImvBack = (ImageView) actionBarLayout.findViewById(R.id.imv_back);
		mImvHomeIcon = (ImageView) actionBarLayout.findViewById(R.id.imv_icon_app);
		mTevTitle = (TextView) actionBarLayout.findViewById(R.id.tev_title);
		mRelMenu1 = (RelativeLayout) actionBarLayout
				.findViewById(R.id.rel_menu1);
		mRelMenu1.setOnClickListener(onClick);
		mRelMenu2 = (RelativeLayout) actionBarLayout
				.findViewById(R.id.rel_menu2);
		mRelMenu2.setOnClickListener(onClick);
		mRelMenu3 = (RelativeLayout) actionBarLayout
				.findViewById(R.id.rel_menu3);
		mRelMenu3.setOnClickListener(onClick);
		mImvMenu1 = (ImageView) actionBarLayout.findViewById(R.id.imv_menu1);
		mImvMenu2 = (ImageView) actionBarLayout.findViewById(R.id.imv_menu2);
		mImvMenu3 = (ImageView) actionBarLayout.findViewById(R.id.imv_menu3);

		// Without this step the inflated bar is never shown.
		addView(actionBarLayout);
	}
	/**
	 * Sets the same field as setmActionBarOnClick, so whichever is called last wins.
	 */
	public void setOnClick(ActionBarOnClick mActionBarOnClick) {
		this.mActionBarOnClick = mActionBarOnClick;
	}

	/**
	 * Field initializers run after super() and before the rest of the constructor, so this
	 * listener already exists when initBarView attaches it.
	 */
	android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mActionBarOnClick != null) {
				// Any view with an id other than these four is ignored.
				if (v.getId() == R.id.lil_back) {
					mActionBarOnClick.onBackClick();
				} else if (v.getId() == R.id.rel_menu1) {
					mActionBarOnClick.onMenu1Click();
				} else if (v.getId() == R.id.rel_menu2) {
					mActionBarOnClick.onMenu2Click();
				} else if (v.getId() == R.id.rel_menu3) {
					mActionBarOnClick.onMenu3Click();
				}
			}
		}
	};
	
	/**
	 * Resource 0 removes each view's background, and the field is then nulled. The null checks
	 * make repeat calls do nothing. The home icon, root layout and callback are left as they are,
	 * and the views stay on screen.
	 */
	public void recycleMemory() {
		if (mLilBack != null) {
			mLilBack.setBackgroundResource(0);
			mLilBack = null;
		}
		if (mImvBack != null) {
			mImvBack.setBackgroundResource(0);
			mImvBack = null;
		}
		if (mTevTitle != null) {
			mTevTitle.setBackgroundResource(0);
			mTevTitle = null;
		}
		if (mRelMenu1 != null) {
			mRelMenu1.setBackgroundResource(0);
			mRelMenu1 = null;
		}
		if (mRelMenu2 != null) {
			mRelMenu2.setBackgroundResource(0);
			mRelMenu2 = null;
		}
		if (mRelMenu3 != null) {
			mRelMenu3.setBackgroundResource(0);
			mRelMenu3 = null;
		}
		if (mImvMenu1 != null) {
			mImvMenu1.setBackgroundResource(0);
			mImvMenu1 = null;
		}
		if (mImvMenu2 != null) {
			mImvMenu2.setBackgroundResource(0);
			mImvMenu2 = null;
		}
		if (mImvMenu3 != null) {
			mImvMenu3.setBackgroundResource(0);
			mImvMenu3 = null;
		}
	}
}

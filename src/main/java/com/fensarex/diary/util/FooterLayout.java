/*
 * Compound view that inflates layout_footer and adds it as a child, exposing the footer's two
 * tappable halves, two texts and two images. One shared click listener routes taps on rel_left and
 * rel_right to the FooterOnClick set through setOnClick, and taps are ignored while none is set.
 * recycleMemory clears those views' backgrounds and drops the references, after which the matching
 * getters return null.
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

public class FooterLayout extends RelativeLayout {
	private Context context;
	private FooterOnClick footerOnClick;
	private RelativeLayout footerLayout;
	private RelativeLayout relLeft;
	private RelativeLayout relRight;
	private RelativeLayout rlFooter;
	private TextView text1;
	private TextView text2;
	private ImageView imageLeft;
	private ImageView imageRight;
	private LayoutInflater inflater;

	/**
	 * Dispatches by view id, so both halves can share one listener.
	 */
	OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (footerOnClick != null) {
				if (v.getId() == R.id.rel_left) {
					footerOnClick.onLeftClick();
				} else if (v.getId() == R.id.rel_right) {
					footerOnClick.onRightClick();
				}
			}
		}
	};

	/**
	 * Only the attribute constructor is defined, so this view is built from an XML layout or with
	 * an AttributeSet.
	 */
	public FooterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context.getSharedPreferences("check_lock_app", Context.MODE_PRIVATE);
		// Inflated with a null parent, so the root's XML layout params are dropped and addView
		// supplies default ones.
		footerLayout = (RelativeLayout) inflater.inflate(R.layout.layout_footer, null);
		relLeft = (RelativeLayout) footerLayout.findViewById(R.id.rel_left);
		relLeft.setOnClickListener(onClick);
		relRight = (RelativeLayout) footerLayout.findViewById(R.id.rel_right);
		relRight.setOnClickListener(onClick);
		text1 = (TextView) footerLayout.findViewById(R.id.tev_footer1);
		text2 = (TextView) footerLayout.findViewById(R.id.tev_footer2);
		imageLeft = (ImageView) footerLayout.findViewById(R.id.imv_left);
		imageRight = (ImageView) footerLayout.findViewById(R.id.imv_right);
		rlFooter = (RelativeLayout) footerLayout.findViewById(R.id.rl_footer);

		addView(footerLayout);
	}

	public void setOnClick(FooterOnClick footerOnClick) {
		this.footerOnClick = footerOnClick;
	}

	public RelativeLayout getFooterLayout() {
		return footerLayout;
	}

	/**
	 * Accepts a FooterLayout and stores it in the RelativeLayout field; the view already added to
	 * the hierarchy does not change.
	 */
	public void setFooterLayout(FooterLayout footerLayout) {
		this.footerLayout = footerLayout;
	}

	public RelativeLayout getRelLeft() {
		return relLeft;
	}

	public void setRelLeft(RelativeLayout relLeft) {
		this.relLeft = relLeft;
	}

	public RelativeLayout getRelRight() {
		return relRight;
	}

	public void setRelRight(RelativeLayout relRight) {
		this.relRight = relRight;
	}

	public TextView getText1() {
		return text1;
	}

	public void setText1(TextView text1) {
		this.text1 = text1;
	}

	public TextView getText2() {
		return text2;
	}

	public void setText2(TextView text2) {
		this.text2 = text2;
	}

	public ImageView getImageLeft() {
		return imageLeft;
	}

	public void setImageLeft(ImageView imageLeft) {
		this.imageLeft = imageLeft;
	}

	public ImageView getImageRight() {
		return imageRight;
	}

	public void setImageRight(ImageView imageRight) {
		this.imageRight = imageRight;
	}

	/**
	 * Callback for taps on the left and right halves of the footer.
	 */
	public interface FooterOnClick {
		void onLeftClick();

		void onRightClick();
	}

	/**
	 * The views stay attached to the hierarchy, and only their backgrounds and the references held
	 * here are cleared; footerLayout and rlFooter are kept.
	 */
	public void recycleMemory() {
		if (relLeft != null) {
			relLeft.setBackgroundResource(0);
			relLeft = null;
		}
		if (relRight != null) {
			relRight.setBackgroundResource(0);
			relRight = null;
		}
		if (text1 != null) {
			text1.setBackgroundResource(0);
			text1 = null;
		}
		if (text2 != null) {
			text2.setBackgroundResource(0);
			text2 = null;
		}
		if (imageLeft != null) {
			imageLeft.setBackgroundResource(0);
			imageLeft = null;
		}
		if (imageRight != null) {
			imageRight.setBackgroundResource(0);
			imageRight = null;
		}
	}

}

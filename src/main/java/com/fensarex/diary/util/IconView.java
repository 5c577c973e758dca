/*
 * Tab view for an emoticon pack that inflates item_emoticon_icon_320 into itself and exposes two
 * images: the background, which EmotionDialog restyles for active and inactive states, and the
 * icon, which the image loader fills.
 */
package com.fensarex.diary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fensarex.diary.R;

public class IconView extends RelativeLayout {

	private LayoutInflater mInflater;

	private RelativeLayout rl;
	private ImageView img_bg;
	private ImageView img_icon;

	private Context context;

	public IconView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rl = (RelativeLayout) mInflater
				.inflate(R.layout.item_emoticon_icon_320, null);
		img_bg = (ImageView) rl.findViewById(R.id.ivBg);
		img_icon = (ImageView) rl.findViewById(R.id.ivIcon);
		addView(rl);
	}

	public ImageView getBG() {
		return img_bg;
	}

	public ImageView getIcon() {
		return img_icon;
	}
}

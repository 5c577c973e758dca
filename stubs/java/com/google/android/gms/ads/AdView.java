// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView).
// There is no ad server: every load fails with a network error, reported later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;
	private boolean loadPending;

	private final Runnable loadFailed = new Runnable() {
		@Override
		public void run() {
			loadPending = false;
			if (adListener != null) {
				adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		}
	};

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Unlike the library, which throws IllegalStateException when the ad size or ad unit ID is
	 * unset, this stub accepts a load at any time and ignores the request.
	 */
	public void loadAd(AdRequest request) {
		loadPending = true;
		mainHandler.removeCallbacks(loadFailed);
		mainHandler.post(loadFailed);
	}

	public void pause() {
		mainHandler.removeCallbacks(loadFailed);
	}

	public void resume() {
		if (loadPending) {
			mainHandler.removeCallbacks(loadFailed);
			mainHandler.post(loadFailed);
		}
	}

	public void destroy() {
		mainHandler.removeCallbacks(loadFailed);
		loadPending = false;
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.widthDp * density), widthMeasureSpec),
				resolveSize((int) (adSize.heightDp * density), heightMeasureSpec));
	}
}

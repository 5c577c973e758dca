// Stand-in for Google Mobile Ads' full-screen ad (com.google.android.gms.ads.InterstitialAd).
// There is no ad server: every load fails with a network error, reported later on the main thread,
// so no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;

	private final Runnable loadFailed = new Runnable() {
		@Override
		public void run() {
			if (adListener != null) {
				adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		}
	};

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		mainHandler.removeCallbacks(loadFailed);
		mainHandler.post(loadFailed);
	}

	/** No load ever succeeds. */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.w("Ads", "The interstitial has not loaded.");
	}
}

// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener).
// A listener base: subclasses override the events they care about.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}

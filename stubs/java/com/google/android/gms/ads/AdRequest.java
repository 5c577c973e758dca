// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest).
// There is no ad server here, so a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	/** The ad request was unsuccessful due to network connectivity. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

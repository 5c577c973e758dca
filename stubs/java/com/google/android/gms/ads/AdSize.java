// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize).
package com.google.android.gms.ads;

public final class AdSize {

	/** Standard banner, 320x50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	public AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}

package com.anjlab.android.iab.v3;

/** Test-only access to the billing stand-in: makes products owned on this device. */
public class Owned {

	public static void add(String productId) {
		BillingProcessor.owned.add(productId);
	}

	public static void clear() {
		BillingProcessor.owned.clear();
	}
}

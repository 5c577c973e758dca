// Stand-in for the anjlab Android In-App Billing v3 library (com.anjlab.android.iab.v3.BillingProcessor).
// There is no store here: a product is listed with no store price, nothing is owned and a purchase
// never completes.
// Only tests (same package, under src/test/java) may mark a product owned, through `owned`.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	/** Billing response code for "requested product is not available for purchase". */
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	/** Product ids owned on this device. Filled by tests only. */
	static final Set<String> owned = new HashSet<String>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IBillingHandler eventHandler;

	private final Runnable initialized = new Runnable() {
		@Override
		public void run() {
			if (eventHandler != null) {
				eventHandler.onBillingInitialized();
			}
		}
	};

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		this(context, licenseKey, null, handler);
	}

	public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
		eventHandler = handler;
		// Like the library's service connection, initialization is reported after the constructor returns.
		mainHandler.post(initialized);
	}

	/** The stand-in service is always present; it just sells nothing. */
	public static boolean isIabServiceAvailable(Context context) {
		return true;
	}

	public boolean isPurchased(String productId) {
		return owned.contains(productId);
	}

	/** Any product asked for is listed, with a price text saying that there is no store price. */
	public SkuDetails getPurchaseListingDetails(String productId) {
		return new SkuDetails(productId, "n/a");
	}

	public boolean purchase(Activity activity, String productId) {
		if (eventHandler != null) {
			eventHandler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null);
		}
		return false;
	}

	/** No purchase flow is ever started, so no result belongs to it. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
		mainHandler.removeCallbacks(initialized);
		eventHandler = null;
	}
}

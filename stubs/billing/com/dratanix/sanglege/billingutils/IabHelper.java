package com.dratanix.sanglege.billingutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing helper; no store is reached. Each answer comes on the
 * main thread after the call returns. Setup succeeds; the inventory has details with a price for
 * each SKU on the price list below and a purchase only for a SKU that a test marked paid; the
 * purchase flow answers unpaid unless a test marked the SKU paid.
 */
public class IabHelper {
	static final int RESULT_OK = 0;
	static final int RESULT_UNPAID = 1;

	private static final Map<String, String> PRICES = new HashMap<String, String>();
	static {
		PRICES.put("com.dratanix.sanglege.all", "59,00 kr.");
		for (String name : new String[] { "danse", "flyv", "safari", "dyt", "krabbe", "kvaek", "skuffen" }) {
			PRICES.put("com.dratanix.sanglege.package_" + name, "12,00 kr.");
		}
	}
	private static final Set<String> paid = new HashSet<String>();

	private final Handler main = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Only a test calls this: the store then has the SKU as bought. */
	public static void setPaid(String sku, boolean isPaid) {
		if (isPaid) paid.add(sku);
		else paid.remove(sku);
	}

	/**
	 * The key is ignored; the imitated helper verifies purchase signatures with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		main.post(() -> listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful")));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : skus) {
			if (PRICES.containsKey(sku)) inventory.skuDetails.put(sku, new SkuDetails(PRICES.get(sku)));
			if (paid.contains(sku)) inventory.purchases.put(sku, new Purchase(sku, ""));
		}
		main.post(() -> listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed"), inventory));
	}

	/**
	 * No store screen opens; the imitated helper starts the store's purchase activity and answers
	 * through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String payload) {
		final boolean bought = paid.contains(sku);
		final IabResult result = bought ? new IabResult(RESULT_OK, "Success") : new IabResult(RESULT_UNPAID, "Unpaid");
		final Purchase purchase = bought ? new Purchase(sku, payload) : null;
		main.post(() -> listener.onIabPurchaseFinished(result, purchase));
	}

	/**
	 * Always false here; the imitated helper returns true for its own purchase request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}

package com.dratanix.sanglege.billingutils;

import java.util.HashMap;
import java.util.Map;

/** Part of the billing stand-in (see IabHelper): the SKU details and purchases of a query. */
public class Inventory {
	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}

package com.dratanix.sanglege.billingutils;

/** Part of the billing stand-in (see IabHelper): the store's details of a SKU. */
public class SkuDetails {
	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}

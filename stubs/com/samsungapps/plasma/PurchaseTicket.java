/*
 * Stand-in for the Samsung Apps in-app purchase library (Plasma): the ticket of a purchase that
 * has started.
 */
package com.samsungapps.plasma;

public class PurchaseTicket {
	private final String mItemId;

	public PurchaseTicket(String itemId) {
		mItemId = itemId;
	}

	public String getItemId() {
		return mItemId;
	}
}

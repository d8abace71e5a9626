/*
 * Stand-in for Google Play's in-app billing (version 2) client: the answers that the billing
 * service hands to the registered observer, on the observer's Handler.
 */
package com.android.Game11Bits;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}

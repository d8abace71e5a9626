/*
 * Stand-in for Google Play's in-app billing (version 2) client. Billing is reported supported and
 * every request accepted, but nothing is sold: each purchase is answered RESULT_USER_CANCELED and
 * a restore finds nothing.
 */
package com.android.Game11Bits;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class BillingService {
	private static final String TAG = "BillingService";

	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
	}

	public void unbind() {
	}

	public boolean checkBillingSupported() {
		return checkBillingSupported("inapp");
	}

	public boolean checkBillingSupported(final String type) {
		ResponseHandler.answer(observer -> observer.onBillingSupported(true, type));
		return true;
	}

	/**
	 * itemType and developerPayload are ignored in this stub, and no request leaves the device,
	 * unlike the billing client, which sends the purchase request to the store.
	 */
	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		Log.i(TAG, "requestPurchase " + productId);
		final RequestPurchase request = new RequestPurchase(productId);
		ResponseHandler.answer(observer -> observer.onRequestPurchaseResponse(request, Consts.ResponseCode.RESULT_USER_CANCELED));
		return true;
	}

	public boolean confirmNotifications(int startId, String[] notifyIds) {
		Log.i(TAG, "confirmNotifications " + Arrays.toString(notifyIds));
		return true;
	}

	public boolean restoreTransactions() {
		Log.i(TAG, "restoreTransactions");
		final RestoreTransactions request = new RestoreTransactions();
		ResponseHandler.answer(observer -> observer.onRestoreTransactionsResponse(request, Consts.ResponseCode.RESULT_OK));
		return true;
	}
}

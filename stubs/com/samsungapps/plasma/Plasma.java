/*
 * Stand-in for the Samsung Apps in-app purchase library (Plasma). It answers from a catalogue that
 * the caller sets, and answers every purchase unpaid: the purchase starts, then ends cancelled.
 */
package com.samsungapps.plasma;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public class Plasma {
	public static final int STATUS_CODE_SUCCESS = 0;
	public static final int STATUS_CODE_CANCELED = 1;

	/** The store's items, in its order. */
	public static final ArrayList<ItemInformation> catalogue = new ArrayList<ItemInformation>();

	private PlasmaListener mListener;

	public Plasma(String itemGroupId, Activity activity) {
		Log.i("Plasma", "item group " + itemGroupId);
	}

	public void setDeveloperFlag(int flag) {
		Log.i("Plasma", "developer flag " + flag);
	}

	public void setPlasmaListener(PlasmaListener listener) {
		mListener = listener;
	}

	public void setShowProgressDialog(boolean show) {
	}

	/**
	 * Items start to end, counted from 1 and both included.
	 */
	public boolean requestItemInformationList(int transactionId, int startNum, int endNum) {
		ArrayList<ItemInformation> items = new ArrayList<ItemInformation>();
		for (int i = startNum; i <= endNum && i <= catalogue.size(); i++) {
			items.add(catalogue.get(i - 1));
		}
		mListener.onItemInformationListReceived(transactionId, STATUS_CODE_SUCCESS, items);
		return true;
	}

	public boolean requestPurchaseItem(int transactionId, String itemId) {
		Log.i("Plasma", "purchase " + transactionId + " of " + itemId);
		mListener.onPurchaseItemInitialized(transactionId, STATUS_CODE_SUCCESS, new PurchaseTicket(itemId));
		mListener.onPurchaseItemFinished(transactionId, STATUS_CODE_CANCELED, null);
		return true;
	}
}

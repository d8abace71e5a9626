/*
 * Declares the purchase operations that a store's delegate supplies, from availability, prices and
 * product info to requesting and confirming purchases, plus the activity lifecycle hooks that are
 * forwarded to it.
 */
package com.android.Game11Bits;

/**
 * A store's in-app purchases, as GLHelper and GameActivity call them.
 */
public interface PurchaseDelegate {
	public boolean areInAppPurchasesAvailable();
	public void restoreTransactions();
	public void downloadProductInfo(String[] productIDs);
	public boolean isProductInfoReady();
	public String getProductPrice(String productID);
	public String getDefaultCurrency();
	public boolean requestPurchase(String productID);
	public void confirmPurchase(String transactionID);
	public void onDestroy();
	public void onResume();
	public void onStart();
	public void onStop();
}

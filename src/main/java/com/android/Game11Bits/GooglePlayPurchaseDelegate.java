/*
 * Implements `PurchaseDelegate` on top of `BillingService` and `ResponseHandler`. The constructor
 * builds a Handler and an observer, gives the service the activity, registers the observer and
 * logs whether billing and subscriptions are supported. `onStart`/`onStop` register and unregister
 * the observer, and `onDestroy` unbinds the service. The only result passed to GameLib is a failed
 * purchase request. Product info, prices and currency are fixed answers.
 */
package com.android.Game11Bits;

import android.os.Handler;
import android.util.Log;

public class GooglePlayPurchaseDelegate implements PurchaseDelegate {
    // used for the Google Play
    private BillingService mBillingService;
    private MainPurchaseObserver mPurchaseObserver;
    private Handler mHandler;

    GameActivity mActivity;

    public void onResume() {

    }

    public void onDestroy() {
    	mBillingService.unbind();
    }

    public void onStart() {
    	ResponseHandler.register(mPurchaseObserver);
    }

    public void onStop() {
    	ResponseHandler.unregister(mPurchaseObserver);
    }

    /**
     * Receives billing callbacks through `ResponseHandler`. Apart from failed purchase requests,
     * it only logs.
     */
    private class MainPurchaseObserver extends PurchaseObserver {
    	public MainPurchaseObserver(GameActivity activity, Handler handler) {
    		super(activity, handler);
    	}

    	@Override
    	public void onBillingSupported(boolean supported, String type) {
    		Log.w("GooglePlayPurchaseDelegate", "Billing supported");
    	}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			Log.w("GooglePlayPurchaseDelegate", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			Log.w("GooglePlayPurchaseDelegate", "onRequestPurchaseResponse() " + 
					request.mProductId + ": " + responseCode);

			// OK responses add nothing here. A non-OK code queues the product id, as both ids,
			// with false, so the game learns the purchase did not go through.
			if (responseCode != Consts.ResponseCode.RESULT_OK) {
				// add fake transaction to queue
				GameLib.addItemToInAppValidationQueue(request.mProductId, request.mProductId, false);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			Log.w("GooglePlayPurchaseDelegate", "completed RestoreTransactions request");
		}
    };

	public GooglePlayPurchaseDelegate(GameActivity activity) {
		mActivity = activity;
		
		// `new Handler()` binds to the constructing thread's Looper, so observer callbacks posted
		// through it run on that thread.
		mHandler = new Handler();
		mPurchaseObserver = new MainPurchaseObserver(mActivity, mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(mActivity);
		ResponseHandler.register(mPurchaseObserver);		

		// Check if billing is supported.
		if (!mBillingService.checkBillingSupported()) {
			Log.w("GameGooglePlayPurchaseDelegateActivity", "!!! BILLING NOT SUPPORTED!");
		}

		if (!mBillingService.checkBillingSupported("subs")) {
			Log.w("GooglePlayPurchaseDelegate","!!! SUBSCRIPTIONS NOT SUPPORTED!");
		}
	}
    

    //-----------------------------------------------
    
	public void downloadProductInfo(String[] productIDs) {
	}
	
    public boolean requestPurchase(String productId)
    {
       	Log.w("GooglePlayPurchaseDelegate", "requestPurchase");
       	// Requests the product with no developer payload and null for the other argument.
       	return mBillingService.requestPurchase(productId, null, null);
    }
    

    public synchronized void confirmPurchase(String transactionID)
    {
    	Log.w("GooglePlayPurchaseDelegate", "purchaseNotificationId");
    	
    	String []ids = new String[1];
    	ids[0] = transactionID;
    	// Confirms exactly one transaction, using -1 as the start id.
    	mBillingService.confirmNotifications(-1, ids);
    }
    
    public void restoreTransactions()
    {
    	Log.w("GameActivity", "restoreTransactions");
    	mBillingService.restoreTransactions();
    }
 
    public boolean areInAppPurchasesAvailable()
    {
    	Log.w("GooglePlayPurchaseDelegate", "areInAppPurchasesAvailable");
    	return mBillingService.checkBillingSupported();        	
    }

    /**
     * Always reports ready, consistent with `downloadProductInfo` doing nothing.
     */
    public boolean isProductInfoReady()
    {
    	return true;
    }
    
	public String getProductPrice(String productId)
	{
		// Callers get null for every product, so any price display must cope with it.
		return null;
	}

	public String getDefaultCurrency()
	{
		return "$";
	}
    
}

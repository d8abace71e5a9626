/*
 * Sells in-app items through the Samsung Apps Plasma library behind the game's PurchaseDelegate
 * interface. Product-info and purchase requests are posted to the UI thread, and each is tagged
 * with the next value of one shared transaction counter. The inner listener receives Plasma's
 * callbacks and keeps the last received item list for price and id lookups. It also maps each
 * transaction id to the game's product id, so results can be handed to GameLib's validation queue
 * until confirmPurchase removes the entry.
 */
package com.android.Game11Bits;

import android.util.Log;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SamsungAppsPurchaseDelegate implements PurchaseDelegate {

	GameActivity mActivity;
	private Plasma mPlasma = null;
	private MainPlasmaListener mPlasmaListener = null;
	/**
	 * Shared by downloadProductInfo and requestPurchase, so info and purchase requests draw ids
	 * from one increasing sequence (0, 1, 2 and so on), read and incremented on the calling
	 * thread.
	 */
	private int mCurrentTransactionId = 0;
	
	public SamsungAppsPurchaseDelegate(GameActivity activity, String plasmaKey) {
		mActivity = activity;
		mPlasmaListener = new MainPlasmaListener(activity);
		mPlasma = new Plasma(plasmaKey, activity);
		Log.w("SamsungAppsPurchaseDelegate", "Final = " + mActivity.isFinalBuild());
		// Builds that are not final run Plasma with its developer flag set to 1.
		if(!mActivity.isFinalBuild()) mPlasma.setDeveloperFlag(1);
		mPlasma.setPlasmaListener(mPlasmaListener);
		mPlasma.setShowProgressDialog(false);
	}
	
	/**
	 * Always reports true, without checking the store.
	 */
	@Override
	public boolean areInAppPurchasesAvailable() {
		Log.w("SamsungAppsPurchaseDelegate", "areInAppPurchasesAvailable");
		return true;
	}

	/**
	 * Drops the pending entry for this transaction id, given as the same decimal string the
	 * listener keys on, so later finish callbacks for it find no item.
	 */
	@Override
	public synchronized void confirmPurchase(String transactionId) {
		mPlasmaListener.removePurchaseRequest(transactionId);
	}

	@Override
	public void downloadProductInfo(String[] productsString) {
		Log.w("SamsungAppsPurchaseDelegate", "downloadProductInfo " + productsString.length);
		// Only the number of product names reaches Plasma: the request asks for items 1 to
		// productsString.length, and the list arrives later in onItemInformationListReceived.
		mActivity.runOnUiThread(new ItemInformationListRunner(mPlasma, mCurrentTransactionId++, productsString));

	}

	/**
	 * Carries an item-list request onto the UI thread; the array is kept, but only its length is
	 * read.
	 */
	private class ItemInformationListRunner implements Runnable {
		Plasma mPlasma;
		String[] mItems;
		int mCurrentTransactionId;
		
		public ItemInformationListRunner(Plasma plasma, int transactionId, String[] items) {
			mPlasma = plasma;
			mItems = items;
			mCurrentTransactionId = transactionId;
		}
		
		@Override
		public void run() {
			mPlasma.requestItemInformationList(mCurrentTransactionId, 1, mItems.length);
		}
	}
	
	/**
	 * Carries a purchase request onto the UI thread under the transaction id that requestPurchase
	 * already registered.
	 */
	private class PurchaseItemRunner implements Runnable {
		Plasma mPlasma;
		String mItemId;
		int mCurrentTransactionId;
		
		public PurchaseItemRunner(Plasma plasma, int transactionId, String itemId) {
			mPlasma = plasma;
			mItemId = itemId;
			mCurrentTransactionId = transactionId;
		}
		
		@Override
		public void run() {
			mPlasma.requestPurchaseItem(mCurrentTransactionId, mItemId);
		}
	}
	
	@Override
	public String getDefaultCurrency() {
		// Fixed symbol, not taken from the received item data.
		return "$";
	}

	/**
	 * Returns null while the item list has not arrived or lacks this product. The price is
	 * formatted with two decimals in the default locale, and the unit is put before or after it as
	 * Plasma reports; when a unit is present, a '\0' char is appended. Example: 4.5 with preceding
	 * unit "$" gives "$4.50" plus '\0'; with no unit, the result is just "4.50".
	 */
	@Override
	public String getProductPrice(String productName) {
		Log.w("SamsungAppsPurchaseDelegate", "getProductPrice " + productName);
		
		ItemInformation iteminfo = mPlasmaListener.getItemInformationByGameId(productName);
		if(iteminfo == null) {
			return null;
		}
		
		String itemInfoResult = String.format("%.2f", iteminfo.getItemPrice());
		if(iteminfo.getCurrencyUnit() != null && !iteminfo.getCurrencyUnit().isEmpty()) {
			if(iteminfo.getCurrencyUnitPrecedes()) {
				itemInfoResult = iteminfo.getCurrencyUnit() + itemInfoResult+ '\0';
			} else {
				itemInfoResult = itemInfoResult + iteminfo.getCurrencyUnit()+ '\0';
			}
		}
		return itemInfoResult;
	}

	/**
	 * Becomes true after the first item-list callback, whether that load succeeded or failed.
	 */
	@Override
	public boolean isProductInfoReady() {
		return mPlasmaListener.isProductInfoReady();
	}

	/**
	 * The lifecycle hooks have nothing to do for Plasma.
	 */
	@Override
	public void onDestroy() {
	}
	
	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
	
	/**
	 * Receives Plasma's callbacks and holds the state the delegate reads: the item list, the
	 * pending purchases and the ready flag.
	 */
	private class MainPlasmaListener implements PlasmaListener {
		private static final String TAG = "SAMSUNG Plasma Listener";
		
		/**
		 * Highest transaction id whose purchase has finished; the start value of -1 lets id 0
		 * through.
		 */
		int mLastTransactionFinished = -1;
		/**
		 * Empty until the first successful list callback replaces it.
		 */
		ArrayList<ItemInformation> mItemsData;
		/**
		 * Maps the transaction id, as a decimal string, to the game-side product id held in an
		 * item's reserved1 field.
		 */
		Map<String, String> mPurchaseRequests;
		GameActivity mActivity = null;
		boolean mIsProductInfoReady;
			
		public MainPlasmaListener(GameActivity activity) {
			mActivity = activity;
			mItemsData = new ArrayList<ItemInformation>();
			mPurchaseRequests = new HashMap<String, String>();
			mIsProductInfoReady = false;
		}
			
		/**
		 * Linear scan comparing the game's product id with each item's reserved1; the first match
		 * wins, and null means none matched.
		 */
		public ItemInformation getItemInformationByGameId(String gameId) {
			Log.v(TAG, "getItemInfo " + gameId);
			for (int i = 0; i < mItemsData.size(); i++) {
				ItemInformation item = mItemsData.get(i);
				if (item.getReserved1().equals(gameId)) {
					return item;
				}
			}
			return null;
		}
		
		/**
		 * Same scan, but matching Plasma's own item id, as carried by a purchase ticket.
		 */
		public ItemInformation getItemInformationBySamsungId(String samsungId) {
			Log.v(TAG, "getItemInfo " + samsungId);
			for (int i = 0; i < mItemsData.size(); i++) {
				ItemInformation item = mItemsData.get(i);
				if (item.getItemId().equals(samsungId)) {
					return item;
				}
			}
			return null;
		}
			
		public boolean isProductInfoReady() {
			return mIsProductInfoReady;
		}
			
		/**
		 * On error the previous list is kept; in both cases the ready flag is set.
		 */
		public void onItemInformationListReceived(int transactionId, int errorCode, ArrayList<ItemInformation> itemInformationList) {
			Log.v(TAG, "onItemInformationListReceived recieved");
			if(errorCode == 0) {
				Log.v(TAG, "onItemInformationListReceived: SUCCESS");
				for (int i = 0; i < itemInformationList.size(); i++) {
					Log.v(TAG, "Item Received: " + itemInformationList.get(i).getReserved1());
				}
				// The received list object itself is stored, not copied.
				mItemsData = itemInformationList;
                            } else {
                                    Log.v(TAG, "onItemInformationListReceived: FAILED");
                            }
           	    mIsProductInfoReady = true;
		}
		
		/**
		 * Worked case: after id 5 finishes, a late callback for id 3 is dropped, while id 6 goes
		 * through.
		 */
		public void onPurchaseItemFinished(int transactionId, int errorCode, PurchasedItemInformation purchasedItemInformation) {
			// Old transactions are ignored
			if(transactionId > mLastTransactionFinished) {
				mLastTransactionFinished = transactionId;
				Log.v(TAG, "onPurchaseItemFinished recieved " + transactionId);
	
				// The entry stays in the map after queueing; confirmPurchase removes it.
				String purchaseItem = mPurchaseRequests.get(Integer.toString(transactionId));
				if(purchaseItem == null) {
					Log.v(TAG, "onPurchaseItemFinished BUT NO ITEM WAS FOUND!");
				} else {
					// An errorCode of 0 marks the purchase as successful for validation.
					GameLib.addItemToInAppValidationQueue(purchaseItem, Integer.toString(transactionId), errorCode == 0);					
				}
			}
		}
	
		/**
		 * Ticket items missing from the current list are dropped without recording the
		 * transaction. Otherwise the transaction is mapped to the game id again, and a failed
		 * start is queued at once as unsuccessful.
		 */
		@Override
		public void onPurchaseItemInitialized(int transactionId, int errorCode, PurchaseTicket purchaseTicket) {
			Log.v(TAG, "onPurchaseItemInitialized recieved " + transactionId + ", " + purchaseTicket.getItemId());
			ItemInformation item = getItemInformationBySamsungId(purchaseTicket.getItemId());
			if(item == null) {
				Log.v(TAG, "onPurchaseItemInitialized NO KUREWA ");
				return;
			}
	
			mPurchaseRequests.put(Integer.toString(transactionId), item.getReserved1());
			if(errorCode == 0) {
				Log.v(TAG, "onPurchaseItemInitialized: SUCCESS");
			} else {
				Log.v(TAG, "onPurchaseItemInitialized: FAILED");
				GameLib.addItemToInAppValidationQueue(item.getReserved1(), Integer.toString(transactionId), false);
			}
		}
	
		/**
		 * Ignored; restoreTransactions requests no such lists.
		 */
		@Override
		public void onPurchasedItemInformationListReceived(int transactionId, int errorCode, ArrayList<PurchasedItemInformation> purchasedItemInformationList) {
		}
	
		/**
		 * Synchronized on the listener together with removePurchaseRequest, so these two map
		 * updates do not interleave.
		 */
		public synchronized void registerPurchase(int transactionId, String item) {
			mPurchaseRequests.put(Integer.toString(transactionId), item);
		}
	
		public synchronized void removePurchaseRequest(String transactionId) {
			mPurchaseRequests.remove(transactionId);
		}
		
	}
	
	/**
	 * Returns false when the item list has not arrived or lacks productId. The purchase is
	 * recorded before the request is posted, so the finish callback can map its transaction id
	 * back to the game id.
	 */
	@Override
	public boolean requestPurchase(String productId) {
		Log.w("SamsungAppsPurchaseDelegate", "requestPurchase");

		ItemInformation product = mPlasmaListener.getItemInformationByGameId(productId);
		if(product == null) {
			return false;
		}
		
		// The purchase is registered and requested under the same transaction id
		int transactionId = mCurrentTransactionId++;
		mPlasmaListener.registerPurchase(transactionId, product.getReserved1());
		mActivity.runOnUiThread(new PurchaseItemRunner(mPlasma, transactionId, product.getItemId()));

		return true;
	}

	/**
	 * Only logs; nothing is restored.
	 */
	@Override
	public void restoreTransactions() {
		Log.w("GameActivity", "restoreTransactions");
	}
	
}

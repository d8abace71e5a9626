/*
 * Stand-in for Google Play's in-app billing (version 2) client: holds the observer that the
 * billing service answers. With none registered, an answer is lost.
 */
package com.android.Game11Bits;

import java.util.function.Consumer;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	static synchronized void answer(final Consumer<PurchaseObserver> answer) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.mHandler.post(() -> answer.accept(observer));
		}
	}
}

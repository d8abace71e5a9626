/*
 * Stand-in for Google Play's in-app billing (version 2) client: its result codes and purchase
 * states.
 */
package com.android.Game11Bits;

public class Consts {
	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }

	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
}

/*
 * Stand-in for the Samsung Apps in-app purchase library (Plasma): an item that was bought. This
 * stand-in sells nothing, so none is ever made.
 */
package com.samsungapps.plasma;

public class PurchasedItemInformation {
}

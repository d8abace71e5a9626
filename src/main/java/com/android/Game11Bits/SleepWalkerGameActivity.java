/*
 * Game activity that stores itself for static helpers, starts the native interface after the base
 * setup, and picks the purchase backend from the app's installer. Installs from Samsung Apps get
 * the Plasma delegate, and all others get the Google Play delegate; the chosen delegate is handed
 * to GLHelper.
 */
package com.android.Game11Bits;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

public class SleepWalkerGameActivity extends GameActivity {
	private static SleepWalkerGameActivity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so the static isUserLoggedIntoGoogle can reach the application; that method needs
        // onCreate to have run first.
        mActivity = this;
        
		initNativeInterface();
    }

    @Override
    protected void initInAppDelegate() {
        // Copies installed from Samsung Apps buy there, all others through Google Play.
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // Putting the constant first also covers a null installer, which falls through to Google
        // Play.
        if ("com.sec.android.app.samsungapps".equals(installer)) {
            mPurchaseDelegate = new SamsungAppsPurchaseDelegate(this, "YOUR_PLASMA_ITEM_GROUP_ID");
        } else {
            mPurchaseDelegate = new GooglePlayPurchaseDelegate(this);
        }
        GLHelper.setInAppDelegate(mPurchaseDelegate);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * True if the device holds at least one account of type com.google.
     */
    public static boolean isUserLoggedIntoGoogle() {
        Account[] accounts = AccountManager.get(mActivity.getApplication()).getAccountsByType("com.google");
        return !(accounts.length == 0);
    }
    
    /**
     * These methods are implemented in the native library.
     */
    native public static boolean isAmazonBuild();
    native public static boolean isDemoBuild();

    native public void initNativeInterface();
    
	/**
	 * The achievement hooks do nothing in this activity.
	 */
	public void updateAchievement(String achievement, float percentComplete) {
	}

	public void showAchievements() {
	}
}

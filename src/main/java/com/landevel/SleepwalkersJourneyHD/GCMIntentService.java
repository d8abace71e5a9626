/*
 * Customises push-message notifications for this game: onMessage fills in the icon, title, target
 * activity and a fixed notification id inherited from the base service, then lets the base class
 * handle the message.
 */
package com.landevel.SleepwalkersJourneyHD;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.Game11Bits.GCMIntentService11BitBase;
import com.android.Game11Bits.MainActivity;

public class GCMIntentService extends GCMIntentService11BitBase
{
	/**
	 * Activity the notification opens.
	 */
	private static Class googlePlayMainActivityClass = MainActivity.class;

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		Log.w("GCMIntentService", ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage (" + context.getPackageName() + ")");

		// Set local notification elements
		notificationGameIcon = R.drawable.icon;
		notificationTitle = getString(R.string.product_name);
		notificationResultActivityClass = googlePlayMainActivityClass;
		notificationId = 6541258;

		// Let the base class handle the message
		super.onMessage(context, intent);
	}
}

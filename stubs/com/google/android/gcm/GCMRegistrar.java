/*
 * Stand-in for the GCM client library: asks the GCM service on the device for a registration id
 * and keeps the one that it hands back.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {
	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String GSF_PACKAGE = "com.google.android.gsf";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage(GSF_PACKAGE);
		// Tells GCM which app asks.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString("regId", registrationId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}

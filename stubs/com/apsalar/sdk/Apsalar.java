/*
 * Stand-in for the Apsalar analytics service: each call logs what it was given under the tag
 * "Apsalar" and sends nothing.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONObject;

public class Apsalar {
	private static final String TAG = "Apsalar";

	public static void startSession(Context context, String apiKey, String secret) {
		Log.i(TAG, "startSession " + apiKey);
	}

	public static void event(String name, Object... args) {
		Log.i(TAG, "event " + name + " " + Arrays.toString(args));
	}

	public static void eventJSON(String name, JSONObject args) {
		Log.i(TAG, "eventJSON " + name + " " + args);
	}
}

/*
 * Entry activity: before calling BaseActivity's `onCreate`, it requests rendering features, may
 * start an SDK session and, for one package name, sets the loading state, OBB path and GCM fields.
 * `getActivityForState` maps Loading, Game and Video to their activities.
 */
package com.android.Game11Bits;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.apsalar.sdk.Apsalar;

import unnamed.u5104;

public class MainActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		u5104.三(this);
		GameLib.requestRenderingFeatures(false, true, false);
		
		// Every package except that exact name, compared ignoring case, starts the session.
		if (!getPackageName().equalsIgnoreCase("com.landevel.SleepwalkersJourneyHDClean")) {
			Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
		}
		
		if (getPackageName().equalsIgnoreCase("com.landevel.SleepwalkersJourneyHD")) {
			initialState = BaseActivityState.Loading;
			// Builds the main OBB path; for version 12 the file is main.12.<package>.obb under
			// Android/obb/<package>.
			mainOBBPath = Environment.getExternalStorageDirectory()
					+ "/Android/obb/" + getPackageName() + "/main." + getVersion() + "." + getPackageName() + ".obb";

			GCMSenderId = "YOUR_GCM_SENDER_ID";
			GCMGameTag = "sw";
			GCMGameVersion = "0";
		}

		// Called last, so every field set above is in place before BaseActivity's `onCreate` runs.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Intent getActivityForState(BaseActivityState state) {
		switch (state) {
			case Loading: {
				return new Intent(this, LoaderActivity.class);
			}
			case Game: {
				return new Intent(this, SleepWalkerGameActivity.class);
			}
			case Video: {
				return new Intent(this, VideoActivity.class);
			}
			// States not listed fall back to BaseActivity's mapping.
			default: {
				return super.getActivityForState(state);
			}
		}
	}
}

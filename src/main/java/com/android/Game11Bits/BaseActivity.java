package com.android.Game11Bits;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * Walks the game through its states, one child activity each: Loading, then Video, then Game.
 * Subclasses set the fields below before calling onCreate.
 */
public class BaseActivity extends Activity {
	public enum BaseActivityState { Loading, Video, Game }

	private static BaseActivity mInstance = null;
	protected static String mainOBBPath = "";

	protected BaseActivityState initialState = BaseActivityState.Video;
	private BaseActivityState mState;
	protected String GCMSenderId = null;
	protected String GCMGameTag = null;
	protected String GCMGameVersion = null;

	public static String getMainOBBPath() {
		return mainOBBPath;
	}

	/**
	 * A child reports its end: true moves on to the next state, false ends the game.
	 */
	public static void OnChildActivityFinished(boolean success) {
		int next = mInstance.mState.ordinal() + 1;
		if (success && next < BaseActivityState.values().length) {
			mInstance.startState(BaseActivityState.values()[next]);
		} else {
			mInstance.finish();
		}
	}

	public int getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	protected Intent getActivityForState(BaseActivityState state) {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;

		if (GCMSenderId != null) {
			GCMIntentService11BitBase.gameIDs = new String[] { GCMSenderId };
			GCMIntentService11BitBase.gameTag = GCMGameTag;
			GCMIntentService11BitBase.gameVersion = GCMGameVersion;
			String registrationId = GCMRegistrar.getRegistrationId(this);
			if (registrationId.equals("")) {
				GCMRegistrar.register(this, GCMSenderId);
			} else {
				GCMIntentService11BitBase.asyncSendTokenToServer(registrationId);
			}
		}

		startState(initialState);
	}

	private void startState(BaseActivityState state) {
		Log.w("BaseActivity", "state " + state);
		mState = state;
		Intent intent = getActivityForState(state);
		// The game hands the APK's path to the engine.
		intent.putExtra("SourcePath", getPackageResourcePath());
		startActivity(intent);
	}
}

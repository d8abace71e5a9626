/*
 * Activity whose whole content is a `GLMainView`; it relays its lifecycle to that view and to an
 * optional purchase delegate. Resuming waits for window focus: `onResume` and `resume()` call the
 * view only while `mHasFocus` is set, and otherwise set `mWaitingToResume`. `onWindowFocusChanged`
 * clears that flag on the next focus gain. `onCreate` registers the activity and view with
 * GLHelper before `initInAppDelegate`, which subclasses override.
 */
package com.android.Game11Bits;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class GameActivity extends Activity {
	protected PurchaseDelegate mPurchaseDelegate = null;
	protected GLMainView mView;
	protected boolean 	mHasFocus;
	protected boolean 	mWaitingToResume;

	protected void hideStatusBar() {
		if (
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)	{
			// Dims the system bars, and is reapplied on each resume and focus gain.
			mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
	
	protected void initInAppDelegate()	{
		// No purchases, subclass to add.
		mPurchaseDelegate = null;
		GLHelper.setInAppDelegate(mPurchaseDelegate);
	}

	public boolean isFinalBuild() {
		return GameLib.isFinalBuild();	
	}

	@Override
	public void onBackPressed() {
		// False from the view means the game did not handle back, or has no surface yet. The task
		// is then sent to the background rather than finished.
		boolean killApplication = !mView.onBackPressed();

		if (killApplication) {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Process.myTid();
		
		// Resources go to GLHelper before super.onCreate.
		GLHelper.SetResources(getResources());
		
		super.onCreate(savedInstanceState);
		
		// get the source path
		String sourcePath = "";
		if(getIntent().hasExtra("SourcePath")) {
			sourcePath = getIntent().getExtras().getString("SourcePath");
		}
		
		mView = new GLMainView(getApplication(), sourcePath);
		
		hideStatusBar();
		setContentView(mView);
		
		// Starting with focus lets the first `onResume` resume the view directly.
		mHasFocus = true;
		mWaitingToResume = false;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		GLHelper.setGameActivity(this);
		GLHelper.setMainView(mView);

		// Runs last, so a subclass delegate finds GLHelper already holding the activity and view.
		initInAppDelegate();
	}

	@Override
	protected void onDestroy() {
		Log.w("GameActivity", "onDestroy");
		super.onDestroy();
		if (mPurchaseDelegate != null) {
			mPurchaseDelegate.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		Log.w("GameActivity", "onPause");
		super.onPause();
		mView.onPause();
	}

	@Override
	protected void onResume() {
		Log.w("GameActivity", "onResume: mHasFocus=" + mHasFocus + ", mWaitingToResume=" + mWaitingToResume);
        super.onResume();
		if (mHasFocus) {        
			mView.onResume();
			hideStatusBar();
	        if (mPurchaseDelegate != null) {
    	        mPurchaseDelegate.onResume();
        	}
			mWaitingToResume = false;
		} else {
			mWaitingToResume = true;
		}
	}

	@Override
	protected void onStart() {
		Log.w("GameActivity", "onStart");
		super.onStart();
		if (mPurchaseDelegate != null) {
			mPurchaseDelegate.onStart();
		}
	}

	@Override
	protected void onStop() {
		Log.w("GameActivity", "onStop");
		super.onStop();
		if (mPurchaseDelegate != null) {
			mPurchaseDelegate.onStop();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.w("GameActivity", "onWindowFocusChanged: hasFocus=" + hasFocus + ", mWaitingToResume=" + mWaitingToResume);
		// Uses the old `mWaitingToResume` before `mHasFocus` is updated, so only a newly gained
		// focus completes a deferred resume.
		if (mWaitingToResume && hasFocus) {
			mView.onResume();
			mWaitingToResume = false;
		} 
		mHasFocus = hasFocus;
		if (hasFocus) {
			hideStatusBar();
		}
	}
	
	public void pause() {
		mView.onPause();
	}
	
	/**
	 * Same deferral as `onResume`, without notifying the purchase delegate.
	 */
	public void resume() {
		if (mHasFocus) {        
			mView.onResume();
			hideStatusBar();
			mWaitingToResume = false;
		} else {
			mWaitingToResume = true;
		}
	}

}

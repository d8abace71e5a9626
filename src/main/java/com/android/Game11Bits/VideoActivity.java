/*
 * Full-screen activity that plays one video from the path passed in the SourcePath extra and
 * closes when the video is tapped. Playback follows both the activity lifecycle and window focus:
 * it pauses on either one. On resume it restarts only while the window has focus; otherwise it
 * waits until focus returns. Back sends the whole task to the background instead of ending the
 * video.
 */
package com.android.Game11Bits;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class VideoActivity extends Activity
{
	VideoView videoView;
	/**
	 * Guards onVideoClick so the stop, the parent notification and finish run only once.
	 */
	Boolean closing;
	/**
	 * Starts true in onCreate; a resume without focus leaves the restart to
	 * onWindowFocusChanged(true).
	 */
	protected boolean  mHasFocus;
	
	protected void hideStatusBar() {
    	// setSystemUiVisibility is called only on API level 14 and up.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		videoView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
    	}
	}	

	@Override
    public void onBackPressed() {
    	// Keeps this activity alive rather than finishing it, so Back does not skip the video.
    	moveTaskToBack(true);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.w("VideoActivity", "VideoActivity::onCreate!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		super.onCreate(savedInstanceState);
		mHasFocus = true;

		Intent packetFromOurActivity = getIntent();
        // Without the extra, the view gets an empty path.
        String sourcePath = "";
        if(packetFromOurActivity.hasExtra("SourcePath"))
        {
        	Bundle extras = packetFromOurActivity.getExtras();
        	sourcePath = extras.getString("SourcePath");
        }
        videoView = new VideoView(getApplication(), this, sourcePath);
		
        hideStatusBar();
		setContentView(videoView);
		closing = false;
		
		// The screen stays on while this window is shown.
		VideoActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy()
	{
		Log.w("VideoActivity", "VideoActivity::onDestroy!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		videoView.stop();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Log.w("VideoActivity", "VideoActivity::onPause!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		super.onPause();
		videoView.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.w("VideoActivity", String.format("VideoActivity::onResume: %d !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", mHasFocus ? 1 : 0));
		super.onResume();
		if(mHasFocus)
		{
			videoView.onResume();
		}
	}
	
	/**
	 * Reports true to BaseActivity as the child's result, then finishes.
	 */
	public void onVideoClick()
	{
		if(!closing)
		{
			closing = true;
			videoView.stop();
			BaseActivity.OnChildActivityFinished(true);
			finish();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Recorded before acting, so a later onResume sees the current focus.
		mHasFocus = hasFocus;

		if(hasFocus)
		{
			Log.w("VideoActivity", "VideoActivity::onWindowFocusChanged(true)!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			videoView.onResume();
            hideStatusBar();
		}
		else
		{
			Log.w("VideoActivity", "VideoActivity::onWindowFocusChanged(false)!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			videoView.onPause();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}

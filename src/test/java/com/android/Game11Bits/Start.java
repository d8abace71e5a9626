package com.android.Game11Bits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric and plays the device's part: the expansion file, the movie
 * decoder, a 1280x720 screen, focus, a touch and a back press on each screen. Not part of the test
 * run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static MediaPlayer player;

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);

		Activity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		MainActivityTest.writeObb(GLHelper.getIntResource(main, "obb_size"));
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
			ActivityController<? extends Activity> screen =
					Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			Activity activity = screen.setup().get();
			SurfaceView view = findSurface(activity.findViewById(android.R.id.content));
			if (view != null) {
				play(screen, activity, view);
			}
		}
	}

	private static void play(ActivityController<? extends Activity> screen, Activity activity, SurfaceView view) {
		MainActivityTest.showSurface(view, 1280, 720);
		if (view instanceof MediaPlayer.OnVideoSizeChangedListener) {
			// The decoder reports the movie's size before it is prepared.
			((MediaPlayer.OnVideoSizeChangedListener) view).onVideoSizeChanged(player, 320, 180);
		}
		shadowOf(Looper.getMainLooper()).idle();
		screen.windowFocusChanged(true);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 640, 360, 0));
		activity.onBackPressed();
	}

	private static SurfaceView findSurface(ViewGroup content) {
		return content.getChildCount() > 0 && content.getChildAt(0) instanceof SurfaceView
				? (SurfaceView) content.getChildAt(0) : null;
	}
}

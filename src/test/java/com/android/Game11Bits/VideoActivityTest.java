/*
 * Robolectric tests of VideoActivity, the intro movie that MainActivity opens. Each test reaches
 * it through MainActivityTest.startToVideo, builds it from the intent MainActivity started, then
 * drives its video view with surface sizes, focus changes, touches and movie completion. The
 * shadow's create listener copies each MediaPlayer the view makes into player, so tests can read
 * its state. The listener is cleared after each test. The tests that end the movie check that
 * SleepWalkerGameActivity starts exactly once and that the video activity finishes.
 */
package com.android.Game11Bits;

import static com.android.Game11Bits.MainActivityTest.logsOf;
import static com.android.Game11Bits.MainActivityTest.showSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	private MediaPlayer player;
	private MainActivity main;
	private ActivityController<VideoActivity> controller;
	private VideoActivity video;

	@Before
	public void startVideo() throws Exception {
		// The device's decoder plays every source it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// player stays null until the view creates a MediaPlayer, which lets the landscape test
		// prove that a portrait surface opens nothing.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		main = MainActivityTest.startToVideo();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		// The activity is built from the very intent MainActivity queued, so it sees the same
		// extras; setup() takes it through create, start and resume.
		controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		video = controller.get();
	}

	@After
	public void forgetDecoder() {
		ShadowMediaPlayer.setCreateListener(null);
	}

	/**
	 * The second getNextStartedActivity must give null, because a second touch or completion would
	 * have queued a second game start.
	 */
	private void assertGameStartedOnce() {
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(SleepWalkerGameActivity.class.getName(), game.getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(video.isFinishing());
	}

	private void touch() {
		long now = SystemClock.uptimeMillis();
		video.videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void playsTheAssetMovieFittedToTheSurfaceAndATouchStartsTheGameOnce() {
		showSurface(video.videoView, 1024, 768);
		// The movie reports 1280x720; fitted to the 1024-wide surface at 16:9, its height is
		// 1024*720/1280 = 576, as asserted below.
		video.videoView.onVideoSizeChanged(player, 1280, 720);
		// Runs the work posted to the main looper, so the player's state and layout are read after
		// the view has acted on the new size.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertFalse(logsOf("VideoView").contains("Cannot start movie"));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video.videoView.getLayoutParams();
		assertEquals(1024, params.width);
		assertEquals(576, params.height);

		MediaPlayer played = player;
		// Two touches and then a completion are three ways to end the movie, and together they
		// must still start the game only once.
		touch();
		touch();
		shadowOf(played).invokeCompletionListener();
		assertGameStartedOnce();
	}

	@Test
	public void completionStartsTheGameOnce() {
		showSurface(video.videoView, 1280, 720);
		MediaPlayer played = player;
		shadowOf(played).invokeCompletionListener();
		touch();
		assertGameStartedOnce();
	}

	@Test
	public void aMovieThatOpensFromNoSourceStartsTheGameOnce() {
		// With no media info the shadow can't open the source; the test expects GameLib to be
		// asked for Start.mp4's OBB index, and a touch still starts the game.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		showSurface(video.videoView, 1280, 720);

		assertTrue(logsOf("GameLib").contains("getOBBIndex(Start.mp4)"));
		touch();
		assertGameStartedOnce();
	}

	@Test
	public void playsOnlyOnALandscapeSurfaceAndPausesWithFocus() {
		// A portrait surface, 720 wide and 1280 high, must not create a player.
		showSurface(video.videoView, 720, 1280);
		assertNull(player);

		showSurface(video.videoView, 1280, 720);
		// Losing window focus pauses the player, and regaining it starts it again.
		controller.windowFocusChanged(false);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		controller.windowFocusChanged(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}
}

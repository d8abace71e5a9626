/*
 * Holds the helpers that the other tests use to reach each screen, and checks the first steps of
 * start-up: MainActivity starts the loader, and the loader hands on to the video only when the
 * expansion file has the length given in the obb_size resource. The helpers chain the way the app
 * does: startGame runs startToVideo, clicks through the video, then builds the game screen from
 * the next intent read from MainActivity's shadow.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Joins the messages logged under one tag, each followed by a newline, so tests can compare
	 * sequences of calls as text.
	 */
	static String logsOf(String tag) {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}

	/**
	 * Creates the expansion file at the path BaseActivity holds, with the given length; setLength
	 * fills it with zeros, and the parent directories are made first because RandomAccessFile does
	 * not create them.
	 */
	static void writeObb(long size) throws Exception {
		File obb = new File(BaseActivity.getMainOBBPath());
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
			file.setLength(size);
		}
	}

	/** Starts the program and passes the loader; the video is the next activity that main starts. */
	static MainActivity startToVideo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		// The length is taken from obb_size so that the loader accepts the file.
		writeObb(GLHelper.getIntResource(main, "obb_size"));
		startLoader(main);
		return main;
	}

	/** Starts the game screen with the intent that the program gives it once the video ends. */
	static ActivityController<SleepWalkerGameActivity> startGame() throws Exception {
		MainActivity main = startToVideo();
		// onVideoClick ends the video, after which the next intent that main has started is the
		// game screen's.
		Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).create().get().onVideoClick();
		return Robolectric.buildActivity(SleepWalkerGameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	static void showSurface(SurfaceView view, int width, int height) {
		// Calls each callback registered on the fake holder, created and then changed, as a device
		// does when a surface appears; calling this twice repeats both steps.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
			callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, width, height);
		}
	}

	private static LoaderActivity startLoader(MainActivity main) {
		Intent loading = shadowOf(main).getNextStartedActivity();
		assertEquals(LoaderActivity.class.getName(), loading.getComponent().getClassName());
		return Robolectric.buildActivity(LoaderActivity.class, loading).create().get();
	}

	@Test
	public void startRequestsFeaturesStartsAnalyticsAndTheLoadingState() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

		// MainActivity's onCreate alone logs the rendering request and the analytics session
		// start.
		assertTrue(logsOf("GameLib").contains("requestRenderingFeatures(false, true, false)"));
		assertTrue(logsOf("Apsalar").contains("startSession YOUR_APSALAR_API_KEY"));
		Intent loading = shadowOf(main).getNextStartedActivity();
		assertEquals(LoaderActivity.class.getName(), loading.getComponent().getClassName());
		assertEquals(main.getPackageResourcePath(), loading.getStringExtra("SourcePath"));
		// The path lies under the package's obb directory and is named main, then version 1, then
		// the package name, ending in .obb.
		assertTrue(BaseActivity.getMainOBBPath().endsWith(
				"/Android/obb/com.landevel.SleepwalkersJourneyHD/main.1.com.landevel.SleepwalkersJourneyHD.obb"));
	}

	@Test
	public void loaderWithTheWholeExpansionFileHandsOnToTheVideo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		writeObb(GLHelper.getIntResource(main, "obb_size"));

		LoaderActivity loader = startLoader(main);

		// The loader finishes itself, and the next intent started by main is the video's, still
		// carrying SourcePath.
		assertTrue(loader.isFinishing());
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(main.getPackageResourcePath(), video.getStringExtra("SourcePath"));
	}

	@Test
	public void loaderNamesAMissingOrShortExpansionFileAndStays() throws Exception {
		// -1 stands for no file at all, and 1000 bytes is shorter than obb_size, which is 1024
		// here; both cases leave the loader on screen with its message.
		for (long size : new long[] { -1, 1000 }) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
			if (size >= 0) {
				writeObb(size);
			}

			LoaderActivity loader = startLoader(main);

			assertFalse(loader.isFinishing());
			// Nothing further is started.
			assertNull(shadowOf(main).getNextStartedActivity());
			TextView message = (TextView) shadowOf(loader).getContentView();
			assertTrue(message.getText().toString().contains(BaseActivity.getMainOBBPath()));
		}
	}
}

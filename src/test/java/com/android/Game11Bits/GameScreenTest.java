/*
 * Drives SleepWalkerGameActivity's GLMainView through surface, lifecycle, touch, back and sensor
 * events and checks the calls it makes into GameLib, which ShadowGameLib logs under the GameLib
 * tag, one call per line. Static flags in GLMainView are reset by reflection before each test, and
 * the log is cleared after start-up so that each test sees only the calls it triggers. The nested
 * shadow changes only onBackPressed, to cover an engine that handles back itself.
 */
package com.android.Game11Bits;

import static com.android.Game11Bits.MainActivityTest.logsOf;
import static com.android.Game11Bits.MainActivityTest.showSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.MotionEvent;

import engine.ShadowGameLib;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/** An engine that handles back itself. */
	@Implements(GameLib.class)
	public static class BackHandlingGameLib extends ShadowGameLib {
		@Implementation
		protected static boolean onBackPressed() {
			return true;
		}
	}

	private ActivityController<SleepWalkerGameActivity> controller;
	private SleepWalkerGameActivity game;
	private Sensor rotation;

	@Before
	public void startGame() throws Exception {
		// The engine runs once a process: start each test as a fresh process.
		for (String name : new String[] { "initialized", "surfaceCreated", "focus" }) {
			// These static flags outlive a test in the same JVM; without resetting them, a later
			// test would find the engine already initialized and the once-only init would not run.
			Field field = GLMainView.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
		// The rotation sensor is added before the game starts, so it is there to be found once the
		// engine asks for motion input.
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensorManager()).addSensor(rotation);
		controller = MainActivityTest.startGame();
		game = controller.get();
		// Drops the start-up calls, so engine() returns only what each test triggers.
		ShadowLog.clear();
	}

	private SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private String engine() {
		return logsOf("GameLib");
	}

	@Test
	public void theFirstSurfaceInitsTheEngineOnceWithTheApkAndStoragePaths() {
		showSurface(game.mView, 1280, 720);
		showSurface(game.mView, 1280, 720);

		// Expected arguments: APK path, files directory, an empty extra, the surface size and the
		// SDK level.
		String init = "init(" + game.getPackageResourcePath() + ", " + game.getFilesDir() + ", , 1280, 720, "
				+ Build.VERSION.SDK_INT + ")";
		// Showing the surface twice must still log init only once: its first and last index in the
		// log match.
		assertEquals(engine().indexOf(init), engine().lastIndexOf(init));
		assertTrue(engine().contains(init));
	}

	@Test
	public void resizesInTheSameOrientationAreForwardedAndTurnsAreNot() {
		showSurface(game.mView, 1280, 720);
		// 1920x1080 keeps the landscape shape of 1280x720 and is forwarded; 1080x1920 turns the
		// screen to portrait and is dropped.
		game.mView.surfaceChanged(game.mView.getHolder(), PixelFormat.RGBA_8888, 1920, 1080);
		game.mView.surfaceChanged(game.mView.getHolder(), PixelFormat.RGBA_8888, 1080, 1920);

		assertTrue(engine().contains("changeScreenResolution(1920, 1080)"));
		assertFalse(engine().contains("changeScreenResolution(1080, 1920)"));
	}

	@Test
	public void pausesAndResumesWithTheSurfaceAndTheFocus() {
		showSurface(game.mView, 1280, 720);
		// A plain pause keeps the surface, so it logs false; resume also waits for window focus,
		// and once focus returns the engine resumes and then gets the language.
		controller.pause();
		assertTrue(engine().contains("pause(false)"));
		ShadowLog.clear();
		controller.windowFocusChanged(false).resume();
		assertFalse(engine().contains("resume()"));
		controller.windowFocusChanged(true);
		assertTrue(engine().contains("resume()\nsetLanguage("));

		ShadowLog.clear();
		// Losing the surface pauses with true, and the view then reports back as unhandled; resume
		// comes only after a new surface is shown.
		game.mView.surfaceDestroyed(game.mView.getHolder());
		assertTrue(engine().contains("pause(true)"));
		assertFalse(game.mView.onBackPressed());
		game.onResume();
		showSurface(game.mView, 1280, 720);
		assertTrue(engine().contains("resume()"));
	}

	@Test
	public void forwardsTwoPointersWithTheirIds() {
		showSurface(game.mView, 1280, 720);
		ShadowLog.clear();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 3;
		ids[1].id = 7;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10;
		at[0].y = 20;
		at[1].x = 30;
		at[1].y = 40;
		// Putting 1 in the pointer-index bits makes POINTER_DOWN and POINTER_UP refer to the
		// second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP }) {
			// DOWN and UP carry one pointer, the other actions carry two.
			int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
			game.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}

		// Each call carries the pointer's id, not its index: 7 goes down on POINTER_DOWN, MOVE
		// reports both pointers, and POINTER_UP lifts only 7 before UP lifts 3.
		assertEquals("touchDown(3, 10.0, 20.0)\ntouchDown(7, 30.0, 40.0)\ntouchMove(3, 10.0, 20.0)\n"
				+ "touchMove(7, 30.0, 40.0)\ntouchUp(7, 30.0, 40.0)\ntouchUp(3, 10.0, 20.0)\n", engine());
	}

	@Test
	public void backUnhandledByTheEngineSendsTheTaskBack() {
		showSurface(game.mView, 1280, 720);
		// The default shadow answers back as unhandled, so the activity moves its task to the back
		// instead of staying on top.
		game.onBackPressed();

		assertTrue(engine().contains("onBackPressed()"));
		assertTrue(shadowOf(game).isTaskMovedToBack());
	}

	@Test
	@Config(shadows = BackHandlingGameLib.class)
	public void backHandledByTheEngineKeepsTheTask() {
		showSurface(game.mView, 1280, 720);
		game.onBackPressed();

		assertFalse(shadowOf(game).isTaskMovedToBack());
	}

	@Test
	public void rotationIsForwardedOnlyWhileTheEngineAsksForIt() {
		SensorManager sensors = sensorManager();
		// The view listens only after EnableDeviceMotionInput(true); pausing removes the listener
		// and resuming registers it again.
		assertFalse(shadowOf(sensors).hasListener(game.mView));
		GLHelper.EnableDeviceMotionInput(true);
		assertTrue(shadowOf(sensors).hasListener(game.mView, rotation));
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(game.mView));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(game.mView, rotation));

		// A quarter turn about z: w = cos 45°, z = sin 45°.
		float half = (float) Math.sqrt(0.5);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] { 0, 0, half, half }).build());
		// The four sensor values reach the engine in the sensor's order, x, y, z and then w.
		assertTrue(engine().contains("injectDeviceRotation(0.0, 0.0, " + half + ", " + half + ")"));

		// Disabling removes the listener even while the activity stays resumed.
		GLHelper.EnableDeviceMotionInput(false);
		assertFalse(shadowOf(sensors).hasListener(game.mView));
	}
}

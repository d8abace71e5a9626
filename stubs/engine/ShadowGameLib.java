/*
 * Stand-in for the native game engine behind GameLib, as a Robolectric shadow: each call is logged
 * with its arguments under the tag "GameLib" and answers false, -1 for getOBBIndex, or 0.
 */
package engine;

import android.util.Log;

import com.android.Game11Bits.GameLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these methods in place of GameLib's, so no native engine is loaded and each
 * call only logs, in the form getOBBIndex(Start.mp4) that VideoActivityTest looks for.
 */
@Implements(GameLib.class)
public class ShadowGameLib {
	private static void log(String call, Object... args) {
		StringBuilder line = new StringBuilder(call).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i == 0 ? "" : ", ").append(args[i]);
		}
		Log.i("GameLib", line.append(')').toString());
	}

	@Implementation
	protected static void requestRenderingFeatures(boolean feature1, boolean feature2, boolean feature3) {
		log("requestRenderingFeatures", feature1, feature2, feature3);
	}

	@Implementation
	protected static boolean isFinalBuild() {
		log("isFinalBuild");
		return false;
	}

	@Implementation
	protected static void init(String apkFilePath, String storageFilePath, String extra, int width, int height, int sdkVersion) {
		log("init", apkFilePath, storageFilePath, extra, width, height, sdkVersion);
	}

	@Implementation
	protected static void changeScreenResolution(int width, int height) {
		log("changeScreenResolution", width, height);
	}

	@Implementation
	protected static void pause(boolean surfaceLost) {
		log("pause", surfaceLost);
	}

	@Implementation
	protected static void resume() {
		log("resume");
	}

	@Implementation
	protected static void setLanguage(String language) {
		log("setLanguage", language);
	}

	@Implementation
	protected static boolean onBackPressed() {
		log("onBackPressed");
		return false;
	}

	@Implementation
	protected static void touchDown(int id, float x, float y) {
		log("touchDown", id, x, y);
	}

	@Implementation
	protected static void touchMove(int id, float x, float y) {
		log("touchMove", id, x, y);
	}

	@Implementation
	protected static void touchUp(int id, float x, float y) {
		log("touchUp", id, x, y);
	}

	@Implementation
	protected static void injectDeviceRotation(float x, float y, float z, float w) {
		log("injectDeviceRotation", x, y, z, w);
	}

	@Implementation
	protected static void addItemToInAppValidationQueue(String productId, String transactionId, boolean success) {
		log("addItemToInAppValidationQueue", productId, transactionId, success);
	}

	@Implementation
	protected static int getOBBIndex(String fileName) {
		log("getOBBIndex", fileName);
		return -1;
	}

	@Implementation
	protected static long getOBBOffset(int index) {
		log("getOBBOffset", index);
		return 0;
	}

	@Implementation
	protected static long getOBBSize(int index) {
		log("getOBBSize", index);
		return 0;
	}
}

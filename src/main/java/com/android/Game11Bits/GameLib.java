/*
 * Declares the Java side of the native game engine: a static initializer loads the GameLib library
 * when the class is first used, and each static native method passes one call into it, covering
 * start-up, screen size, pause and resume, touches, device rotation, purchase validation and
 * lookups in the expansion file.
 */
package com.android.Game11Bits;

/**
 * The bridge to the native game engine.
 */
public class GameLib {
	static {
		// Runs once, on the first use of the class, so every native method below can rely on the
		// library being loaded.
		System.loadLibrary("GameLib");
	}

	public static native void requestRenderingFeatures(boolean feature1, boolean feature2, boolean feature3);
	public static native boolean isFinalBuild();
	public static native void init(String apkFilePath, String storageFilePath, String extra, int width, int height, int sdkVersion);
	public static native void changeScreenResolution(int width, int height);
	public static native void pause(boolean surfaceLost);
	public static native void resume();
	public static native void setLanguage(String language);
	public static native boolean onBackPressed();
	public static native void touchDown(int id, float x, float y);
	public static native void touchMove(int id, float x, float y);
	public static native void touchUp(int id, float x, float y);
	public static native void injectDeviceRotation(float x, float y, float z, float w);
	public static native void addItemToInAppValidationQueue(String productId, String transactionId, boolean success);
	/**
	 * getOBBOffset and getOBBSize take the index that getOBBIndex returns for a file name.
	 */
	public static native int getOBBIndex(String fileName);
	public static native long getOBBOffset(int index);
	public static native long getOBBSize(int index);
}

/*
 * GPU stand-in: replaces android-all's EGL, whose code needs a native library that does not exist
 * off a device. One display with two configs (8/8/8/0 and 8/8/8/8, depth 16, stencil 8, one
 * sample); contexts and window surfaces are handed out and made current, swaps are accepted.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	private static final int[] ATTRIBUTES = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
			EGL_BUFFER_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_SAMPLES };
	private static final int[][] CONFIG_VALUES = {
			{ 8, 8, 8, 0, 24, 16, 8, 1 },
			{ 8, 8, 8, 8, 32, 16, 8, 1 } };
	private static final EGLConfig[] CONFIGS = { new EGLConfigImpl(0), new EGLConfigImpl(1) };

	/** Index of a config that this device will not make current; -1 for none. */
	public static int refusedConfig = -1;

	private final EGLDisplay mDisplay = new EGLDisplayImpl(1);
	private EGLContext mContext = EGL_NO_CONTEXT;
	private EGLSurface mSurface = EGL_NO_SURFACE;
	private long mSurfaceCount = 0;

	private static int index(EGLConfig config) {
		return (int) ((EGLConfigImpl) config).get();
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		int found = 0;
		for (int i = 0; i < CONFIGS.length; i++) {
			boolean matches = true;
			int[] value = new int[1];
			// Sizes are minimums; attributes that the configs do not list are not checked.
			for (int a = 0; attribList[a] != EGL_NONE; a += 2) {
				if (eglGetConfigAttrib(display, CONFIGS[i], attribList[a], value) && value[0] < attribList[a + 1]) {
					matches = false;
				}
			}
			if (matches && (configs == null || found < configSize)) {
				if (configs != null) {
					configs[found] = CONFIGS[i];
				}
				found++;
			}
		}
		numConfig[0] = found;
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		for (int a = 0; a < ATTRIBUTES.length; a++) {
			if (ATTRIBUTES[a] == attribute) {
				value[0] = CONFIG_VALUES[index(config)][a];
				return true;
			}
		}
		return false;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
		return eglChooseConfig(display, new int[] { EGL_NONE }, configs, configSize, numConfig);
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return mDisplay;
	}

	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		majorMinor[0] = 1;
		majorMinor[1] = 4;
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
		return new EGLContextImpl(index(config) + 1);
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		if (context == mContext) {
			mContext = EGL_NO_CONTEXT;
		}
		return true;
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
		return new EGLSurfaceImpl(++mSurfaceCount);
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		return new EGLSurfaceImpl(++mSurfaceCount);
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
		return new EGLSurfaceImpl(++mSurfaceCount);
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		if (surface == mSurface) {
			mSurface = EGL_NO_SURFACE;
		}
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		// A refused config gives false here, yet eglGetError still answers EGL_SUCCESS.
		if (context != EGL_NO_CONTEXT && ((EGLContextImpl) context).mEGLContext - 1 == refusedConfig) {
			return false;
		}
		mContext = context;
		mSurface = draw;
		return true;
	}

	public EGLContext eglGetCurrentContext() {
		return mContext;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return mContext == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : mDisplay;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return mSurface;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
		return true;
	}

	/**
	 * Always EGL_SUCCESS in this stub, even after a call has returned false, unlike EGL, which
	 * reports the error of the last failed call.
	 */
	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	/**
	 * Gives false and leaves value unset, unlike EGL, which fills in attributes such as a
	 * surface's width and height.
	 */
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return false;
	}

	/**
	 * Gives null in this stub, unlike EGL, which returns the vendor, version or extensions string.
	 */
	public String eglQueryString(EGLDisplay display, int name) {
		return null;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}

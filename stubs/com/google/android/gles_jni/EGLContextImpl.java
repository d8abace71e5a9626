/*
 * GPU stand-in: replaces android-all's EGL context, whose code needs a native library that does not
 * exist off a device. The handle names the config that the context was made for (index + 1; 0 is
 * EGL_NO_CONTEXT).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}
}

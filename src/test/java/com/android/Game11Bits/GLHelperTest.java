/*
 * Checks GLHelper's EGL context and surface handling and its lookup of assets inside the APK, on a
 * game whose surface has been shown at 1280x720. The EGL implementation reached through
 * EGLContext.getEGL() answers the config queries, and one test makes it refuse a config so that
 * the fallback path runs.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLHelperTest {
	private SleepWalkerGameActivity game;

	@Before
	public void startGame() throws Exception {
		game = MainActivityTest.startGame().get();
		// The surface is shown first, as a device would before the engine creates its context.
		MainActivityTest.showSurface(game.mView, 1280, 720);
	}

	/**
	 * Reads EGL_ALPHA_SIZE of the config GLMainView kept: 0 marks the 24-bit config and 8 the
	 * 32-bit one, as the two tests expect.
	 */
	private int alphaOfTheConfig() {
		int[] value = new int[1];
		GLMainView.mEgl.eglGetConfigAttrib(GLMainView.mEglDisplay, GLMainView.mEglConfig, EGL10.EGL_ALPHA_SIZE, value);
		return value[0];
	}

	@Test
	public void glContextTakesThe24BitConfigAndTheSurfaceComesAndGoes() {
		GLHelper.InitGLContext();
		EGL10 egl = GLMainView.mEgl;
		assertEquals(0, alphaOfTheConfig());
		assertSame(GLMainView.mEglContext, egl.eglGetCurrentContext());
		assertSame(GLMainView.mEglSurface, egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
		GLHelper.SwapBuffers();

		// Destroying the surface also leaves no context current; InitGLSurface then makes a new
		// surface and makes the kept context current again.
		GLHelper.DestroyGLSurface();
		assertNull(GLMainView.mEglSurface);
		assertSame(EGL10.EGL_NO_CONTEXT, egl.eglGetCurrentContext());

		GLHelper.InitGLSurface();
		assertNotNull(GLMainView.mEglSurface);
		assertSame(GLMainView.mEglContext, egl.eglGetCurrentContext());
	}

	@Test
	public void glContextFallsBackTo32BitWhenThe24BitConfigWillNotBeMadeCurrent() throws Exception {
		// The GPU stand-in lives outside the sandbox, where EGLContext.getEGL() finds it.
		Field refusedConfig = EGLContext.getEGL().getClass().getField("refusedConfig");
		// Setting 0 makes the 24-bit config fail to become current, so InitGLContext has to fall
		// back; -1, restored in finally even if the call throws, ends the refusal for later tests.
		refusedConfig.setInt(null, 0);
		try {
			GLHelper.InitGLContext();
		} finally {
			refusedConfig.setInt(null, -1);
		}
		assertEquals(8, alphaOfTheConfig());
		assertSame(GLMainView.mEglContext, GLMainView.mEgl.eglGetCurrentContext());
	}

	@Test
	public void resourceOffsetPointsAtTheAssetInTheApkAndIsZeroForAMissingOne() throws Exception {
		byte[] movie = Files.readAllBytes(Paths.get("src/main/assets/Start.mp4"));
		// The offset is where the asset's bytes begin inside the APK file, so reading the movie's
		// length from that point must give back exactly the asset's bytes.
		int offset = GLHelper.GetResourceOffset("Start.mp4");
		assertTrue(offset > 0);
		byte[] atOffset = new byte[movie.length];
		try (RandomAccessFile apk = new RandomAccessFile(game.getPackageResourcePath(), "r")) {
			apk.seek(offset);
			apk.readFully(atOffset);
		}
		assertArrayEquals(movie, atOffset);

		// A missing asset gives 0 rather than an exception.
		assertEquals(0, GLHelper.GetResourceOffset("Missing.mp4"));
	}
}

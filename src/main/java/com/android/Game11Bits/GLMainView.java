/*
 * Hosts the game's rendering surface and feeds it input. `initGL` picks an EGL config, creates an
 * OpenGL ES 2 context and makes a window surface current through `createGLSurface`. The
 * SurfaceHolder callbacks and the owning activity's `onPause`/`onResume` calls drive GameLib's
 * init, pause, resume and resolution changes. Touches, and rotation-vector readings once enabled,
 * are forwarded to GameLib. The EGL handles, the holder and the
 * `focus`/`surfaceCreated`/`initialized` flags are static and so shared by every instance. The
 * constructor sets `holder`, so a view must exist before `createGLSurface` runs, and
 * `destroyGLSurface`/`closeGL` undo what `createGLSurface`/`initGL` built.
 */
package com.android.Game11Bits;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GLMainView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback {
	static EGL10 mEgl;
	static EGLDisplay mEglDisplay;    
	static EGLSurface mEglSurface;    
	static EGLConfig mEglConfig;
	static EGLContext mEglContext;
	
	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098; // missing in EGL10
	private static int EGL_OPENGL_ES2_BIT = 4;
	/**
	 * These go to eglCreateContext so that the context is ES 2.
	 */
	private static int[] contextAttribs = {
		EGL_CONTEXT_CLIENT_VERSION, 2,
		EGL10.EGL_NONE
	};
	
	/**
	 * Asks for at least 8 bits per colour channel, 16 depth bits, 8 stencil bits, ES 2 rendering,
	 * no transparency and the main layer, and the list ends with EGL_NONE. Alpha is not
	 * constrained, so matches may come with or without alpha, and `initGL` chooses between the two
	 * kinds.
	 */
	private static int configAttribs[] =
			{
	                EGL10.EGL_RED_SIZE, 8,
	                EGL10.EGL_GREEN_SIZE, 8,
	                EGL10.EGL_BLUE_SIZE, 8,
	                EGL10.EGL_DEPTH_SIZE, 16,
	                EGL10.EGL_STENCIL_SIZE, 8,
	                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
	                EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE,
	                EGL10.EGL_LEVEL, 0,
	                EGL10.EGL_NONE
			};

	private String apkFilePath;
	private String storageFilePath;
	
	/**
	 * focus is set by `onResume` and cleared by `onPause` (only once initialized) and by
	 * `surfaceDestroyed`. It decides whether a returning surface resumes the game.
	 */
	private static boolean focus;
	/**
	 * Set on the first `surfaceChanged` rather than in `surfaceCreated`, because only
	 * `surfaceChanged` supplies the size. It is cleared in `surfaceDestroyed`.
	 */
	private static boolean surfaceCreated;
	/**
	 * Never cleared in this class, so `GameLib.init` runs at most once while the class stays
	 * loaded, and later surfaces take the resume path.
	 */
	private static boolean initialized;
	/**
	 * Records whether motion input is wanted. `onPause`/`onResume` unregister and re-register the
	 * listener without touching this flag.
	 */
	private boolean enabledDeviceMotionInput;
	private final SensorManager mSensorManager;
	private final Sensor mRotationSensor;

	private static SurfaceHolder holder;
	/**
	 * resX/resY hold the last size given to GameLib. `landscapeMode` is fixed from the first size
	 * and gates every later resize.
	 */
	private static int resX = 0;
	private static int resY = 0;
	private static boolean landscapeMode = false;
	
	/**
	 * Destroys the context before terminating the display, and leaves `mEglSurface` alone. Needs
	 * `initGL` to have set `mEgl` whenever either handle is non-null.
	 */
	public static void closeGL() {
		if (mEglContext != null) {
	        mEgl.eglDestroyContext(mEglDisplay, mEglContext);
	        mEglContext = null;
		}

		if (mEglDisplay != null) {
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
		}
	}

	/**
	 * Reuses an existing surface, so repeated calls only re-bind it. On a failed make-current the
	 * surface is destroyed, so the next call builds a fresh one, possibly for a new config.
	 */
	public static Boolean createGLSurface() {
		Log.w("initGL", "createGLSurface");
		if (mEglSurface == null) {
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
		}
		if (mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
			return true;
		} else {
			destroyGLSurface();
			return false;
		}
	}

	public static void destroyGLSurface() {
		Log.w("initGL", "destroyGLSurface");
		if (mEglSurface != null) {
			// Unbinds the surface and context first, so the surface is not current when it is
			// destroyed.
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
	                           EGL10.EGL_NO_SURFACE,
	                           EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEglSurface = null;
		}
	}

	public static void initGL() {
        mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        Log.w("initGL", "mEgl.eglInitialize");
        int[] version = new int[2];
        mEgl.eglInitialize(mEglDisplay, version);
        Log.w("initGL", "mEgl.eglChooseConfig");
        {
	        int []num_config = new int[1];
	        
	        // First pass passes a null array only to learn how many configs match. The second pass
	        // fills an array of exactly that size.
	        mEgl.eglChooseConfig(mEglDisplay, configAttribs, null, 0, num_config);
	        Log.w("initGL", String.format("Config count: %d", num_config[0]));
	        
	        EGLConfig []configs= new EGLConfig[num_config[0]];
	        
	        mEgl.eglChooseConfig(mEglDisplay, configAttribs, configs, num_config[0], num_config);
	        
	        
	        // Only single-sample configs (samples < 2) are considered. bestIndex24 is the first
	        // with RGB summing to 24 and no alpha, for example 8,8,8,0; bestIndex32 is the first
	        // with RGBA summing to 32, for example 8,8,8,8.
	        int red, green, blue, alpha, bpp, stencil, depth, samples;
	        int bestIndex24 = -1;
	        int bestIndex32 = -1;
	        
	        int []value = new int[1];
	        for( int i=0;i<num_config[0];i++ )
	        {
	                mEgl.eglGetConfigAttrib(mEglDisplay, configs[i], EGL10.EGL_RED_SIZE, value);
	                red = value[0];
	                mEgl.eglGetConfigAttrib(mEglDisplay, configs[i], EGL10.EGL_GREEN_SIZE, value);
	                green = value[0];
	                mEgl.eglGetConfigAttrib(mEglDisplay, configs[i], EGL10.EGL_BLUE_SIZE, value);
	                blue = value[0];
	                mEgl.eglGetConfigAttrib(mEglDisplay, configs[i], EGL10.EGL_ALPHA_SIZE, value);
	                alpha = value[0];
	                mEgl.eglGetConfigAttrib(mEglDisplay, configs[i], EGL10.EGL_BUFFER_SIZE, value);
	                bpp = value[0];
	                mEgl.eglGetConfigAttrib(mEglDisplay, configs[i], EGL10.EGL_STENCIL_SIZE, value);
	                stencil = value[0];
	                mEgl.eglGetConfigAttrib(mEglDisplay, configs[i], EGL10.EGL_DEPTH_SIZE, value);
	                depth = value[0];
	                mEgl.eglGetConfigAttrib(mEglDisplay, configs[i], EGL10.EGL_SAMPLES, value);
	                samples = value[0];
	
	                Log.w("initGL", String.format("Config %02d - bpp: %d (%d,%d,%d,%d), depth: %d, stencil: %d, samples: %d",
	                        i, bpp, red, green, blue, alpha, depth, stencil, samples));
	
	                if(samples < 2) {
	                    if(red + green + blue == 24 && alpha == 0 && bestIndex24 < 0) {
	                        bestIndex24 = i;
	                    }
	
	                    if(red + green + blue + alpha == 32 && bestIndex32 < 0) {
	                        bestIndex32 = i;
	                    }
	                }
	        }
	        
	        Log.w("initGL", String.format("Best config 24: %d, 32: %d", bestIndex24, bestIndex32));
	        // Math.max falls back to config 0 when no 24-bit match was found, since bestIndex24
	        // stays -1.
	        mEglConfig = configs[Math.max(bestIndex24, 0)];

	        // Create the context manually to request an OpenGL ES 2 context
	        mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
	        if (mEglContext != null) {
	        	// If the 24-bit context cannot be made current, it is unbound and destroyed, and a
	        	// context on the 32-bit pick (or config 0) is tried. `createGLSurface` already
	        	// dropped the failed surface, so the retry creates one for the new config.
	        	if (!createGLSurface()) {
	        		Log.w("initGL", "24 bit context doesn't seem to work. Trying 32 bit...");
	        		mEgl.eglMakeCurrent(mEglDisplay,
	        				EGL10.EGL_NO_SURFACE,
	        				EGL10.EGL_NO_SURFACE,
	        				EGL10.EGL_NO_CONTEXT);
	        		mEgl.eglDestroyContext(mEglDisplay, mEglContext);
	        		mEglContext = null;
	        		
	        		mEglConfig = configs[Math.max(bestIndex32, 0)];
	        		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
	        		if (createGLSurface()) {
	        			Log.w("initGL", "Success!!!");
	        		} else {
	        			Log.w("initGL", "Failure!!!");
	        		}
	        	}
	        }
        }
	}
	
	/**
	 * Presents the frame. Valid only after `createGLSurface` has made `mEglSurface` current.
	 */
	public static void swapBuffers() {
		mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	/**
	 * Stores the holder in the static field and registers this view for its callbacks. The
	 * rotation sensor is looked up here but only registered through
	 * `EnableDeviceMotionInput(true)`.
	 */
	public GLMainView(Context context, String path) {
		super(context);
		
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		
		apkFilePath = path;
		storageFilePath = "" + context.getFilesDir();
		
		Log.w("GLMainView", String.format("External storage state: %s", Environment.getExternalStorageState()));
		Environment.getExternalStorageDirectory();
		Log.w("GLMainView", "initialized=false");

		mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		enabledDeviceMotionInput = false;
	}
	
	public void EnableDeviceMotionInput(boolean e) {
		// Acts only when the state changes, so repeated calls with the same value never register
		// or unregister twice.
		if (e != enabledDeviceMotionInput) {
			if (e) {
				mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_GAME);
			} else {
				mSensorManager.unregisterListener(this);
			}
			enabledDeviceMotionInput = e;
		}
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}
		

	private static float rotationQuat[] = new float[4];
	@Override
	public void onSensorChanged(SensorEvent event) {
		// The platform fills the quaternion as w,x,y,z, so it is reordered to x,y,z,w for GameLib.
		SensorManager.getQuaternionFromVector(rotationQuat, event.values);
		GameLib.injectDeviceRotation(rotationQuat[1], rotationQuat[2], rotationQuat[3], rotationQuat[0]); 
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Returns false before the surface exists, and `GameActivity` treats false as "move the task
	 * to back".
	 */
	public boolean onBackPressed() {
		Log.w("test", "!!!!!!!!!!!!!!!!!!!!!! onBackPressed");
		if (surfaceCreated) {
			return GameLib.onBackPressed();
		} else {
			return false;
		}
	}

	public void onPause() {
		Log.w("test", String.format("!!!!!!!!!!!!!!!!!!!!!! onPause, initialized: %d", initialized ? 1 : 0));
		// Passes false here and true from `surfaceDestroyed`, so GameLib can tell the two pause
		// paths apart. The sensor is dropped but `enabledDeviceMotionInput` is kept, so `onResume`
		// restores it.
		if (initialized) {
			Log.w("test", "GameLib.pause(false)");
			GameLib.pause(false);
			focus = false;
		}

		if (enabledDeviceMotionInput) {
			mSensorManager.unregisterListener(this);
		}
	}

	public void onResume() {
		// Set even without a surface, so a later `surfaceChanged` sees focus and resumes the game
		// then.
		focus = true;
		if (surfaceCreated) {
			Log.w("test", "GameLib.resume()");
			GameLib.resume();
			GameLib.setLanguage(Locale.getDefault().getLanguage());
		}

		Log.w("test", "!!!!!!!!!!!!!!!!!!!!!! onResume");
		if (enabledDeviceMotionInput) {
			mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();                                                         
		// ACTION_MASK strips the pointer index from the action. For example, action 0x0105 masks
		// to ACTION_POINTER_DOWN (5), and (0x0105 & 0xff00) >> 8 gives index 1.
		switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            GameLib.touchDown(event.getPointerId(0), event.getX(0), event.getY(0));
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            {
	                int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	                GameLib.touchDown(event.getPointerId(index), event.getX(index), event.getY(index));
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	            {
	                // A move event carries positions for every active pointer, so each one is
	                // reported.
	                int num = event.getPointerCount();
	                for (int i = 0; i < num; ++i) {
	                    GameLib.touchMove(event.getPointerId(i), event.getX(i), event.getY(i));
	                }
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	            GameLib.touchUp(event.getPointerId(0), event.getX(0), event.getY(0));
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	            {
	                int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	                GameLib.touchUp(event.getPointerId(index), event.getX(index), event.getY(index));
	            }
	            break;
		}

		// Always consumes the event, so later events of the same gesture keep arriving.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.w("test", String.format("!!!!!!!!!!!!!!!!!!!!!! surfaceChanged: %dx%d, initialized: %d, focus: %d",
				width, height, initialized ? 1 : 0, focus ? 1 : 0));
		// First size after creation: either initialise GameLib once with it, or, on a returning
		// surface, resize if needed and resume when focused.
		if (!surfaceCreated) {
			surfaceCreated = true;
		    if (!initialized) {
		    	resX = width;
		    	resY = height;
		    	landscapeMode = resX > resY;
		    	
				Log.w("test", "GameLib.init()");
				initialized = true;
				Log.w("GLMainView", "initialized=true");
				GameLib.init(apkFilePath, storageFilePath, "", width, height, Build.VERSION.SDK_INT);
				
				GameLib.setLanguage(Locale.getDefault().getLanguage());
		    } else {
	    		boolean isLandscape = width > height;

	    		// Resizes only when the size differs and the orientation matches the first one.
	    		// For example, after starting at 1280x720, 1280x672 is applied but 720x1280 is
	    		// ignored.
	    		if ((resX != width || resY != height) && landscapeMode == isLandscape) {
		    		Log.w("GLMainView", "Readjusting screen size");		    		
		    		resX = width;
		    		resY = height;
		        	GameLib.changeScreenResolution(resX, resY);
		    	} 
	    		
		        Log.w("test", "GameLib.resume()");
		        if (focus) {
		        	GameLib.resume();
		        	GameLib.setLanguage(Locale.getDefault().getLanguage());
		        }
		    }
		} else {
	    	boolean isLandscape = width > height;

    		// Size changes while the surface stays alive follow the same rule without resuming.
    		if ((resX != width || resY != height) && landscapeMode == isLandscape) {
	    		Log.w("GLMainView", "Readjusting screen size");		    		
	    		resX = width;
	    		resY = height;
	        	GameLib.changeScreenResolution(resX, resY);
	    	} 		    	
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w("test", "!!!!!!!!!!!!!!!!!!!!!! surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("test", "!!!!!!!!!!!!!!!!!!!!!! surfaceDestroyed");
		// Pauses only when focused, so a surface lost after `onPause` (which cleared focus) is not
		// paused twice.
		if (surfaceCreated) {
			
			if (focus) {
				focus = false;
				GameLib.pause(true);
			}
			surfaceCreated = false;
		}
	}

}

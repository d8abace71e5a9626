/*
 * Plays a start-up movie on a surface and hands control back to its owning activity when the movie
 * ends, cannot be played or is touched. The surface callbacks drive setup: the first landscape
 * surfaceChanged creates the player, tries each movie source in turn and prepares it
 * synchronously, while the size and prepared callbacks resize the view to fit. The activity's
 * onPause/onResume and the surface lifetime share the paused and surfaceOk flags, so playback is
 * started only when the view is unpaused and has a usable surface.
 */
package com.android.Game11Bits;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

class VideoView 
	extends SurfaceView 
	implements SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener
{
	private SurfaceHolder 	holder = getHolder();
	private MediaPlayer 	mediaPlayer;
	private String			filePath;
	/**
	 * surfaceOk is true from a landscape surfaceChanged until surfaceDestroyed; paused follows the
	 * activity's pause state.
	 */
	private Boolean			surfaceOk, paused;
	private VideoActivity	ownerActivity;
	private int 			mVideoWidth;
    private int 			mVideoHeight;
    private int				mSurfaceWidth;
    private int				mSurfaceHeight;
    /**
     * Set by onVideoSizeChanged; onPrepared fits the view only once it is true.
     */
    private boolean 		mIsVideoSizeKnown;
    
	public VideoView(Context context, VideoActivity videoActivity, String filePath) 
	{
		super(context);
		
		holder.addCallback(this);
        // Push-buffer type is what older Android versions require for a surface that MediaPlayer
        // draws into; newer versions set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        
        this.filePath = filePath;
        paused = surfaceOk = false;
        ownerActivity = videoActivity;
        mIsVideoSizeKnown = false;
	}
	
	private void performPause()
	{
		if (mediaPlayer != null)
		{
			// Exceptions, such as pausing in an invalid player state, are swallowed so a lifecycle
			// call is never interrupted.
			try { mediaPlayer.pause(); } catch (Exception e) { }
		}
	}

	private void performResume() 
	{
		if (mediaPlayer != null)
		{
	    	try { mediaPlayer.start(); } 
	    	catch (Exception e) {}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		Log.w("----------------------------------------VideoView", "onCompletion");
		
		// Completion from any player other than the current one is ignored.
		if (mediaPlayer == mp)
			ownerActivity.onVideoClick();
	}

	public void onPause()
	{
		Log.w("----------------------------------------VideoView", "onPause");
		
		// The guard stops repeated onPause calls from pausing twice and tells surfaceDestroyed
		// that playback is already paused.
		if (!paused)
		{
			paused = true;
			performPause();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		if (mIsVideoSizeKnown)
		{
			// Fit the video inside the surface, keeping its aspect ratio
			float proportion = (float) mVideoWidth / (float) mVideoHeight;
	        
	        float width, height;
	        // Compares aspect ratios: a 640x480 video (1.33) on a 1920x1080 surface (1.78) is
	        // limited by height, giving 1440x1080; a 1280x720 video on a 1024x768 surface is
	        // limited by width, giving 1024x576.
	        if (proportion < ((float)mSurfaceWidth / (float) mSurfaceHeight))
	        {
	        	height = mSurfaceHeight;
	        	width = height * proportion;
	        }
	        else
	        {
	        	width = mSurfaceWidth;
	        	height = width / proportion;
	        }
	        
	        // CENTER gravity places the fitted view in the middle of its parent, leaving the
	        // unused sides empty.
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.CENTER);
	        setLayoutParams(params);
	        
	        Log.w("----------------------------------------VideoView", "onPrepared");
		}
	}

	public void onResume() 
	{
		Log.w("----------------------------------------VideoView", "onResume");
		
		if (paused)
		{
			paused = false;
			// Without a surface there is no display, so surfaceChanged starts playback instead
			// once the surface is ready.
			if (surfaceOk) 
				performResume();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		ownerActivity.onVideoClick();
		// Every touch event, down, move and up alike, calls onVideoClick; returning true keeps the
		// rest of the gesture coming here.
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
	{	 
		Log.v("----------------------------------------VideoView", "onVideoSizeChanged called");
		Log.v("----------------------------------------VideoView", "Surface Width: " + width + " Surface Height: " + height);
        
		// Records the video's dimensions for the fit calculation in onPrepared.
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
	    mVideoHeight = height;
	}

	public void stop()
	{
		if (mediaPlayer != null)
		{
			// Releasing and nulling lets a later landscape surfaceChanged build a fresh player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Log.w("----------------------------------------VideoView", String.format("surfaceChanged: %dx%d", width, height));
		
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		
		// Portrait or square surfaces are ignored, so playback waits for a landscape layout.
		if (width > height)
		{
			if (mediaPlayer == null)
			{
                boolean canPlay = false;
                
			    Log.w("----------------------------------------VideoView", "Starting movie playback");
			    mediaPlayer = new MediaPlayer();
			    mediaPlayer.setDisplay(holder);
			    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			    mediaPlayer.setOnCompletionListener(this);
			    mediaPlayer.setOnVideoSizeChangedListener(this);
			    mediaPlayer.setOnPreparedListener(this);
			    
			    // Open the movie from the asset directory
			    try 
			    {
			    	// openFd gives a descriptor into the package with an offset and length, and
			    	// works only for an asset stored uncompressed.
			    	AssetFileDescriptor fd = ownerActivity.getAssets().openFd("Start.mp4");
			    	mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			    	fd.close();
			   
				    mediaPlayer.prepare();
				    canPlay = true;
			    } 
			    catch (Exception e)
			    {
			    	Log.w("VideoView", String.format("Cannot start movie from asset directory. Reason: %s. Trying another file...", e.getMessage()));
			    	canPlay = false;
			    }       

			    // Each fallback reuses the same player and runs only if every earlier source
			    // failed.
			    if (!canPlay)
			    {
			    	// Try the .jet variant of the asset
				    try 
				    {
				    	AssetFileDescriptor fd = ownerActivity.getAssets().openFd("Start.mp4.jet");
				    	mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				    	fd.close();
				   
					    mediaPlayer.prepare();
					    canPlay = true;
				    } 
				    catch (Exception e)
				    { 
				    	Log.w("VideoView", String.format("Cannot start movie from asset directory. Reason: %s.", e.getMessage()));
				    	canPlay = false;
				    }   
			    }
			    
                // Fall back to the movie stored inside the main OBB file
                if (!canPlay)
                {
                    // A negative index means the OBB has no Start.mp4 entry, so this source is
                    // skipped.
                    int index = GameLib.getOBBIndex("Start.mp4");
                    if (index >= 0)	 
                        {
                        try
                        {
                            String path = BaseActivity.getMainOBBPath();
                            Log.w("VideoView", String.format("Trying to play %s", path));
                            
                            File file = new File(path);
                            FileInputStream fileInputStream = new FileInputStream(file);
                            FileDescriptor fileDescriptor = fileInputStream.getFD();
                            
                            // The movie is a slice of the OBB file, located by the offset and size
                            // recorded for this entry.
                            mediaPlayer.setDataSource(fileDescriptor, GameLib.getOBBOffset(index), GameLib.getOBBSize(index));
                            fileInputStream.close();
                            mediaPlayer.prepare();
                            canPlay = true;
                        }
                        catch (Exception e) { canPlay = false; }
                    }
                }
			    
			    // When every source fails, the player is released and the activity is told to move
			    // on as if the movie had been touched.
			    if (!canPlay)
			    {
			    	Log.w("----------------------------------------VideoView", "Cannot start movie playback");
			    	if (mediaPlayer != null)
			    		mediaPlayer.release();
			    	ownerActivity.onVideoClick();
			    }
			}
			else
				mediaPlayer.setDisplay(holder);
			
			surfaceOk = true;
			// Playback starts here unless the activity is paused, in which case onResume starts it
			// later.
			if (!paused)
				performResume();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.w("----------------------------------------VideoView", "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.w("----------------------------------------VideoView", "surfaceDestroyed");
		
		// Pauses the player only if onPause has not already done so; clearing surfaceOk makes
		// onResume wait for the next surfaceChanged.
		if (!paused)
			performPause();
		surfaceOk = false;
	}
}

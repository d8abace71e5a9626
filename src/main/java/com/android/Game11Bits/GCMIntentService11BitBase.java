/*
 * Registers this app for push messages and reacts to them. The messaging base service calls the
 * overrides; onRegistered passes the new registration id to sendTokenToServer, which reports it
 * together with a salted MD5 check code. onMessage reads the message extras and picks a display
 * mode (an in-game alert, a status bar notification, or both) and a tap action (launch the game,
 * open a market link or open a web link). The game sets up the public static fields before
 * messages arrive. The alert fields are the state it reads back afterwards.
 */
package com.android.Game11Bits;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GCMIntentService11BitBase extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService11BitBase";
	/**
	 * Sent as the gtag query parameter. If it is never set, it is appended as the text "null".
	 */
	public static String gameTag = null;
    public static String gameVersion = null;
	/**
	 * Returned by getSenderIds. The default one-element array keeps that method from throwing
	 * unless a caller assigns null.
	 */
	public static String[] gameIDs = new String[] {""};
	public static int notificationGameIcon = 0;
	public static String notificationTitle = "";
	/**
	 * Used both as the activity launched for the "run" action and as the parent stack for every
	 * notification, so it must be set before any notification is shown.
	 */
	public static Class notificationResultActivityClass = null;
	public static int notificationId = -1;
	
	/**
	 * Filled by onMessage when a message asks for an alert. alertUrl stays "" when the action is
	 * to run the app.
	 */
	public static String alertText = "";
	public static boolean alertPending = false;
	public static String alertUrl = "";
	
	/**
	 * Runs the report on a new thread so the caller never waits on the network. The synchronized
	 * modifier only covers starting the thread.
	 */
	public static synchronized void asyncSendTokenToServer(final String registrationId)
	{
		new Thread(new Runnable() { public void run() {
			sendTokenToServer(new String(registrationId));
		}}).start();
	}
	
	public static void sendTokenToServer(String registrationId) {
		Log.w(TAG, "sendTokenToServer started");
		
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return;
		}
		
		// token2 is the MD5 of the upper-cased token plus a shared salt
		String key = registrationId.toUpperCase() + "YOUR_TOKEN_SALT";
		char[] keys = new char[key.length()];
		key.getChars(0, key.length(), keys, 0);
		byte[] unhashedBytes = new byte[key.length()];
		for (int i = 0; i < key.length(); ++i) {
			unhashedBytes[i] = (byte)keys[i];
		}
	    
		byte[] hashedBytes = md5.digest(unhashedBytes);
		// Each of the 16 digest bytes becomes two uppercase hex digits, giving 32 characters. A
		// negative byte such as -1 formats as "FF".
		String code = String.format("%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X",
			hashedBytes[0], hashedBytes[1], hashedBytes[2], hashedBytes[3],
			hashedBytes[4], hashedBytes[5], hashedBytes[6], hashedBytes[7],
			hashedBytes[8], hashedBytes[9], hashedBytes[10], hashedBytes[11],
			hashedBytes[12], hashedBytes[13], hashedBytes[14], hashedBytes[15]);
		
		String urlString = "http://push.example:8080/xray/DeviceHandlerServlet?token1=" + registrationId + "&token2=" + code + "&x=3&gtag=" + gameTag + "&gver=" + gameVersion;
		Log.w(TAG, "[][][] " + urlString);
		
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "Error 1: " + e.getMessage());
			Log.w(TAG, "Error 1 stack: " + Log.getStackTraceString(e));
		}
		
		if (url != null) {
			try {
				// The request itself is the report. The response body is never read, and the
				// stream is closed at once.
				url.openConnection().getInputStream().close();
			} catch (Exception e) {
				Log.w(TAG, "Error 2: " + e.getMessage());
				Log.w(TAG, "Error 2 stack: " + Log.getStackTraceString(e));
			}
		}
		
		Log.w(TAG, "sendTokenToServer ended");
	}
	
	@Override
	protected String[] getSenderIds(Context context) {
		// The base service asks for these ids when registering.
		if (gameIDs == null)
			throw new IllegalStateException("sender id not set on constructor");
		
		return gameIDs;
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onError " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage");
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// The previous alert is cleared for every message that has extras, even one that ends
			// up showing nothing.
			alertPending = false;
			alertText = "";
			alertUrl = "";
			
			// notification text
			String text = extras.getString("text");
			Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage - text=\"" + text + "\"");
			
			// A message with missing or empty text is dropped after that reset.
			if (text != null && !text.equals("")) {
				// notification display mode - check first only if there is an alert notification display mode type specified
				boolean displayAlert = false;
				String alert = extras.getString("alert");
				if (alert != null && alert.equals("1"))
					displayAlert = true;
				
				if (displayAlert)
					Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage - alert=\"" + alert + "\"");
				
				// notification display mode - check now statue bar message flag specified
				boolean displayBar = false;
				String bar = extras.getString("bar");
				if (bar != null && bar.equals("1"))
					displayBar = true;
				
				if (displayBar)
					Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage - bar=\"" + bar + "\"");
				
				// notification display modes should be checked now
				if (!displayAlert && !displayBar) {
					Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage - no display mode defined - choosing default: 'status bar icon'");
					displayBar = true;
				}
				
				boolean runApp = false;
				boolean runMarketURL = false;
				boolean runBrowserURL = false;
				String marketURL = null;
				String browserURL = null;
				
				// notification action - first check, if 'runApp' was specified
				String run = extras.getString("run");
				// Action precedence is run, then market, then url, then run as the default. Only
				// the first one present is used.
				if (run != null && run.equals("1"))
					runApp = true;
				
				if (runApp) {
					Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage - run=\"" + run + "\"");
				} else {
					// 'runApp' action not found, so look for market or browser actions
					marketURL = extras.getString("market");
					
					if (marketURL != null) {
						Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage - market=\"" + marketURL + "\"");
						runMarketURL = true;
						if (!marketURL.startsWith("market://"))
							marketURL = "market://" + marketURL;
					} else {
						// market action not found; look for browser url
						browserURL = extras.getString("url");
						
						if (browserURL != null) {
							Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage - browser=\"" + browserURL + "\"");
							runBrowserURL = true;
							if (!browserURL.startsWith("http://") && !browserURL.startsWith("https://"))
								browserURL = "http://" + browserURL;
						} else {
							// no run, market nor url action found; choose default action - 'runApp'
							Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onMessage - no action found - choosing default 'runApp' action");
							runApp = true;
						}
					}
				}
				
				if (displayAlert) {
					alertPending = true;
					alertText = text;
					if (runMarketURL)
						alertUrl = marketURL;
					else if (runBrowserURL)
						alertUrl = browserURL;
				}
				
				if (displayBar) {
					NotificationCompat.Builder mBuilder =
					        new NotificationCompat.Builder(this).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(notificationGameIcon).setContentTitle(notificationTitle).setContentText(text);
					
					Intent resultIntent;
					if (runApp) {
						resultIntent = new Intent(this, notificationResultActivityClass);
						
					} else if (runMarketURL) {
						resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketURL));
						// A new-task flag is added because these view intents open outside the
						// game's own activities.
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserURL));
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
	
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
					// The parent stack of the result activity is added whatever the action is, so
					// Back from the launched screen follows that activity's declared parents.
					stackBuilder.addParentStack(notificationResultActivityClass);
					stackBuilder.addNextIntent(resultIntent);
	
					PendingIntent resultPendingIntent =
					        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
	
					NotificationManager mNotificationManager =
					    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// notificationId allows updating the notification later on.
					Notification notification = mBuilder.build();
					// Auto-cancel removes the notification once it is tapped.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// Using the same fixed id each time means a new message replaces the previous
					// notification instead of adding another one.
					mNotificationManager.notify(notificationId, notification);
				}
			}
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onRecoverableError " + errorId);
		// Returning true lets the base service try the operation again.
		return true;
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onRegistered " + registrationId);
		// This runs on the service's background thread, so the blocking version is called
		// directly.
		sendTokenToServer(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>> onUnregistered " + registrationId);
	}
}

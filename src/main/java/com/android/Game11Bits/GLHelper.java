/*
 * Static bridge that the game engine calls into for platform services. It forwards GL setup to
 * GLMainView, reads asset offsets and string resources, and sends analytics events.
 * Multi-parameter analytics events are built through a shared pending name and JSON object:
 * Prepare, then Add calls, then Submit. In-app purchase calls are forwarded to a registered
 * PurchaseDelegate, returning false or null when none is set. setGameActivity, SetResources and
 * setMainView must be called before the methods that use those fields. The HTC helpers and openUrl
 * depend on the activity.
 */
package com.android.Game11Bits;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.apsalar.sdk.Apsalar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GLHelper {
	
	private static GameActivity gameActivity = null;
	private static Resources resources;
	private static GLMainView gameView = null;
	private static String eventName = null;
	private static JSONObject eventInfo = null;
	private static PurchaseDelegate inAppDelegate = null;
	
	// GL context
	public static void InitGLContext() {
		GLMainView.initGL();
	}
	
	// Surface management
	public static void InitGLSurface() {
		Log.w("GLHelper", "InitGLSurface");
		GLMainView.createGLSurface();
	}
	
	public static void DestroyGLSurface() {
		Log.w("GLHelper", "DestroyGLSurface");
		GLMainView.destroyGLSurface();
	}
	
	public static void SwapBuffers() {
		GLMainView.swapBuffers();
	}
	
	public static void SetResources(Resources res) {
		resources = res;
	}
	
	/**
	 * Gives the byte position of an asset inside the package file, for reading it directly. openFd
	 * throws for compressed assets, and any IOException here yields 0.
	 */
	public static int GetResourceOffset(String ResourceName) {
		// returned integer represents byte offset
		AssetFileDescriptor afd;
		int result = 0;
		try
		{
			afd = resources.getAssets().openFd(ResourceName);
			result = (int)afd.getStartOffset();
			
			afd.close();
		}
		catch (IOException e)
		{
			result = 0;
		}

		return result;
	}
	
	// Submit analytics event
	public static void AnalyticsEvent(String event)
	{
		Log.w("GLHelper", String.format("AnalyticsEvent: %s", event));
		Apsalar.event(event);
	}
	
	// Submit analytics event with string parameter
	public static void AnalyticsEvent(String eventName, String param1)
	{
		Log.w("GLHelper", String.format("AnalyticsEvent: %s with param %s", eventName, param1));
		Apsalar.event(eventName, param1);
	}
	// Establish analytics event with more than one parameter
	public static boolean PrepareAnalyticsEvent(String name)
	{
		// Only one event can be pending at a time. A second Prepare before Submit returns false
		// and leaves the first event untouched.
		if ((eventInfo == null) && (eventName == null))
		{
			Log.w("GLHelper", String.format("Report %s created", name));
			eventName = name;
			eventInfo = new JSONObject();
			return true;
		}
		else
		{
			Log.w("GLHelper", String.format("Report %s failed", name));
			return false;
		}
	}
	
	/**
	 * Parameters added before a successful Prepare, or after Submit, are only logged and dropped.
	 */
	public static void AddIntParamToAnalyticsEvent(String name, int value)
	{
		if (eventInfo != null)
		{
			try {
				Log.w("GLHelper", String.format("Report param: %s=%d", name, value));
				eventInfo.put(name, value);
			} catch (JSONException e) {
				Log.w("GLHelper", String.format("Report param: %s=%d - EXCEPTION!", name, value));
			}
		}
		else
			Log.w("GLHelper", String.format("Report param: %s - eventInfo is null!", name));
	}
	
	public static void AddFloatParamToAnalyticsEvent(String name, float value)
	{
		if (eventInfo != null)
		{
			try {
				Log.w("GLHelper", String.format("Report param: %s=%f", name, value));
				// The float is widened to double. JSONObject rejects NaN and infinite values with
				// a JSONException, which is only logged.
				eventInfo.put(name, value);
			} catch (JSONException e) {
				Log.w("GLHelper", String.format("Report param: %s=%f - EXCEPTION!", name, value));
			}
		}
		else
			Log.w("GLHelper", String.format("Report param: %s - eventInfo is null!", name));
	}
	
	public static void AddStrParamToAnalyticsEvent(String name, String value)
	{
		if (eventInfo != null)
		{
			try {
				Log.w("GLHelper", String.format("Report param: %s=%s", name, value));
				eventInfo.put(name, value);
			} catch (JSONException e) {
				Log.w("GLHelper", String.format("Report param: %s=%s - EXCEPTION!", name, value));
			}
		}
		else
			Log.w("GLHelper", String.format("Report param: %s - eventInfo is null!", name));
	}
	
	public static void SubmitAnalyticsEvent()
	{
		if ((eventInfo != null) && (eventName != null)) {
			Apsalar.eventJSON(eventName, eventInfo);
			Log.w("GLHelper", "Report submited!");
		}
		else
			Log.w("GLHelper", "Report not submited - eventInfo or eventName is null!");

		// The pending state is cleared on every Submit, even a failed one, so the next Prepare can
		// succeed.
		eventName = null;
		eventInfo = null;
	}
	
	public static void EnableDeviceMotionInput(boolean Enable)
	{
		if (gameView != null)
		{
			gameView.EnableDeviceMotionInput(Enable);
		}
	}
	
	public static void setInAppDelegate(PurchaseDelegate delegate)
	{
		if(delegate == null){
			Log.w("GLHelper", "purchase delegate set to null");
		} else {
			Log.w("GLHelper", "purchase delegate set to not null");
		}
		
		inAppDelegate = delegate;
	}

	public static void setMainView(GLMainView mainView)
	{
		gameView = mainView;
	}

	/**
	 * With no delegate this reports false rather than failing.
	 */
	public static boolean areInAppPurchasesAvailable(){
		boolean purchaseAvailable = false;
		if(inAppDelegate != null){
			Log.w("GLHelper", "checking purchases availibility...");
			purchaseAvailable = inAppDelegate.areInAppPurchasesAvailable();
			if(purchaseAvailable){
				Log.w("GLHelper", "delegate is present; purchases available!");
			} else {
				Log.w("GLHelper", "delegate is present; purchases unavailable!");
			}
		} else {
			Log.w("GLHelper", "delegate is null; purchases unavailable!");
		}
		return purchaseAvailable;		
	}
	
	/**
	 * With no delegate this does nothing and logs nothing.
	 */
	public static void restoreTransactions(){
		if(inAppDelegate != null){
			inAppDelegate.restoreTransactions();
		}
	}
	
	public static void downloadProductInfo(String[] productIDs){
		if(inAppDelegate != null){
			Log.w("GLHelper", "downloading product info...");
			inAppDelegate.downloadProductInfo(productIDs);
		} else {
			Log.w("GLHelper", "trying to download product info with null PurchaseDelegate! Ignoring...");
		}
	}
	
	public static boolean isProductInfoReady(){
		boolean ready = false;
		
		if(inAppDelegate != null){
			ready = inAppDelegate.isProductInfoReady();
		} else {
			Log.w("GLHelper", "trying to check product info with null PurchaseDelegate! Ignoring...");
		}
		
		return ready;
	}
	
	/**
	 * Returns null when no delegate is registered, so callers must handle a missing price.
	 */
	public static String getProductPrice(String productID){
		String price = null;
		
		if(inAppDelegate != null){
			Log.w("GLHelper", "getting product price...");
			price = inAppDelegate.getProductPrice(productID);
		} else {
			Log.w("GLHelper", "trying to get product price with null PurchaseDelegate! Ignoring...");
		}
		return price;
	}
	
	public static String getDefaultCurrency(){
		String defaultCurrency = null;
		
		if(inAppDelegate != null){
			Log.w("GLHelper", "getting default currency...");
			defaultCurrency = inAppDelegate.getDefaultCurrency();
		} else {
			Log.w("GLHelper", "trying to get default currency with null PurchaseDelegate! Ignoring...");
		}
		
		return defaultCurrency;
	}
	
	/**
	 * Returns whether the delegate accepted the request, and false when there is no delegate.
	 */
	public static boolean requestPurchase(String productID){
		boolean requestSent = false;
		if(inAppDelegate != null){
			Log.w("GLHelper", "requesting purchase...");
			requestSent = inAppDelegate.requestPurchase(productID);
			if(requestSent){
				Log.w("GLHelper", "purchase request success");
			} else {
				Log.w("GLHelper", "purchase request failed!");
			}
		} else {
			Log.w("GLHelper", "trying to send purchase request with null PurchaseDelegate! Ignoring...");	
		}
		return requestSent;
	}
	
	public static void confirmPurchase(String productID){
		if(inAppDelegate != null){
			inAppDelegate.confirmPurchase(productID);
		}
	}
	
	public static void setGameActivity(GameActivity activity){
		gameActivity = activity;
	}
	
	/**
	 * Looks up the generated string resource class by reflection as the package name plus
	 * ".R$string". It reads the named static field, which holds the resource id. Any failure, such
	 * as a missing class or field, is logged and returns null.
	 */
	public static Object getResource(Context context, String name){
		String className = context.getPackageName()+".R$string";
		Object value;
		
		try {
			Log.w("GLHelper", "getResource: get class \"" + className + "\"");
			Class<?> srcClass = Class.forName(className);
			Log.w("GLHelper", "getResource: get field \"" + name + "\"");
			Field srcField = srcClass.getDeclaredField(name);
			Log.w("GLHelper", "getResource: get value object");
			value = srcField.get(null);
			
			Log.w("GLHelper", "getResource: value object retrieved: " + (value == null ? "<<NULL>>" : value.toString()));
		}
		catch (Exception e) {
			Log.w("GLHelper", "getResource EXCEPTION: className=" + className + ", name=" + name);
			Log.w("GLHelper", Log.getStackTraceString(e));
			value = null;
		}
		
		return value;
	}
	
	public static String getStringResource(Context context, String name){
		String rString = null;
		try{
			Object resourceObject = getResource(context, name);
			if(resourceObject != null){
				Log.w("GLHelper", "getStringResource: cast to integer");
				// A non-Integer field value throws here and is caught below, giving null.
				Integer rValueInteger = (Integer)resourceObject;
				Log.w("GLHelper", "getStringResource: integer object: " + rValueInteger.toString());
				int rValue = rValueInteger;
				Log.w("GLHelper", "getStringResource: integer value: " + rValue);
				// Turns the resource id into its localized string value.
				rString = context.getString(rValue);
				Log.w("GLHelper", "getStringResource: string value: " + rString);
			}
		}catch(Exception e){
			Log.w("GLHelper", "getStringResource: ERROR! Returning null...");
		}
		return rString;
	}
	
	/**
	 * Reads a string resource and parses it as a number. For example, "42" gives 42, while "abc"
	 * or a missing resource gives 0.
	 */
	public static int getIntResource(Context context, String name){
		int rValue = 0;
		String valueString = getStringResource(context, name);
		if(valueString != null){
			try{
				rValue = Integer.parseInt(valueString);
			}catch(Exception e){
				Log.w("GLHelper", "getIntResource: error while parsing \"" + valueString + "\". Returning 0...");
			}
		} else {
			Log.w("GLHelper", "getIntResource: error - parsing null. Returning 0...");
		}
		return rValue;
	}
	
	public static void openUrl(String url){
		// Does nothing until setGameActivity has been called.
		if(gameActivity != null){
			Uri uri = Uri.parse(url);
			gameActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	public static boolean RunsOnKindle()
	{
		// True only when the manufacturer is "Amazon" and the model is one of the five listed
		// names.
		if (android.os.Build.MANUFACTURER.equals("Amazon"))
			if ((android.os.Build.MODEL.equals("Kindle Fire")) ||
				(android.os.Build.MODEL.equals("KFOT")) ||
				(android.os.Build.MODEL.equals("KFTT")) ||
				(android.os.Build.MODEL.equals("KFJWI")) ||
				(android.os.Build.MODEL.equals("KFJWA")))
				return true;
			
		return false;
	}

	public static boolean IsHtcSoundEnhancerAvailable()
	{
		// Requires setGameActivity to have been called, because gameActivity is used without a
		// null check. The result is true when some activity handles the HTC settings action.
		boolean ret = true;
		Intent intent = new Intent("com.htc.HtcSoundEnhancerSetting.ShowSettingPage");
		List<ResolveInfo> list = gameActivity.getPackageManager().queryIntentActivities(intent, 0);
		if (!list.isEmpty()) {
			Log.w("GLHelper", "IsHtcSoundEnhancerAvailable: TRUE");
		}
		else {
			Log.w("GLHelper", "IsHtcSoundEnhancerAvailable: FALSE");
		}
		
		// without the settings page, fall back to a manufacturer and OS version check
		if (list.isEmpty())
		{
			boolean isHtc = "HTC".equals(android.os.Build.MANUFACTURER);
			// ICE_CREAM_SANDWICH_MR1 is API level 15, so this needs API 16 or later.
			boolean isVersionHigherThanIceCreamSandwichMR1 = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
			Log.w("GLHelper", "IsHtcSoundEnhancerAvailable: " + android.os.Build.MANUFACTURER + "  " + android.os.Build.VERSION.SDK_INT);
			ret = isHtc && isVersionHigherThanIceCreamSandwichMR1;
		}
		
		return ret;
	}
	
	public static void StartHtcSoundEnhancer()
	{
		// Follows the same decision as IsHtcSoundEnhancerAvailable. It opens the HTC page when
		// that page resolves, and otherwise opens the general system settings on qualifying HTC
		// devices.
		Intent intent = new Intent("com.htc.HtcSoundEnhancerSetting.ShowSettingPage");
		List<ResolveInfo> list = gameActivity.getPackageManager().queryIntentActivities(intent, 0);
		if (!list.isEmpty())
			gameActivity.startActivity(intent);
		else
		{
			boolean isHtc = "HTC".equals(android.os.Build.MANUFACTURER);
			boolean isVersionHigherThanIceCreamSandwichMR1 = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
			if (isHtc && isVersionHigherThanIceCreamSandwichMR1)
			{
				Intent genericAudioSetting = new Intent(Settings.ACTION_SETTINGS);
				gameActivity.startActivity(genericAudioSetting);
			}
		}
	}
}

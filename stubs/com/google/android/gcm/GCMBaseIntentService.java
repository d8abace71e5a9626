/*
 * Stand-in for the GCM client library: the app's push service. It stores the registration id that
 * GCM hands back and passes each intent to the matching callback. When GCM is not available it
 * asks the service whether to retry and, if so, registers again at once with its sender ids.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract String[] getSenderIds(Context context);
	protected abstract void onMessage(Context context, Intent intent);
	protected abstract void onError(Context context, String errorId);
	protected abstract boolean onRecoverableError(Context context, String errorId);
	protected abstract void onRegistered(Context context, String registrationId);
	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else {
				String error = intent.getStringExtra("error");
				if (!"SERVICE_NOT_AVAILABLE".equals(error)) {
					onError(context, error);
				} else if (onRecoverableError(context, error)) {
					GCMRegistrar.register(context, getSenderIds(context));
				}
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}
}

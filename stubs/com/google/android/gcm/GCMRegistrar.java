/*
 * Stand-in for the GCM client library and Google's GCM service (neither can be had here):
 * registration ids are made on this device and messages arrive as local broadcasts.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/**
	 * Throws when the manifest declares no receiver for this package's GCM messages.
	 */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(INTENT_RECEIVE).setPackage(context.getPackageName())
				.addCategory(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + INTENT_RECEIVE);
		}
	}

	/**
	 * Stands in for the GCM service: a new registration id goes to the app's GCMIntentService.
	 */
	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		preferences(context).edit().putString(EXTRA_REGISTRATION_ID, registrationId).commit();
		context.startService(serviceIntent(context, new Intent(INTENT_REGISTRATION)
				.putExtra(EXTRA_REGISTRATION_ID, registrationId)));
	}

	/**
	 * The id of the last registration, "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(EXTRA_REGISTRATION_ID, "");
	}

	static Intent serviceIntent(Context context, Intent intent) {
		return intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}

/*
 * Stand-in for the GCM client library and Google's GCM service (neither can be had here):
 * registration ids are made on this device and messages arrive as local broadcasts.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest: hands each GCM message to the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(GCMRegistrar.serviceIntent(context, new Intent(intent)));
	}
}

/*
 * Handles the GCM callbacks for registering this device and receiving push messages. onRegistered
 * keeps the new token in AppStaticData.DEVICE_TOKEN and in preferences, then posts it with the
 * device id and model to a push server on a background thread. onMessage copies three string
 * extras into instance fields, turning any missing or failing extra into an empty string.
 * generateNotification then reads those fields to build one notification whose tap target depends
 * on the extra message, so onMessage must fill the fields before it calls generateNotification.
 */
package com.welribex.edivid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, final String regId) {
		AppStaticData.DEVICE_TOKEN = regId;
		Utility.savePreferenceValue(GCMIntentService.this, "gcm_token_sp",
				regId);
		Log.e("MY_APP_DEVICE_TOKEN", "Device registered");

		try {
			// The POST runs on its own thread and reads DEVICE_TOKEN, set just above, when it
			// runs. The surrounding catch only covers creating and starting the thread, not the
			// request, which runs after start returns.
			Thread threadAddDeviceToken = new Thread() {
				@Override
				public void run() {
					List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
					String model = Build.MODEL;
					nvpList.add(new BasicNameValuePair("device_token",
							AppStaticData.DEVICE_TOKEN));
					nvpList.add(new BasicNameValuePair("platform", "android"));
					nvpList.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
					nvpList.add(new BasicNameValuePair("device_id",
							AppStaticData.DEVICE_ID));
					nvpList.add(new BasicNameValuePair("model", model));

					Utility.makePostRequest(
							"https://push-server.example/cpanel/index.php?/api/setAlerts",
							nvpList);
				}
			};
			threadAddDeviceToken.start();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Resetting all three fields first stops a value from an earlier message from carrying
		// into this one.
		message = "";
		extra_message = "";
		notification_title = "";
		try {
			message = intent.getStringExtra("message");
		} catch (Exception e) {
			message = "";
		}
		// getStringExtra returns null for an absent key, and generateNotification calls equals,
		// startsWith and contains on these fields, so null is mapped to an empty string.
		if (message == null)
			message = "";

		try {
			extra_message = intent.getStringExtra("extramessage");
		} catch (Exception e) {
			extra_message = "";
		}
		if (extra_message == null)
			extra_message = "";

		try {
			notification_title = intent.getStringExtra("notification_title");
		} catch (Exception e) {
			notification_title = "";
		}
		if (notification_title == null)
			notification_title = "";

		try {
			generateNotification(getApplicationContext(), message);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	String message = "";
	String extra_message = "";
	String notification_title = "";

	private void generateNotification(Context context, String message) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		// An empty or missing title falls back to the app name.
		if (notification_title.equals("")) {
			notification_title = context.getString(R.string.app_name);
		}

		Intent notificationIntent;
		if (extra_message.startsWith("com.")) {
			notificationIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + extra_message));
		} else if (extra_message.contains("www.")) {
			if (extra_message.contains("http")) {
				notificationIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(extra_message));
			} else {
				notificationIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://" + extra_message));
			}
		} else {
			notificationIntent = new Intent(context.getApplicationContext(),
					MainActivity.class);
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, notification_title, message,
				intent);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another one.
		notificationManager.notify(0, notification);
	}
}

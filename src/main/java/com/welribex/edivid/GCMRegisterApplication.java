/*
 * Runs once per process start. It first resolves a device identifier into AppStaticData.DEVICE_ID,
 * then decides whether a GCM registration is needed. The stored app version and stored token
 * choose between four cases: first run, a version change that also clears the token, no stored
 * token, or a token already stored. When registration is requested, the token arrives later
 * through GCMIntentService.onRegistered, which sets DEVICE_TOKEN and the preference.
 */
package com.welribex.edivid;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;

public class GCMRegisterApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		// Reading the device id, falling back to ANDROID_ID
		try {
			TelephonyManager tManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			AppStaticData.DEVICE_ID = tManager.getDeviceId();

			// getDeviceId can return null, and then ANDROID_ID is used instead. If getDeviceId
			// throws, the fallback is skipped and only a log line is written.
			if (AppStaticData.DEVICE_ID == null) {
				AppStaticData.DEVICE_ID = Settings.Secure.getString(
						getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			Log.e("GCMRegisterApplication", e.toString());
		}

		// Registering with GCM when the app version changed or no token is stored
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pInfo.versionName;
			String app_version = Utility.loadPreferenceValue(
					GCMRegisterApplication.this, "app_version_sp");
			String device_token = Utility.loadPreferenceValue(
					GCMRegisterApplication.this, "gcm_token_sp");
			// On a first run the version is saved before registering, so later starts reach the
			// branches below.
			if (app_version.equals("")) {
				Utility.savePreferenceValue(GCMRegisterApplication.this,
						"app_version_sp", version);
				GCMRegistrar.checkDevice(GCMRegisterApplication.this);
				GCMRegistrar.register(GCMRegisterApplication.this,
						"YOUR_GCM_SENDER_ID");
			} else if (!app_version.equals(version)) {
				Utility.savePreferenceValue(GCMRegisterApplication.this,
						"app_version_sp", version);
				Utility.savePreferenceValue(GCMRegisterApplication.this,
						"gcm_token_sp", "");
				GCMRegistrar.checkDevice(GCMRegisterApplication.this);
				GCMRegistrar.register(GCMRegisterApplication.this,
						"YOUR_GCM_SENDER_ID");
			} else if (device_token.equals("")) {
				String regId = GCMRegistrar
						.getRegistrationId(GCMRegisterApplication.this);
				Log.e("REG_ID", regId.equals("") ? "empty" : "present");
				if (regId.equals("")) {
					GCMRegistrar.checkDevice(GCMRegisterApplication.this);
					GCMRegistrar.checkManifest(GCMRegisterApplication.this);
					GCMRegistrar.register(GCMRegisterApplication.this,
							"YOUR_GCM_SENDER_ID");
				} else {
					Utility.savePreferenceValue(GCMRegisterApplication.this,
							"gcm_token_sp", regId);
					AppStaticData.DEVICE_TOKEN = regId;
				}
			} else {
				// In the registering branches DEVICE_TOKEN is set later by onRegistered.
				AppStaticData.DEVICE_TOKEN = Utility.loadPreferenceValue(
						GCMRegisterApplication.this, "gcm_token_sp");
			}
			// Only whether a token exists is logged, never its value.
			Log.i("DEVICE_TOKEN", AppStaticData.DEVICE_TOKEN == null ? "missing"
					: "present");
		} catch (Exception e) {
			Log.e("GCMRegisterApplication", e.toString());
		}
	}
}

/*
 * Checks the app's push setup and push messages through the GCM registrar library under
 * Robolectric. The application's onCreate stores a device id and a registration token in
 * preferences and in AppStaticData. When no token can be found, or the stored app version differs,
 * it starts a registration service intent, which runService plays through GCMIntentService.
 * Incoming messages, sent as broadcasts, become notifications whose content intent opens the
 * store, a web page or the home screen. A loopback HTTP server checks how Utility.makePostRequest
 * encodes a form.
 */
package com.welribex.edivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Robolectric gives each test a fresh application whose onCreate has already run once.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Hands the service the intent that the app or its receiver started it with, if any.
	 */
	private Intent runService() {
		// Each call takes the oldest service intent not yet taken, and returns null when none is
		// waiting, so the tests use it both to run registration and to prove that none was
		// started.
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent != null) {
			// The intent is handled right away on this thread, so tokens and notifications can be
			// read as soon as this returns.
			Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		}
		return intent;
	}

	private Notification receive(String message, String extraMessage, String title) {
		// The broadcast imitates an incoming GCM message: the RECEIVE action, the app's package as
		// category, and the three extras the app reads.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message).putExtra("extramessage", extraMessage).putExtra("notification_title", title));
		// Idling lets the receiver run and start the service before runService looks for it.
		Jobs.idle();
		runService();
		// Every message is expected under notification id 0, so each call reads the one just
		// posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private static Intent target(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void firstStartRegistersAndKeepsTheToken() {
		// The application has started once, with no stored version.
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", runService().getAction());
		// The token exists only after runService has carried out the registration started by the
		// first onCreate.
		String token = GCMRegistrar.getRegistrationId(app);
		assertFalse(token.isEmpty());
		assertEquals(token, AppStaticData.DEVICE_TOKEN);
		assertEquals(token, Utility.loadPreferenceValue(app, "gcm_token_sp"));
		assertEquals("1.0", Utility.loadPreferenceValue(app, "app_version_sp"));
	}

	@Test
	public void deviceIdIsThePhonesElseAndroidId() {
		// With no phone device id set, the Android id is used.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		app.onCreate();
		assertEquals("android-id", AppStaticData.DEVICE_ID);
		// Once telephony reports a device id, it takes precedence over the Android id on the next
		// onCreate.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei");
		app.onCreate();
		assertEquals("imei", AppStaticData.DEVICE_ID);
	}

	@Test
	public void laterStartsLoadReuseOrRenewTheToken() {
		// This consumes the registration started by the application's first start, so the later
		// checks see only new intents.
		runService();
		String token = GCMRegistrar.getRegistrationId(app);

		// Clearing the static token shows that onCreate loads it again from preferences.
		AppStaticData.DEVICE_TOKEN = null;
		app.onCreate();
		assertEquals(token, AppStaticData.DEVICE_TOKEN);
		assertNull(runService());

		// An empty saved token while the registrar still holds an id makes the app copy that id
		// back, without registering.
		Utility.savePreferenceValue(app, "gcm_token_sp", "");
		app.onCreate();
		assertEquals(token, Utility.loadPreferenceValue(app, "gcm_token_sp"));
		assertNull(runService());

		// With no id kept by GCMRegistrar either, the app checks its manifest and registers.
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().clear().commit();
		// With both stores empty, the app registers and receives a token different from the
		// earlier one.
		Utility.savePreferenceValue(app, "gcm_token_sp", "");
		app.onCreate();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", runService().getAction());
		assertFalse(token.equals(Utility.loadPreferenceValue(app, "gcm_token_sp")));

		// A new version clears the token and registers again.
		String previous = Utility.loadPreferenceValue(app, "gcm_token_sp");
		// A stored version different from the current 1.0 counts as an upgrade.
		Utility.savePreferenceValue(app, "app_version_sp", "0.9");
		app.onCreate();
		// The old token is cleared at once, before the new registration runs.
		assertEquals("", Utility.loadPreferenceValue(app, "gcm_token_sp"));
		runService();
		assertFalse(previous.equals(AppStaticData.DEVICE_TOKEN));
		assertEquals(AppStaticData.DEVICE_TOKEN, Utility.loadPreferenceValue(app, "gcm_token_sp"));
		assertEquals("1.0", Utility.loadPreferenceValue(app, "app_version_sp"));
	}

	@Test
	public void messagesOpenTheStoreTheWebOrTheApp() {
		runService();
		// A package name in extramessage becomes a store link to that package.
		Notification store = receive("New app", "com.welribex.other", "News");
		assertEquals("News", store.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New app", store.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("market://details?id=com.welribex.other", target(store).getDataString());

		// A bare host gets an http scheme added, while a value that already has a scheme is kept
		// as it is.
		assertEquals("http://www.example.com", target(receive("Read", "www.example.com", "")).getDataString());
		assertEquals("https://www.example.com/a", target(receive("Read", "https://www.example.com/a", "")).getDataString());

		// With no title and no extra message, the app's name is the title and the notification
		// opens the home screen.
		Notification home = receive("Hello", null, null);
		assertEquals(app.getString(R.string.app_name), home.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(), target(home).getComponent().getClassName());
	}

	@Test
	public void postRequestSendsTheFormFields() throws Exception {
		final StringBuilder received = new StringBuilder();
		// Port 0 lets the system choose a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				received.append(exchange.getRequestMethod()).append(' ')
						.append(new String(exchange.getRequestBody().readAllBytes()));
				// The length 2 matches the two bytes of "ok".
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("ok".getBytes());
				exchange.close();
			}
		});
		server.start();
		try {
			// A space and an ampersand in the value check the form encoding: the space becomes +
			// and the ampersand becomes %26.
			List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("device_token", "a b&c"),
					new BasicNameValuePair("platform", "android"));
			String answer = Utility.makePostRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/setAlerts", params);
			assertEquals("ok", answer);
			assertEquals("POST device_token=a+b%26c&platform=android", received.toString());
			// A server that can't be reached gives "" rather than an exception.
			assertEquals("", Utility.makePostRequest("http://127.0.0.1:1/", params));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}

package com.welribex.edivid.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welribex.edivid.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

/**
 * Helpers shared by the screens: screen transitions, the message dialog, output names,
 * analytics, preferences and the push server's POST.
 */
public class Utility {

	/**
	 * The editing screens implement this and call it from onActivityResult with the picked path.
	 */
	public interface OnFileExplorerClickListener {
		void onFileExplorerClicked(String path);
	}

	/**
	 * Called right after startActivity: the new screen slides in from the right.
	 */
	public static void callAnimRToL(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Called right after a back press: the screen below slides in from the left.
	 */
	public static void callAnimLToR(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public static void showDialog1(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * The name plus a time stamp, so that each output is a new file: ffmpeg would ask before
	 * overwriting one and get no answer.
	 */
	public static String getOutputFileName(String name) {
		return name + "_" + System.currentTimeMillis();
	}

	public static Tracker initialiseTracker(Context context, String screenName) {
		Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(
				"YOUR_ANALYTICS_TRACKING_ID");
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		return tracker;
	}

	public static void sendClickEvent(Tracker tracker, String category,
			String action, String label) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).build());
	}

	public static void savePreferenceValue(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * "" for a key that was never saved.
	 */
	public static String loadPreferenceValue(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("EdiVid", Context.MODE_PRIVATE);
	}

	/**
	 * A form POST that returns the answer's body. It runs in a bare thread, so a failure is
	 * logged and "" returned. Apache's form entity goes over HttpURLConnection: the platform's own
	 * org.apache.http.conn classes clash with HttpClient's connection code.
	 */
	public static String makePostRequest(String url, List<NameValuePair> params) {
		try {
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(params, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", form.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			form.writeTo(out);
			out.close();
			String body = EntityUtils.toString(new InputStreamEntity(connection.getInputStream()), "UTF-8");
			connection.disconnect();
			return body;
		} catch (Exception e) {
			Log.e("makePostRequest", e.toString());
			return "";
		}
	}

	public static boolean checkIntenetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

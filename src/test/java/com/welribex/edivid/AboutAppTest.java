/*
 * Robolectric tests for the About screen, reached from the menu's about icon through Jobs.open.
 * They cover the store link for rating, both buttons of the Facebook feed dialog, sharing through
 * an installed Facebook app, a full Twitter sign-in and tweet served by TwitterApiStandIn, and the
 * toast shown when there is no network. Results that arrive from other threads are awaited with
 * waitForToast. Toast texts are compared exactly, trailing periods included.
 */
package com.welribex.edivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welribex.edivid.twitter.TwitterApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitterapi.TwitterApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

	/**
	 * Idles the main thread until the toast shows, while other threads work.
	 */
	private static void waitForToast(String text) throws Exception {
		// Up to 200 rounds of 50 ms, about ten seconds, before the final assertion reports
		// whatever toast came last.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			Jobs.idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateOpensTheStorePage() {
		AboutApp about = Jobs.open(R.id.about_icon, AboutApp.class);
		about.findViewById(R.id.rate_us_layout).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.welribex.edivid", intent.getDataString());
		// This toast appears during the click itself, so no wait is needed.
		assertEquals("Thank You for your support and love.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookFeedIsPublishedOrCancelled() throws Exception {
		AboutApp about = Jobs.open(R.id.about_icon, AboutApp.class);
		about.findViewById(R.id.facebook).performClick();
		// The positive button publishes; its toast comes later and is awaited.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Published successfully");
		about.findViewById(R.id.facebook).performClick();
		// A second click on the same screen; this time the negative button cancels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("Publish cancelled");
	}

	@Test
	public void facebookAppSharesWhenInstalled() throws Exception {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		AboutApp about = Jobs.open(R.id.about_icon, AboutApp.class);
		// With this package installed, the click starts an activity for result aimed at it, as the
		// next assertions check.
		shadowOf(about.getPackageManager()).installPackage(facebook);
		about.findViewById(R.id.facebook).performClick();
		Intent share = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", share.getPackage());
		// Returning RESULT_OK to the screen leads to the success toast.
		shadowOf(about).receiveResult(share, Activity.RESULT_OK, new Intent());
		waitForToast("Published successfully.");
	}

	@Test
	public void twitterSignsInAndTweets() throws Exception {
		TwitterApiStandIn twitterApi = new TwitterApiStandIn(0);
		// twitter4j reads its configuration from system properties, so these point it at
		// TwitterApiStandIn.
		for (Map.Entry<String, String> property : twitterApi.properties().entrySet()) {
			System.setProperty(property.getKey(), property.getValue());
		}
		try {
			AboutApp about = Jobs.open(R.id.about_icon, AboutApp.class);
			about.findViewById(R.id.twitter).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The dialog appears only after the token thread posts showDialog, so it is polled the
			// same way as the toasts.
			for (int i = 0; i < 200 && dialog == null; i++) {
				Thread.sleep(50);
				Jobs.idle();
				dialog = ShadowDialog.getLatestDialog();
			}
			// The sign-in page sends the browser on to the callback with the verifier.
			WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			// Redirects are left unfollowed so that the Location header can be read and handed to
			// the WebViewClient, as a browser would load it.
			HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
			page.setInstanceFollowRedirects(false);
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
			waitForToast("Connected to Twitter as " + TwitterApiStandIn.SCREEN_NAME);
			waitForToast("Tweeted succesfully.");
			// The first status received is the share title and the URL joined by a newline.
			assertEquals(about.shareTitle + "\n" + about.shareTwitterURL, twitterApi.statuses().get(0));
			// A new TwitterApp reads the same "twitter" preferences, so this checks that no access
			// token is left stored after the tweet.
			assertFalse(new TwitterApp(about, "key", "secret").hasAccessToken());
		} finally {
			// Cleared in finally, so later tests run without these properties even when an
			// assertion fails.
			for (String property : twitterApi.properties().keySet()) {
				System.clearProperty(property);
			}
			twitterApi.stop();
		}
	}

	@Test
	public void twitterNeedsAConnection() {
		AboutApp about = Jobs.open(R.id.about_icon, AboutApp.class);
		// With the active network set to null, the click shows its toast at once.
		shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		about.findViewById(R.id.twitter).performClick();
		assertEquals("Internet connection is unavailable", ShadowToast.getTextOfLatestToast());
	}
}

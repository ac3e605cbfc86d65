/*
 * Signing in runs over two background threads with a main-thread step between them. authorize
 * fetches a request token, the handler posts showDialog, and the WebView catches the callback
 * redirect and passes its verifier to getAccessToken. That method exchanges the verifier for an
 * access token on a second thread, saves it, and posts onComplete. Every failure goes through
 * error, which posts onError. The request token is the state shared by the two threads. The
 * constructor restores a saved token, so a returning user can tweet without signing in.
 */
package com.welribex.edivid.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter with OAuth in a WebView dialog, keeps the access token and screen name in
 * SharedPreferences and posts tweets. Twitter's addresses come from twitter4j's own configuration.
 */
public class TwitterApp {
	/**
	 * Given to getOAuthRequestToken as the OAuth callback, and used as the prefix the WebView
	 * watches for to catch the redirect.
	 */
	static final String CALLBACK_URL = "edivid://twitter";

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private final Activity activity;
	private final Twitter twitter;
	private final SharedPreferences preferences;
	/**
	 * Bound to the main looper, so results posted from the token threads run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TwDialogListener listener;
	/**
	 * Set in authorize's thread and read in getAccessToken's thread, so a verifier must belong to
	 * the same authorize run.
	 */
	private RequestToken requestToken;

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
		twitter = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret).build()).getInstance();
		preferences = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		// Only the access_token key is checked; a missing secret falls back to "".
		if (hasAccessToken()) {
			twitter.setOAuthAccessToken(new AccessToken(
					preferences.getString("access_token", ""),
					preferences.getString("access_token_secret", "")));
		}
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return preferences.contains("access_token");
	}

	public String getUsername() {
		return preferences.getString("screen_name", "");
	}

	public void updateStatus(String status) throws Exception {
		twitter.updateStatus(status);
	}

	public void resetAccessToken() {
		// Clears every key in the "twitter" preferences, screen name included, so hasAccessToken
		// then returns false and getUsername returns "".
		preferences.edit().clear().commit();
	}

	/**
	 * Gets a request token off the main thread, then shows Twitter's sign-in page in a dialog.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					final String url = requestToken.getAuthorizationURL();
					handler.post(new Runnable() {
						@Override
						public void run() {
							showDialog(url);
						}
					});
				} catch (Exception e) {
					error(e);
				}
			}
		}.start();
	}

	private void showDialog(String url) {
		final Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages other than the callback load in the WebView as usual.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// The dialog closes first, and the exchange then runs on its own thread.
				dialog.dismiss();
				getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}

	private void getAccessToken(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					// commit writes synchronously, so when onComplete runs, getUsername already
					// returns the new screen name.
					preferences.edit().putString("access_token", accessToken.getToken())
							.putString("access_token_secret", accessToken.getTokenSecret())
							.putString("screen_name", accessToken.getScreenName()).commit();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// listener is called here and in error without a null check, so
							// setListener must be called before authorize.
							listener.onComplete(getUsername());
						}
					});
				} catch (Exception e) {
					error(e);
				}
			}
		}.start();
	}

	private void error(final Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(e.getMessage());
			}
		});
	}
}

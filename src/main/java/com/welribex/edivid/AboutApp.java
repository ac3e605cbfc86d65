/*
 * Shows the About screen's fixed description text and offers three outward actions: opening the
 * app's store listing, sharing a link through the Facebook SDK, and tweeting through TwitterApp.
 * onCreate builds the views and listeners first and then creates the UiLifecycleHelper, which both
 * callFacebookShare and onActivityResult depend on. Facebook sharing uses the native share dialog
 * when it can be presented, and otherwise opens or reuses the active Session before showing a web
 * feed dialog. Twitter posting runs on a background thread and reports back through tHandler,
 * which turns the result code into a toast on the main thread.
 */
package com.welribex.edivid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.Tracker;
import com.welribex.edivid.twitter.TwitterApp;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;
import com.netcompss.ffmpeg4android_client.BaseWizard;

import java.util.Arrays;
import java.util.List;

/**
 * Each rate, Facebook or Twitter click also sends an analytics click event under the screen name
 * "AboutAppScreen", and any exception from the tracker is swallowed so the action itself still
 * runs.
 */
public class AboutApp extends BaseWizard{

	ImageButton btn_back;
	TextView about_txt2,about_txt3,about_txt4;
	
	/**
	 * Body text copied into about_txt2, about_txt3 and about_txt4 by initViews; the embedded
	 * newlines produce the paragraph and list breaks shown on screen.
	 */
	String about_text2 ="Do you love editing videos? Do you wish there was a simple yet incredibly powerful "
			+ "way to edit your videos that could fit right in your pocket? Well it seems you have found the perfect app!\n"
			+"With EdiVid’s professional video editing features & technique you can achieve many advanced editing effects"
			+ " right from your phone! Just apply the desired effects or modifications & sit back whilst EdiVid does all the hard work in the background."
			+ " You can even get progress updates right from your notification bar!\n\n"
			+ "EdiVid provides you with a plethora of professional features at the click of the button as listed below:";
	
	String about_text3 ="-Rotate your videos at specific angles\n"
			+"-Resize & crop your videos to the perfect size\n"
			+"-Cut out unwanted parts of the video\n"
			+"-Extract the audio from a video clip\n"
			+"-Apply Beautiful Effects to your videos\n"
			+"-Capture a screenshot at any moment\n"
			+"-Convert your video into any format";
	
	String about_text4 = "So what are you waiting for? Download EdiVid today & start moving your editing workflow to your pocket!";
	

	// Facebook
	Button facebook;
	View fb_view;
	private UiLifecycleHelper uiHelper;
	
	final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	// Twitter
	Button twitter;
	View tw_view;
	TwitterApp mTwitter; 

	// Share Data
	String shareTitle = "EdiVid - The Video Editor";
	/**
	 * Each share path uses its own link: shareURLFB goes to the native share dialog, shareURL to
	 * the feed-dialog fallback, and shareTwitterURL is appended to the tweet, so the two tagged
	 * links report different utm_source values.
	 */
	String shareURL = "https://play.google.com/store/apps/details?id=com.welribex.edivid";
	String shareCaption = "Hi, download this cool Video Editor and enjoy Edivding";
	String shareURLFB = "https://play.google.com/store/apps/details?id=com.welribex.edivid&referrer=utm_source%3Dfacebook";
	String shareTwitterURL = "https://play.google.com/store/apps/details?id=com.welribex.edivid&referrer=utm_source%3DTwitter";

	
	/**
	 * Assigned at the end of initViews; it stays null if Utility.initialiseTracker throws, and
	 * every sendClickEvent call is wrapped in try for that reason.
	 */
	Tracker mTracker;
	
	View rate_us_layout;
	TextView tvRate;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		
		initViews();
		
		// The status callback ignores every session state change; the helper exists so
		// share-dialog results can be routed back in onActivityResult. Any exception here is
		// swallowed, which leaves uiHelper null.
		try {
			uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
				}
			});
			uiHelper.onCreate(savedInstanceState);
		} catch (Exception e1) {
		}

		
	}
	
	/**
	 * Binds each view from activity_about_app to its text or click listener, then creates the
	 * analytics tracker last.
	 */
	private void initViews(){
		
		TextView inner_page_title = (TextView) findViewById(R.id.inner_page_title);
		inner_page_title.setTypeface(AppStaticData.mTypeFaceInnerTitles);
				
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		
		about_txt2 = (TextView)findViewById(R.id.about_txt2);
		about_txt2.setText(about_text2);
		
		about_txt3 = (TextView)findViewById(R.id.about_txt3);
		about_txt3.setText(about_text3);
		
		about_txt4 = (TextView)findViewById(R.id.about_txt4);
		about_txt4.setText(about_text4);

		rate_us_layout=findViewById(R.id.rate_us_layout);
		rate_us_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW);

				// The market: URI is built from the running package name, so the store app opens
				// this app's own listing.
				Uri data = Uri.parse("market://details?id=" + getPackageName());
				intent.setData(data);

				startActivity(intent);

				// The thank-you toast is shown right after the store intent is started, whatever
				// the user then does in the store.
				Toast.makeText(AboutApp.this,
						"Thank You for your support and love.",
						Toast.LENGTH_SHORT).show();
				try {
					Utility.sendClickEvent(mTracker, "AboutAppScreen", "Clicked", "RateApp");
				} catch (Exception e) {
				}
			}
		});

		
		tvRate=(TextView) findViewById(R.id.tv_rate);
		
		facebook = (Button) findViewById(R.id.facebook);
		facebook.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				callFacebookShare();
				try {
					Utility.sendClickEvent(mTracker, "AboutAppScreen", "Clicked", "Facebook");
				} catch (Exception e) {
				}
			}
		});

		
		
			twitter = (Button) findViewById(R.id.twitter);
			twitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					callTwitterShare();
					
					try {
						Utility.sendClickEvent(mTracker, "AboutAppScreen", "Clicked", "Twitter");
					} catch (Exception e) {
					}
				}
			});

		
		try {
			mTracker = Utility.initialiseTracker(this, "AboutAppScreen");
		} catch (Exception e) {
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Utility.callAnimLToR(AboutApp.this);
		
	}
	
	
	
	
	/**
	 * Prefers the native share dialog and registers its pending call with uiHelper so that
	 * onActivityResult can deliver the outcome. Otherwise it falls back to the web feed dialog,
	 * first opening the active session with login UI allowed when it is not already open.
	 */
	private void callFacebookShare(){
		// Publish the post using the Share Dialog
		if (FacebookDialog.canPresentShareDialog(this,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
					this).setLink(shareURLFB).setName(shareTitle).setCaption(shareCaption).build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
	
		} else {
			// Fallback. For example, publish the post using the Feed Dialog
			Session session = Session.getActiveSession();
			if (!session.isOpened()) {
				  Session.openActiveSession(this, true, new Session.StatusCallback() {
					// callback when session changes state
					@Override
					public void call(Session session, SessionState state, Exception exception) {
					  // publishFeedDialog runs from this callback only once the session reports
					  // opened; any other state, such as a failed or closed login, does nothing.
					  if (session.isOpened()) {
						  publishFeedDialog();
					  }
					}
				  });
				}else{
					publishFeedDialog();
				}	
			
			}
	}
	
	/**
	 * Builds the feed dialog from caption, name and link params against the active session. The
	 * completion listener separates three cases: a returned post_id means the story was posted; a
	 * null error without post_id, or a FacebookOperationCanceledException, means the user
	 * cancelled; any other error is reported as a posting failure.
	 */
	private void publishFeedDialog() {

		Bundle params = new Bundle();
		params.putString("caption", shareCaption);
		params.putString("name", shareTitle);
		params.putString("link", shareURL);

		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(AboutApp.this,
						Session.getActiveSession(),
						params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								if (error == null) {
									// When the story is posted, show a success message.
									final String postId = values.getString("post_id");
									if (postId != null) {
										Toast.makeText(AboutApp.this,"Published successfully",Toast.LENGTH_SHORT).show();
									} else {
										// User clicked the Cancel button
										Toast.makeText(getApplicationContext(), "Publish cancelled",Toast.LENGTH_SHORT).show();
									}
								} else if (error instanceof FacebookOperationCanceledException) {
									// User clicked the "x" button
									Toast.makeText(getApplicationContext(), "Publish cancelled",Toast.LENGTH_SHORT).show();
								} else {
									// Generic, ex: network error
									Toast.makeText(getApplicationContext(), "Error posting story",Toast.LENGTH_SHORT).show();
								}
							}
						}).build();
		feedDialog.show();
	}
	
	/**
	 * Creates a new TwitterApp on every click and attaches the login listener. With a stored
	 * access token it posts at once; otherwise authorize() runs and posting continues in
	 * mTwLoginDialogListener.onComplete. Without a connection it only shows a toast.
	 */
	private void callTwitterShare(){
		if (Utility.checkIntenetConnection(this)) {
			mTwitter = new TwitterApp(this,
					"YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET");

			mTwitter.setListener(mTwLoginDialogListener);

			if (mTwitter.hasAccessToken()) {
				postToTwitter();
			} else {
				mTwitter.authorize();
			}

		}else{
			Toast.makeText(this, "Internet connection is unavailable", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Post message to twitter
	 */
	private void postToTwitter() {
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the UI thread. what starts at 0 and becomes 1 on any
				// exception, and that code is the only data handed to tHandler, which shows the
				// result on the thread that created it.
				int what = 0;
				try {
				
					mTwitter.updateStatus(shareTitle
							+ "\n"+shareTwitterURL);
				} catch (Exception e) {
					what = 1;
					Log.e("Execption in Post to Twitter", e.toString());
				}
				AboutApp.this.tHandler.sendMessage(tHandler.obtainMessage(what));
			}
		}.start();
	}

	/**
	 * Twitter login dialog on-Click listener
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			// An empty username is shown as "No Name" in the toast; posting then starts with the
			// same shareTitle and link.
			username = (username.equals("")) ? "No Name" : username;

			Toast.makeText(AboutApp.this, "Connected to Twitter as " + username,
					Toast.LENGTH_LONG).show();

			/**
			 * Post message to twitter...
			 */
			postToTwitter();
		}

		@Override
		public void onError(String value) {
			Toast.makeText(AboutApp.this, value, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Post Message on Twitter
	 */
	public Handler tHandler = new Handler() {

		/**
		 * Show notification message on post to twitter complete.
		 */
		@Override
		public void handleMessage(Message msg) {
			// what 0 means updateStatus returned without throwing and 1 means it threw. The access
			// token is reset after either outcome.
			String toastText = (msg.what == 0) ? "Tweeted succesfully." : "Post to Twitter failed";
			Toast.makeText(AboutApp.this, toastText, Toast.LENGTH_SHORT).show();
			Log.e("Twitter message", toastText);
			mTwitter.resetAccessToken();
		}
	};

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to uiHelper, which matches it against the pending share-dialog
		// call. onError shows the exception text, and onComplete treats any completion gesture
		// other than "cancel", including no gesture at all, as a successful publish.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
					Bundle data) {
				Toast.makeText(AboutApp.this, error.toString(),
						 Toast.LENGTH_SHORT).show();
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				if ((data.getString("com.facebook.platform.extra.COMPLETION_GESTURE") == null) || 
						     !data.getString("com.facebook.platform.extra.COMPLETION_GESTURE").equals("cancel")) {
				Toast.makeText(AboutApp.this, "Published successfully.",
				 Toast.LENGTH_SHORT).show();
				Log.i("Activity", "Success!");
			}
		}
			});
			
		}

}

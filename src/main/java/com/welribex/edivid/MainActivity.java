/*
 * Home screen of the editor. After the layout is set, initIcons binds nine feature buttons and an
 * about button to this listener, gives the title and menu labels a bundled typeface, and starts an
 * analytics tracker. showBannerAdd then appends a banner ad to the ad layout. onClick plays a tick
 * sound on a side thread and opens the activity for the tapped button with a right-to-left
 * transition. Destroying this activity ends the whole process.
 */
package com.welribex.edivid;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;
import com.netcompss.ffmpeg4android_client.BaseWizard;

public class MainActivity extends BaseWizard implements View.OnClickListener {
	/**
	 * Comes from the splash screen's extra and stays false when there are no extras or the key is
	 * missing.
	 */
	boolean isExistingUser = false;
	/**
	 * Both fields and AppStaticData.mTypeFaceInnerTitles are loaded from the same font asset, each
	 * by a separate createFromAsset call.
	 */
	public Typeface mTypeFaceMenuIcon, mTypeFaceAppTitle;

	TextView app_title;
	TextView menu_rotate_text, menu_resize_text, menu_extract_audio_text,
			menu_cut_audio_text, menu_vintage_text, menu_cut_video_text,
			menu_capture_text, menu_create_video_text,
			menu_convert_format_text;

	ImageButton button_rotate;
	ImageButton button_compress, button_extract_audio, button_audio_cutter,
			button_vintage, button_video_crop, button_capture_screen,
			create_video, convert_format;
	ImageButton about_icon;

	AdView adView;

	LinearLayout adviewLayout;

	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initIcons looks views up with findViewById, which needs this content view to be set
		// first, or the lookups return null.
		setContentView(R.layout.activity_main);
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			isExistingUser = mBundle.getBoolean("isExistingUser", false);
		}
		initIcons();

		// This must come after initIcons because adviewLayout is assigned there. On a null layout
		// addView would throw, the catch would swallow it and no ad would show.
		showBannerAdd();
	}

	private void initIcons() {
		mTypeFaceMenuIcon = Typeface.createFromAsset(getAssets(),
				"BauhausStd-Medium.otf");
		mTypeFaceAppTitle = Typeface.createFromAsset(getAssets(),
				"BauhausStd-Medium.otf");
		// Static, so it outlives this activity instance.
		AppStaticData.mTypeFaceInnerTitles = Typeface.createFromAsset(
				getAssets(), "BauhausStd-Medium.otf");

		button_rotate = (ImageButton) findViewById(R.id.button_rotate);
		button_rotate.setOnClickListener(this);

		button_extract_audio = (ImageButton) findViewById(R.id.button_extract_audio);
		button_extract_audio.setOnClickListener(this);

		button_compress = (ImageButton) findViewById(R.id.button_compress);
		button_compress.setOnClickListener(this);

		button_audio_cutter = (ImageButton) findViewById(R.id.button_audio_cutter);
		button_audio_cutter.setOnClickListener(this);

		button_vintage = (ImageButton) findViewById(R.id.button_vintage);
		button_vintage.setOnClickListener(this);

		button_video_crop = (ImageButton) findViewById(R.id.button_video_crop);
		button_video_crop.setOnClickListener(this);

		button_capture_screen = (ImageButton) findViewById(R.id.button_capture_screen);
		button_capture_screen.setOnClickListener(this);

		create_video = (ImageButton) findViewById(R.id.create_video);
		create_video.setOnClickListener(this);

		convert_format = (ImageButton) findViewById(R.id.convert_format);
		convert_format.setOnClickListener(this);

		about_icon = (ImageButton) findViewById(R.id.about_icon);
		about_icon.setOnClickListener(this);

		adviewLayout = (LinearLayout) findViewById(R.id.adviewLayout);

		app_title = (TextView) findViewById(R.id.app_title);
		app_title.setTypeface(mTypeFaceAppTitle);

		menu_rotate_text = (TextView) findViewById(R.id.menu_rotate_text);
		menu_rotate_text.setTypeface(mTypeFaceMenuIcon);

		menu_resize_text = (TextView) findViewById(R.id.menu_resize_text);
		menu_resize_text.setTypeface(mTypeFaceMenuIcon);

		menu_extract_audio_text = (TextView) findViewById(R.id.menu_extract_audio_text);
		menu_extract_audio_text.setTypeface(mTypeFaceMenuIcon);

		menu_cut_audio_text = (TextView) findViewById(R.id.menu_cut_audio_text);
		menu_cut_audio_text.setTypeface(mTypeFaceMenuIcon);

		menu_vintage_text = (TextView) findViewById(R.id.menu_vintage_text);
		menu_vintage_text.setTypeface(mTypeFaceMenuIcon);

		menu_cut_video_text = (TextView) findViewById(R.id.menu_cut_video_text);
		menu_cut_video_text.setTypeface(mTypeFaceMenuIcon);

		menu_capture_text = (TextView) findViewById(R.id.menu_capture_text);
		menu_capture_text.setTypeface(mTypeFaceMenuIcon);

		menu_create_video_text = (TextView) findViewById(R.id.menu_create_video_text);
		menu_create_video_text.setTypeface(mTypeFaceMenuIcon);

		menu_convert_format_text = (TextView) findViewById(R.id.menu_convert_format_text);
		menu_convert_format_text.setTypeface(mTypeFaceMenuIcon);

		// If the tracker fails to start, the error is ignored and mTracker stays null.
		try {
			mTracker = Utility.initialiseTracker(this, "HomeScreen");
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Every click starts a new thread and a new MediaPlayer, released when the tick ends. A
		// failure there is swallowed, so navigation below still happens.
		Thread mBtnClick = new Thread() {
			@Override
			public void run() {
				try {
					// MediaPlayer.create returns null when it fails. The NullPointerException that
					// follows is caught, so no sound plays and nothing else is affected.
					MediaPlayer mPlayer = MediaPlayer.create(MainActivity.this,
							R.raw.tick_deepfrozen);
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mPlayer.start();
				} catch (Exception e) {
				}
			}
		};
		mBtnClick.start();
		// Navigation runs straight away on the UI thread and does not wait for the sound. An id
		// with no case here only plays the tick.
		switch (v.getId()) {
		case R.id.about_icon:
			Intent mIntentAboutApp = new Intent(MainActivity.this,
					AboutApp.class);
			startActivity(mIntentAboutApp);
			// Every case repeats the same start-then-transition pair. A new button needs a case
			// here as well as a listener in initIcons.
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.button_rotate:
			Intent mIntentVideoRotate = new Intent(MainActivity.this,
					VideoRotate.class);
			startActivity(mIntentVideoRotate);
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.button_compress:
			Intent mIntentVideoCompress = new Intent(MainActivity.this,
					VideoCompressActivity.class);
			startActivity(mIntentVideoCompress);
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.button_extract_audio:
			Intent mIntentExtractAudio = new Intent(MainActivity.this,
					ExtractAudio.class);
			startActivity(mIntentExtractAudio);
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.button_audio_cutter:
			Intent mIntentAudioClip = new Intent(MainActivity.this,
					AudioClip.class);
			startActivity(mIntentAudioClip);
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.button_vintage:
			Intent mIntentVideoVintageActivity = new Intent(MainActivity.this,
					VideoVintageActivity.class);
			startActivity(mIntentVideoVintageActivity);
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.button_video_crop:
			Intent mIntentVideoClip = new Intent(MainActivity.this,
					VideoClip.class);
			startActivity(mIntentVideoClip);
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.button_capture_screen:
			Intent mIntentCaptureScreenshot = new Intent(MainActivity.this,
					CaptureScreenshot.class);
			startActivity(mIntentCaptureScreenshot);
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.create_video:
			Intent mIntentCreateVideo = new Intent(MainActivity.this,
					CreateVideoActivity.class);
			startActivity(mIntentCreateVideo);
			Utility.callAnimRToL(MainActivity.this);
			break;
		case R.id.convert_format:
			Intent mIntentConvertFormat = new Intent(MainActivity.this,
					ConvertVideo.class);
			startActivity(mIntentConvertFormat);
			Utility.callAnimRToL(MainActivity.this);
			break;
		}
	}

	/**
	 * Only delegates, so returning to this screen reloads neither views nor ads.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The banner is built in code rather than in the layout. Any failure, such as a null
	 * adviewLayout, is swallowed and leaves the screen without an ad.
	 */
	private void showBannerAdd() {
		try {
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			adviewLayout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * System.exit(0) ends the whole process, including any tick thread still playing. The next
	 * launch therefore starts a new process and runs GCMRegisterApplication.onCreate again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			System.exit(0);
		} catch (Exception e) {
		}
	}
}

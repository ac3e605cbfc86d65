/*
 * Launch screen. It makes sure a license file exists on external storage, shows its layout,
 * schedules a switch to MainActivity after three seconds and requests an interstitial ad in the
 * meantime. copyLicenseFile sets isExistingUser from whether the base folder already existed, and
 * the delayed runnable passes that flag on as an extra.
 */
package com.welribex.edivid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welribex.edivid.utility.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SplashScreen extends Activity {
	boolean isExistingUser = false;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before the delayed post, so isExistingUser is decided before the runnable
		// reads it.
		copyLicenseFile();

		setContentView(R.layout.activity_splash);

		int SPLASH_TIME_OUT = 3000;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent mIntentSplashacivity = new Intent(SplashScreen.this,
						MainActivity.class);
				mIntentSplashacivity.putExtra("isExistingUser", isExistingUser);
				startActivity(mIntentSplashacivity);
				// Finishing removes the splash from the back stack, so Back from MainActivity does
				// not return here.
				finish();
				Utility.callAnimRToL(SplashScreen.this);
			}
		}, SPLASH_TIME_OUT);

		showInterstitialAd();
	}

	private void copyLicenseFile() {
		// Only the folder's existence, not the license file's, decides whether the user counts as
		// existing.
		File base_folder = new File("/sdcard/EdiVid");
		if (!base_folder.exists()) {
			base_folder.mkdirs();
			isExistingUser = false;
		} else {
			isExistingUser = true;
		}

		File destLic = new File("/sdcard/EdiVid" + File.separator
				+ "ffmpeglicense.lic");
		// The asset is copied only when the file is missing, so an existing file is never
		// overwritten.
		if (!destLic.exists()) {
			boolean createLic = true;
			InputStream is = null;
			try {
				is = getApplication().getAssets().open(
						"ffmpeglicense.lic");
			} catch (Exception e) {
				createLic = false;
			}

			if (createLic) {
				try {
					byte buff[] = new byte[10000];
					int read = -1;
					BufferedOutputStream o = new BufferedOutputStream(
							new FileOutputStream(destLic), 10000);
					// The file is copied in chunks of up to 10000 bytes until read returns -1 at
					// end of stream.
					while ((read = is.read(buff)) > -1) {
						o.write(buff, 0, read);
					}
					is.close();
					o.close();
					o.flush();
				} catch (Exception e) {
				}
			}
		}
	}

	private void showInterstitialAd() {
		try {
			interstitial = new InterstitialAd(SplashScreen.this);
			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// loadAd is asynchronous, so this listener is what normally shows the ad. The
					// isLoaded check below usually runs before loading has finished.
					interstitial.show();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}
			});

			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);

			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		} catch (Exception e) {
		}
	}
}

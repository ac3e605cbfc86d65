/*
 * Stand-in for Google Mobile Ads (not on Maven Central): an ad service that serves no ads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}

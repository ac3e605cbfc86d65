/*
 * Stand-in for Google Mobile Ads (not on Maven Central): an ad service that serves no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No ad is served, so the banner takes no room.
		setMeasuredDimension(0, 0);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "no ad served for " + adUnitId + " (" + adSize + ")");
	}
}

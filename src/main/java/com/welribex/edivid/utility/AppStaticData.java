package com.welribex.edivid.utility;

import android.graphics.Typeface;

/**
 * Values shared by the whole process: the inner-title typeface that MainActivity loads, and the
 * device id and GCM token that GCMRegisterApplication and GCMIntentService fill.
 */
public class AppStaticData {
	public static Typeface mTypeFaceInnerTitles;
	public static String DEVICE_TOKEN;
	public static String DEVICE_ID;
}

/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service whose AAR needs libraries no registry here
 * serves): sessions open on this device and the feed dialog is a plain local dialog.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
	static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	/**
	 * Whether the Facebook app is installed.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link = "", name = "", caption = "";

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		public FacebookDialog build() {
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE)
					.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, name)
					.putExtra(Intent.EXTRA_TEXT, caption + "\n" + link);
			return new FacebookDialog(activity, intent);
		}
	}

	private static final int REQUEST_CODE = 64207;

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * Starts the Facebook app for a result.
	 */
	public PendingCall present() {
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}
}

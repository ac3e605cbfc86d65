/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service whose AAR needs libraries no registry here
 * serves): sessions open on this device and the feed dialog is a plain local dialog.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	/**
	 * Leaves an active (not yet opened) session.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.activeSession == null) {
			Session.activeSession = new Session();
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/**
	 * Hands the Facebook app's answer to the share dialog's callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback callback) {
		if (pendingCall == null || requestCode != pendingCall.getRequestCode()) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		Bundle extras = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(call, extras);
		} else {
			callback.onError(call, new FacebookOperationCanceledException("Share cancelled"), extras);
		}
	}
}

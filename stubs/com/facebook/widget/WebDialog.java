/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service whose AAR needs libraries no registry here
 * serves): sessions open on this device and the feed dialog is a plain local dialog.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here, unlike the SDK, which posts to the feed as that session's
		 * user.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}

	private final AlertDialog dialog;

	private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
		dialog = new AlertDialog.Builder(context).setTitle(params.getString("name"))
				.setMessage(params.getString("caption") + "\n" + params.getString("link"))
				.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Bundle values = new Bundle();
						// Nothing is posted: the id is made from the clock, not returned by
						// Facebook.
						values.putString("post_id", "post_" + System.currentTimeMillis());
						listener.onComplete(values, null);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onComplete(new Bundle(), new FacebookOperationCanceledException("Feed cancelled"));
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}

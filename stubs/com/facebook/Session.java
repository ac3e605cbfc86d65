/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service whose AAR needs libraries no registry here
 * serves): sessions open on this device and the feed dialog is a plain local dialog.
 */
package com.facebook;

import android.app.Activity;

public class Session {
	static Session activeSession;

	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session();
		session.state = SessionState.OPENED;
		activeSession = session;
		callback.call(session, session.state, null);
		return session;
	}
}

/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service whose AAR needs libraries no registry here
 * serves): sessions open on this device and the feed dialog is a plain local dialog.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the ffmpeg4android client library's BaseWizard, which no registry serves. It hands
 * the command to Debian's ffmpeg (the "ffmpeg" on PATH) and shows the progress dialog and the
 * notifications that the screens set up. It makes and checks no licence.
 */
package com.netcompss.ffmpeg4android_client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class BaseWizard extends Activity {
	private static final int NOTIFICATION_ID = 5326;

	private String[] command;
	private String outputFilePath = "";
	private String progressDialogTitle, progressDialogMessage;
	private int notificationIcon;
	private String notificationTitle, notificationMessage;
	private String notificationfinishedMessageTitle, notificationfinishedMessageDesc;
	private String notificationStoppedMessage;

	public void setCommand(String command) {
		this.command = command.split(" ");
	}

	public void setCommandComplex(String[] command) {
		this.command = command;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public void setProgressDialogTitle(String title) {
		progressDialogTitle = title;
	}

	public void setProgressDialogMessage(String message) {
		progressDialogMessage = message;
	}

	public void setNotificationIcon(int icon) {
		notificationIcon = icon;
	}

	public void setNotificationTitle(String title) {
		notificationTitle = title;
	}

	public void setNotificationMessage(String message) {
		notificationMessage = message;
	}

	public void setNotificationfinishedMessageTitle(String title) {
		notificationfinishedMessageTitle = title;
	}

	public void setNotificationfinishedMessageDesc(String desc) {
		notificationfinishedMessageDesc = desc;
	}

	public void setNotificationStoppedMessage(String message) {
		notificationStoppedMessage = message;
	}

	/**
	 * Runs the command off the main thread; back on it, the dialog goes and the notification tells
	 * whether ffmpeg wrote the output file.
	 */
	public void runTranscoing() {
		final ProgressDialog dialog = ProgressDialog.show(this, progressDialogTitle,
				progressDialogMessage, true);
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification(notificationTitle, notificationMessage, true));
		final String[] args = command;
		final File output = new File(outputFilePath);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int exitCode = -1;
				try {
					Process process = new ProcessBuilder(args).redirectErrorStream(true)
							.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
					process.getOutputStream().close();
					exitCode = process.waitFor();
				} catch (Exception e) {
					Log.e("BaseWizard", e.toString());
				}
				final boolean finished = exitCode == 0 && output.exists();
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						manager.notify(NOTIFICATION_ID, finished
								? notification(notificationfinishedMessageTitle, notificationfinishedMessageDesc, false)
								: notification(notificationTitle, notificationStoppedMessage, false));
					}
				});
			}
		}.start();
	}

	private Notification notification(String title, String text, boolean ongoing) {
		return new Notification.Builder(this).setSmallIcon(notificationIcon)
				.setContentTitle(title).setContentText(text).setOngoing(ongoing).build();
	}
}

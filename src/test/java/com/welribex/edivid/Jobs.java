package com.welribex.edivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the user does in the tests: starting the app, picking media, tapping and waiting for jobs.
 */
final class Jobs {
	static final File OUT = new File("/sdcard/EdiVid");

	/**
	 * Starts the app at its launcher screen and returns the home menu that opens after the splash.
	 */
	static MainActivity start() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/**
	 * Taps a home-menu button and returns the screen it opens.
	 */
	static <T extends Activity> T open(int menuButton, Class<T> screen) {
		MainActivity main = start();
		main.findViewById(menuButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * A row in Robolectric's media store whose file ffmpeg makes from the given input options.
	 */
	static Uri media(Uri table, String displayName, String... input) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
		Uri uri = resolver().insert(table, values);
		File file = new File(path(uri));
		file.getParentFile().mkdirs();
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
		command.addAll(Arrays.asList(input));
		command.add(file.getPath());
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		return uri;
	}

	/**
	 * A three-second 352x288 clip with a sine sound track.
	 */
	static Uri video(String displayName) throws Exception {
		return media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, displayName,
				"-f", "lavfi", "-i", "testsrc=size=352x288:rate=10:duration=3",
				"-f", "lavfi", "-i", "sine=duration=3", "-c:v", "libx264", "-g", "10", "-c:a", "aac", "-shortest");
	}

	static String path(Uri uri) {
		Cursor cursor = resolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}

	/**
	 * Taps the pick view and answers the gallery with the row's URI.
	 */
	static void pick(Activity screen, int pickView, Uri uri) {
		screen.findViewById(pickView).performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * The user chooses an option in the screen's spinner.
	 */
	static void choose(Activity screen, int position) {
		((Spinner) screen.findViewById(R.id.spinner_select)).setSelection(position);
		idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The player of the screen reports it is prepared, with a clip of the given length.
	 */
	static void prepare(Activity screen, int durationMs) throws Exception {
		String clip = "clip-" + durationMs;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(clip);
		player.prepare();
		VideoView videoView = (VideoView) screen.findViewById(R.id.videoView);
		shadowOf(videoView).getOnPreparedListener().onPrepared(player);
		idle();
	}

	/**
	 * Taps the button, waits until the progress dialog goes, and returns the new file in
	 * /sdcard/EdiVid.
	 */
	static File run(Activity screen, int button) throws Exception {
		List<String> before = Arrays.asList(OUT.list());
		screen.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 1200 && dialog.isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse("the job ended", dialog.isShowing());
		for (String name : OUT.list()) {
			if (!before.contains(name)) {
				return new File(OUT, name);
			}
		}
		return null;
	}

	/**
	 * One value of ffprobe's, such as "stream=width" or "format=duration".
	 */
	static String probe(File file, String entry) throws Exception {
		// Stream entries are read from the first video stream, format entries with the audio selected.
		Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams",
				entry.startsWith("stream") ? "v:0" : "a", "-show_entries", entry, "-of", "default=nw=1:nk=1",
				file.getPath()).start();
		String value = new String(process.getInputStream().readAllBytes()).trim();
		process.waitFor();
		return value;
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The text of the newest notification.
	 */
	static String notificationText() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}
}

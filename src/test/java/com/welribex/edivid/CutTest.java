/*
 * Drives the video and audio cutting screens under Robolectric. Each test opens a screen from the
 * home menu, picks a file that ffmpeg generates, has the player report a three-second clip, and
 * moves the range bar's thumbs with synthetic touches. It then checks the time fields, the cut
 * file's length through ffprobe, or the alert that is shown. Every drag follows a Jobs.prepare
 * call on the same screen, and the last two tests show that a fresh prepare drops any range chosen
 * before it.
 */
package com.welribex.edivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutTest {

	/**
	 * Drags on the screen's range bar from one fraction of its width to another.
	 */
	private static void drag(Activity screen, float from, float to) {
		// The bar is the first child of the seek container. Its type parameter is irrelevant to
		// touches, so a wildcard cast is enough.
		RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) screen.findViewById(R.id.seek)).getChildAt(0);
		// Fractions become x pixels through the laid-out width, so with a width of 1000, 0.36
		// lands at x 360. Fractions outside 0..1, such as -1 or 2 in the tests below, put the
		// touch off the bar.
		int width = bar.getWidth();
		long now = SystemClock.uptimeMillis();
		// The down point decides which thumb is taken, the move carries it to the target, and the
		// up ends the drag. All three events share one timestamp and a fixed y of 10.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * width, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to * width, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to * width, 10, 0));
	}

	/**
	 * ffprobe's output is parsed as a number, so an empty answer would throw here instead of
	 * failing an assertion.
	 */
	private static double seconds(File file, String entry) throws Exception {
		return Double.parseDouble(Jobs.probe(file, entry));
	}

	@Test
	public void cutVideoKeepsTheChosenPart() throws Exception {
		VideoClip screen = Jobs.open(R.id.button_video_crop, VideoClip.class);
		Jobs.pick(screen, R.id.button_input_folder, Jobs.video("clip.mp4"));
		Jobs.prepare(screen, 3000);
		// Before any drag, the end field shows the whole clip in the unpadded form 0:00:03, unlike
		// the 00:00:0x form used after a drag.
		assertEquals("0:00:03", Jobs.text(screen, R.id.end_time_edit));
		// The start thumb goes from the left edge to about 0.36 × 3 s ≈ 1.1 s, and the end thumb
		// from the right edge to about 0.86 × 3 s ≈ 2.6 s. The fields must then read whole seconds
		// 1 and 2.
		drag(screen, 0f, 0.36f);
		drag(screen, 1f, 0.86f);
		assertEquals("00:00:01", Jobs.text(screen, R.id.start_time_edit));
		assertEquals("00:00:02", Jobs.text(screen, R.id.end_time_edit));
		// On this screen the id button_rotate is the run button.
		File out = Jobs.run(screen, R.id.button_rotate);
		assertTrue(out.getName(), out.getName().endsWith(".mp4"));
		// The kept span is about one second. It is read from the video stream's duration with a
		// 0.3 s tolerance.
		assertEquals(1.0, seconds(out, "stream=duration"), 0.3);
	}

	@Test
	public void cutAudioKeepsTheChosenPart() throws Exception {
		AudioClip screen = Jobs.open(R.id.button_audio_cutter, AudioClip.class);
		// ffmpeg writes a three-second sine tone as MP3 into a new audio row of the media store.
		Jobs.pick(screen, R.id.button_input_folder, Jobs.media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				"song.mp3", "-f", "lavfi", "-i", "sine=duration=3", "-c:a", "libmp3lame"));
		Jobs.prepare(screen, 3000);
		// 0.4 × 3 s ≈ 1.2 s for the start and 0.8 × 3 s ≈ 2.4 s for the end. Only the start field
		// is checked.
		drag(screen, 0f, 0.4f);
		drag(screen, 1f, 0.8f);
		assertEquals("00:00:01", Jobs.text(screen, R.id.start_time_edit));
		File out = Jobs.run(screen, R.id.button_rotate);
		assertTrue(out.getName(), out.getName().endsWith(".mp3"));
		// probe selects audio streams for format entries, and an MP3 has no video stream, so the
		// length is read from the format instead.
		assertEquals(1.0, seconds(out, "format=duration"), 0.3);
		assertEquals(screen.getString(R.string.notification_finished_message_desc_audio), Jobs.notificationText());
	}

	@Test
	public void thumbsStayInsideTheRangeAndInOrder() throws Exception {
		VideoClip screen = Jobs.open(R.id.button_video_crop, VideoClip.class);
		Jobs.pick(screen, R.id.button_input_folder, Jobs.video("clip.mp4"));
		Jobs.prepare(screen, 3000);
		// The end thumb dragged past the start and off the bar stops on the start.
		drag(screen, 0.9f, -1f);
		assertEquals("00:00:00", Jobs.text(screen, R.id.start_time_edit));
		assertEquals("00:00:00", Jobs.text(screen, R.id.end_time_edit));
		// With start and end equal, running the cut shows the invalid-timings alert instead of
		// starting a job.
		screen.findViewById(R.id.button_rotate).performClick();
		assertEquals(screen.getString(R.string.please_select_valid_timings), Jobs.alertMessage());
		// With both thumbs together, a touch to their right takes the end thumb, up to the bar's end.
		drag(screen, 0.2f, 2f);
		assertEquals("00:00:00", Jobs.text(screen, R.id.start_time_edit));
		// The end is held at the bar's end, which is the full three seconds.
		assertEquals("00:00:03", Jobs.text(screen, R.id.end_time_edit));
	}

	@Test
	public void aNewBarHasNoRangeChosen() throws Exception {
		// A second video is picked after a range was chosen on the first.
		VideoClip video = Jobs.open(R.id.button_video_crop, VideoClip.class);
		Jobs.pick(video, R.id.button_input_folder, Jobs.video("clip.mp4"));
		Jobs.prepare(video, 3000);
		drag(video, 0f, 0.36f);
		// The second pick followed by a second prepare must discard the range dragged on the first
		// clip, so running it shows the timings alert.
		Jobs.pick(video, R.id.button_input_folder, Jobs.video("other.mp4"));
		Jobs.prepare(video, 3000);
		video.findViewById(R.id.button_rotate).performClick();
		assertEquals(video.getString(R.string.please_select_valid_timings), Jobs.alertMessage());
		// The player is prepared again when the screen comes back, with a new bar.
		AudioClip audio = Jobs.open(R.id.button_audio_cutter, AudioClip.class);
		Jobs.pick(audio, R.id.button_input_folder, Jobs.media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				"song.mp3", "-f", "lavfi", "-i", "sine=duration=3", "-c:a", "libmp3lame"));
		Jobs.prepare(audio, 3000);
		drag(audio, 0f, 0.4f);
		// A second prepare without a new pick also gives a new bar, so the drag just before it no
		// longer counts.
		Jobs.prepare(audio, 3000);
		audio.findViewById(R.id.button_rotate).performClick();
		assertEquals(audio.getString(R.string.please_select_valid_timings), Jobs.alertMessage());
	}

	@Test
	public void nothingPickedAsksForTheFile() throws Exception {
		VideoClip video = Jobs.open(R.id.button_video_crop, VideoClip.class);
		// With nothing picked and no prepare, each screen answers the run button with its own
		// choose-first message.
		video.findViewById(R.id.button_rotate).performClick();
		assertEquals(video.getString(R.string.please_choose_a_video_first), Jobs.alertMessage());
		AudioClip audio = Jobs.open(R.id.button_audio_cutter, AudioClip.class);
		audio.findViewById(R.id.button_rotate).performClick();
		assertEquals(audio.getString(R.string.please_choose_a_audio_first), Jobs.alertMessage());
	}
}

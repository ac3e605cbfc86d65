/*
 * Runs the extract-audio and create-video screens end to end: generated media is picked, the job
 * button is tapped, and the new file in /sdcard/EdiVid is checked with ffprobe along with the last
 * notification. A final test taps both job buttons with nothing picked.
 */
package com.welribex.edivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtractAndCreateTest {

	@Test
	public void extractAudioWritesOnlyTheSoundTrack() throws Exception {
		ExtractAudio screen = Jobs.open(R.id.button_extract_audio, ExtractAudio.class);
		Jobs.pick(screen, R.id.button_input_folder, Jobs.video("clip.mp4"));
		File out = Jobs.run(screen, R.id.button_extract_audio);
		assertTrue(out.getName(), out.getName().endsWith(".mp3"));
		// Stream entries are read from the first video stream, so an empty answer proves that the
		// MP3 holds no video.
		assertEquals("", Jobs.probe(out, "stream=codec_type"));
		// The sound track keeps the source's three seconds, within 0.2 s.
		assertEquals(3.0, Double.parseDouble(Jobs.probe(out, "format=duration")), 0.2);
		assertEquals(screen.getString(R.string.notification_finished_message_desc_audio), Jobs.notificationText());
	}

	@Test
	public void createVideoLastsTheChosenSeconds() throws Exception {
		CreateVideoActivity screen = Jobs.open(R.id.create_video, CreateVideoActivity.class);
		// ffmpeg writes a single 64x48 test-pattern frame as a PNG into an image row of the media
		// store.
		Jobs.pick(screen, R.id.tap_here_layout, Jobs.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"photo.png", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1"));
		// The ten-second duration checked below shows that spinner position 1 means ten seconds.
		Jobs.choose(screen, 1);
		File out = Jobs.run(screen, R.id.button_create_video);
		assertTrue(out.getName(), out.getName().endsWith(".mp4"));
		// ffprobe prints one value per line in the order asked for: width, height, then duration.
		assertEquals("64\n48\n10.000000", Jobs.probe(out, "stream=width,height,duration"));
		assertEquals(screen.getString(R.string.notification_finished_message_desc_video), Jobs.notificationText());
	}

	@Test
	public void nothingPickedAsksForIt() throws Exception {
		ExtractAudio extract = Jobs.open(R.id.button_extract_audio, ExtractAudio.class);
		extract.findViewById(R.id.button_extract_audio).performClick();
		assertEquals(extract.getString(R.string.please_choose_a_video_first), Jobs.alertMessage());
		CreateVideoActivity create = Jobs.open(R.id.create_video, CreateVideoActivity.class);
		create.findViewById(R.id.button_create_video).performClick();
		assertEquals(create.getString(R.string.please_choose_a_picture_first), Jobs.alertMessage());
	}
}

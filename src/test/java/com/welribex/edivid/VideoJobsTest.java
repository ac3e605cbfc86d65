/*
 * Runs the rotate, resize, effect, convert and capture screens end to end. Each screen is opened
 * from the home menu and fed a generated 352x288 clip, an option is chosen by spinner position,
 * and the output is checked with ffprobe. Two more tests check the alerts shown when no file or no
 * option has been chosen.
 */
package com.welribex.edivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

	@Test
	public void rotateSwapsWidthAndHeight() throws Exception {
		VideoRotate screen = Jobs.open(R.id.button_rotate, VideoRotate.class);
		Jobs.pick(screen, R.id.button_input_folder, Jobs.video("clip.mp4"));
		Jobs.prepare(screen, 3000);
		// After prepare, the duration field shows the clip's length unpadded.
		assertEquals("0:00:03", Jobs.text(screen, R.id.text_duration));
		// Position 1 turns the picture by a quarter, as the swapped sizes below show.
		Jobs.choose(screen, 1);
		File out = Jobs.run(screen, R.id.button_rotate);
		// The output name keeps the input's base name, followed by an underscore and digits.
		assertTrue(out.getName(), out.getName().matches("clip.*_\\d+\\.mp4"));
		assertEquals("288\n352", Jobs.probe(out, "stream=width,height"));
		assertEquals(screen.getString(R.string.notification_finished_message_desc_video), Jobs.notificationText());
	}

	@Test
	public void resizeWritesTheChosenResolution() throws Exception {
		VideoCompressActivity screen = Jobs.open(R.id.button_compress, VideoCompressActivity.class);
		// This screen picks through tap_here_layout instead of an input-folder button.
		Jobs.pick(screen, R.id.tap_here_layout, Jobs.video("clip.mp4"));
		// Spinner position 12 is 320x240, which the target field shows before the run.
		Jobs.choose(screen, 12);
		assertEquals("320x240", Jobs.text(screen, R.id.text_target_resolution));
		File out = Jobs.run(screen, R.id.button_compress);
		assertEquals("320\n240", Jobs.probe(out, "stream=width,height"));
	}

	@Test
	public void effectIsEncodedWithMpeg4() throws Exception {
		VideoVintageActivity screen = Jobs.open(R.id.button_vintage, VideoVintageActivity.class);
		Jobs.pick(screen, R.id.button_input_folder, Jobs.video("clip.mp4"));
		// Whatever effect position 8 applies, the output must be encoded with mpeg4.
		Jobs.choose(screen, 8);
		File out = Jobs.run(screen, R.id.button_vintage);
		assertEquals("mpeg4", Jobs.probe(out, "stream=codec_name"));
	}

	@Test
	public void convertWritesTheChosenContainer() throws Exception {
		ConvertVideo screen = Jobs.open(R.id.convert_format, ConvertVideo.class);
		// A path with a space goes to ffmpeg as one argument.
		Jobs.pick(screen, R.id.button_input_folder, Jobs.video("my clip.mp4"));
		// The stored path keeps its space, so the run below proves that ffmpeg received it whole.
		assertTrue(screen.input_file_path.contains(" "));
		// Position 3 is the Matroska container, written with an mkv extension.
		Jobs.choose(screen, 3);
		File out = Jobs.run(screen, R.id.button_convert_to);
		assertTrue(out.getName(), out.getName().endsWith(".mkv"));
		assertEquals("matroska,webm", Jobs.probe(out, "format=format_name"));
	}

	@Test
	public void captureWritesTheFrameAtThePlayersPosition() throws Exception {
		CaptureScreenshot screen = Jobs.open(R.id.button_capture_screen, CaptureScreenshot.class);
		Jobs.pick(screen, R.id.button_input_folder, Jobs.video("clip.mp4"));
		// The player position is set to 1.5 s without a prepare, and the capture is taken from
		// that position.
		screen.videoView.seekTo(1500);
		File out = Jobs.run(screen, R.id.button_capture_screen);
		assertTrue(out.getName(), out.getName().matches("IMG_\\d+\\.png"));
		// A PNG frame at the source's full 352x288 size.
		assertEquals("png\n352\n288", Jobs.probe(out, "stream=codec_name,width,height"));
		assertEquals(screen.getString(R.string.notification_finished_message_desc_image), Jobs.notificationText());
	}

	@Test
	public void nothingPickedAsksForAVideo() throws Exception {
		// Each row pairs a home-menu button with the screen's job button. Only the convert screen
		// uses a different id for the two.
		int[][] screens = { { R.id.button_rotate, R.id.button_rotate }, { R.id.button_compress, R.id.button_compress },
				{ R.id.button_vintage, R.id.button_vintage }, { R.id.convert_format, R.id.button_convert_to },
				{ R.id.button_capture_screen, R.id.button_capture_screen } };
		// The classes are listed in the same order as the rows above.
		Class<?>[] classes = { VideoRotate.class, VideoCompressActivity.class, VideoVintageActivity.class,
				ConvertVideo.class, CaptureScreenshot.class };
		for (int i = 0; i < screens.length; i++) {
			android.app.Activity screen = Jobs.open(screens[i][0], classes[i].asSubclass(android.app.Activity.class));
			screen.findViewById(screens[i][1]).performClick();
			// The class name in the failure message shows which screen failed.
			assertEquals(classes[i].getSimpleName(), screen.getString(R.string.please_choose_a_video_first), Jobs.alertMessage());
		}
	}

	@Test
	public void noOptionChosenAsksForOne() throws Exception {
		// Before the first layout the spinners have reported no choice.
		VideoCompressActivity resize = Robolectric.buildActivity(VideoCompressActivity.class).create().get();
		// Resize shows its resolution alert even though no file has been picked.
		resize.findViewById(R.id.button_compress).performClick();
		assertEquals(resize.getString(R.string.please_choose_a_resolution_first), Jobs.alertMessage());

		VideoRotate rotate = Robolectric.buildActivity(VideoRotate.class).create().get();
		// The other screens pick a clip first, so the missing choice is what the alert reports.
		Jobs.pick(rotate, R.id.button_input_folder, Jobs.video("clip.mp4"));
		rotate.findViewById(R.id.button_rotate).performClick();
		assertEquals(rotate.getString(R.string.please_choose_a_rotate_option_first), Jobs.alertMessage());

		VideoVintageActivity effect = Robolectric.buildActivity(VideoVintageActivity.class).create().get();
		Jobs.pick(effect, R.id.button_input_folder, Jobs.video("clip.mp4"));
		effect.findViewById(R.id.button_vintage).performClick();
		assertEquals(effect.getString(R.string.please_choose_a_effect_first), Jobs.alertMessage());

		ConvertVideo convert = Robolectric.buildActivity(ConvertVideo.class).create().get();
		Jobs.pick(convert, R.id.button_input_folder, Jobs.video("clip.mp4"));
		convert.findViewById(R.id.button_convert_to).performClick();
		assertEquals(convert.getString(R.string.please_choose_a_format_first), Jobs.alertMessage());
	}
}

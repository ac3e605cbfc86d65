/*
 * Robolectric tests of app start and the main menu. A launch after Jobs.OUT is removed recreates
 * that directory and treats the user as new; a second launch reports an existing user, shows the
 * menu below the title and prints its labels. Then each menu button is checked to open its screen
 * class, whose inner title has text.
 */
package com.welribex.edivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Children are deleted first because File.delete removes only empty directories; listFiles
	 * returns null for a plain or missing file, which ends the recursion.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/**
	 * Prints the labels of the screen that shows, as the README's start command does.
	 */
	private static void print(View view) {
		// Depth-first, one indented line per TextView with text. A TextView is never descended
		// into, and an empty one prints nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void splashOpensTheMenu() {
		// Removed first so that the launch below starts without the directory.
		deleteAll(Jobs.OUT);
		MainActivity first = Jobs.start();
		assertFalse(first.isExistingUser);
		assertTrue(Jobs.OUT.isDirectory());
		// The second start follows the first in the same test and reports an existing user.
		MainActivity main = Jobs.start();
		assertTrue(main.isExistingUser);
		// The banner stand-in serves no ad and leaves the room under the title to the menu.
		View rotate = main.findViewById(R.id.button_rotate);
		// The container three levels above the rotate button has a non-zero height after layout,
		// and the button has some visible area.
		assertTrue(((View) rotate.getParent().getParent().getParent()).getHeight() > 0);
		assertTrue(rotate.getGlobalVisibleRect(new Rect()));
		System.out.println("EdiVid shows " + main.getClass().getSimpleName() + ":");
		print(main.findViewById(android.R.id.content));
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		// buttons and screens are parallel arrays: index i pairs a menu button with the class it
		// must open, so both must keep the same order and length.
		int[] buttons = { R.id.button_rotate, R.id.button_compress, R.id.button_extract_audio,
				R.id.button_audio_cutter, R.id.button_vintage, R.id.button_video_crop, R.id.button_capture_screen,
				R.id.create_video, R.id.convert_format, R.id.about_icon };
		Class<?>[] screens = { VideoRotate.class, VideoCompressActivity.class, ExtractAudio.class, AudioClip.class,
				VideoVintageActivity.class, VideoClip.class, CaptureScreenshot.class, CreateVideoActivity.class,
				ConvertVideo.class, AboutApp.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each screen looks up its views in onCreate, so a missing one would throw here.
			Activity screen = Jobs.open(buttons[i], screens[i].asSubclass(Activity.class));
			assertEquals(screens[i], screen.getClass());
			assertTrue(((TextView) screen.findViewById(R.id.inner_page_title)).getText().length() > 0);
		}
	}
}

/*
 * Lets the user pick an audio file, play it and choose a start and end point with a range seek
 * bar, then has ffmpeg copy that span into a new .mp3 under /sdcard/EdiVid. Either picker control
 * launches a chooser with request code 44. onActivityResult resolves the returned content URI to a
 * file path through MediaStore and passes it to onFileExplorerClicked, which shows the file size,
 * starts playback and, once the player is prepared, installs a fresh RangeSeekBar whose listener
 * keeps the time fields current. The clip button reads those fields, builds the command and gives
 * it to BaseWizard along with the output path and progress texts before calling runTranscoing.
 */
package com.welribex.edivid;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.analytics.Tracker;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;
import com.netcompss.ffmpeg4android_client.BaseWizard;

import java.io.File;

/**
 * onFileExplorerClicked is the single entry point for a chosen path; onActivityResult also routes
 * the picker result through it.
 */
public class AudioClip extends BaseWizard implements Utility.OnFileExplorerClickListener{

	ImageButton btn_back,button_input_folder;
	VideoView videoView;
	ImageView imageView;
	TextView text_duration,text_filesize;

	Button button_rotate;

	// File path
	String input_file_path = "";
	String filename = "";
	/**
	 * onPrepared rebuilds the seek bar only while this is false, and each new pick sets it back to
	 * false.
	 */
	boolean isResumed = false;
	// Timing
	String start_time,end_time,end_time2;
	int start_time_ms,end_time_ms;
	
	Tracker mTracker;
	View tap_here_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_clip);
		
		initViews();
	}

	private void initViews() {
		TextView inner_page_title = (TextView) findViewById(R.id.inner_page_title);
		inner_page_title.setTypeface(AppStaticData.mTypeFaceInnerTitles);
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		button_input_folder = (ImageButton) findViewById(R.id.button_input_folder);
		button_input_folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent
						(Intent.ACTION_PICK,
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				intent.setType("audio/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(
						intent, "Select Audio"),
						44);
			}
		});

		
		tap_here_layout=findViewById(R.id.tap_here_layout);
		tap_here_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent
						(Intent.ACTION_PICK,
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				intent.setType("audio/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(
						intent, "Select Audio"),
						44);
			}
		});
		
		videoView = (VideoView) findViewById(R.id.videoView);
		imageView = (ImageView) findViewById(R.id.imageView);
		text_duration = (TextView) findViewById(R.id.text_duration);
		text_filesize = (TextView) findViewById(R.id.text_filesize);
		
		button_rotate = (Button) findViewById(R.id.button_rotate);
		button_rotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// Checks run in order: no file chosen, then an empty or reversed range.
					// Because both millisecond values are reset to 0 when a file is prepared, the
					// range check fails until the seek bar reports a change.
					if (input_file_path.equals("")) {
						
						Utility.showDialog1(AudioClip.this, getResources().getString(R.string.please_choose_a_audio_first));
						
					} else if (start_time_ms>end_time_ms || start_time_ms==end_time_ms) {
						
						Utility.showDialog1(AudioClip.this, getResources().getString(R.string.please_select_valid_timings));
						
					} else {
						// The output name comes from Utility.getOutputFileName(filename) plus
						// .mp3; -c:a copy copies the audio stream without re-encoding it.
						String output_file_path = Utility
								.getOutputFileName(filename) + ".mp3";

						try {
							videoView.stopPlayback();
						} catch (Exception e) {
						}
						
						// Clip length as HH:MM:SS, e.g. start 65000 and end 3790000 give 3725000
						// ms: 3725 % 60 = 5 s, 62 % 60 = 2 min, 1 h, so "01:02:05". Leftover
						// milliseconds are dropped, and hours wrap at 24.
						int seconds = (end_time_ms-start_time_ms)/ 1000 % 60;
						int minutes = (end_time_ms-start_time_ms)/ (60 * 1000) % 60;
						int hours = (end_time_ms-start_time_ms)/ (60 * 60 * 1000) % 24;
						end_time2 = String.format("%02d:%02d:%02d", hours,minutes, seconds);
						
						// Paths with spaces need the argument array form
						if (input_file_path.contains(" ")) {
							String[] complexCommand = {
									"ffmpeg", "-ss",start_time,"-t",end_time2, "-i",
									input_file_path, "-c:a",
									"copy",
									"/sdcard/EdiVid/"
											+ output_file_path };
							setCommandComplex(complexCommand);
							
						}else{
							// In this string form -t follows -i and limits the output, while the
							// array form puts -t before -i as an input option; both cap the copied
							// span at end_time2 starting from start_time.
							String ffmpegcommand =
									"ffmpeg -ss "+start_time+" -i "+input_file_path
									+" -c:a copy -t "+end_time2+" "
										+ "/sdcard/EdiVid/"
										+ output_file_path;
							Log.i("ffmpegcommand", ffmpegcommand);
							setCommand(ffmpegcommand);
						}
						
						
						// BaseWizard receives the same full output path used in the command, plus
						// the progress and notification strings, before runTranscoing starts the
						// job.
						setOutputFilePath("/sdcard/EdiVid/"
								+ output_file_path);
						setProgressDialogTitle(getResources().getString(R.string.progress_dialog_title));
						setProgressDialogMessage(getResources().getString(R.string.progress_dialog_message));
						setNotificationIcon(R.drawable.app_icon);
						setNotificationMessage(getResources().getString(R.string.notification_message));
						setNotificationTitle(getResources().getString(R.string.app_name));
						setNotificationfinishedMessageTitle(getResources().getString(R.string.notification_finished_message_title));
						setNotificationfinishedMessageDesc(getResources().getString(R.string.notification_finished_message_desc_audio));
						setNotificationStoppedMessage(getResources().getString(R.string.notification_stopped_message));

						runTranscoing();

						
					}

				} catch (Exception e) {
					// Any failure while building or starting the job is only logged, and the
					// analytics event below is still sent.
					Log.e("Video rotate transcoding error", e.toString());
				}
			
				try {
					Utility.sendClickEvent(mTracker, "CropAudioScreen", "Clicked", "Crop Audio");
				} catch (Exception e) {
				}
			}
		});
		
		try {
			mTracker = Utility.initialiseTracker(this, "CropAudioScreen");
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Utility.callAnimLToR(AudioClip.this);
		
	}
	
	@Override
	public void onFileExplorerClicked(String input_path) {
		isResumed = false;
		input_file_path = input_path;
		// A null path becomes "", so a later clip click shows the choose-audio dialog instead of
		// building a command.
		if (input_file_path == null) {
			input_file_path = "";
		}

		tap_here_layout.setVisibility(View.GONE);
		
		try {
			File input_file = new File(input_file_path);
			filename = input_file.getName();
			// "clip.mp3" becomes "clip". A name without a dot makes substring throw, which is
			// caught, so filename keeps the full name and the size text is not updated.
			filename = filename.substring(0, filename.lastIndexOf("."));
			// Integer division by 1024 runs first, e.g. 5767168 bytes gives 5632, then 5632 /
			// 1024.0 = 5.5, shown as "5.50 MB".
			float f_filesize = input_file.length() / 1024L / 1024.0F;// In MB
			text_filesize.setText(String.format("%.2f", f_filesize) + " MB");
		} catch (Exception e) {
		}
		
		try {
			Uri uri = Uri.parse(input_file_path);

			MediaController mediaController = new MediaController(
					AudioClip.this);
			mediaController.setPadding(10, 10, 10, 10);
			mediaController.setEnabled(true);
			mediaController.setAnchorView(imageView);

			videoView.setMediaController(mediaController);
			videoView.requestFocus();

			videoView.setVideoURI(uri);
			videoView.start();
			videoView.getCurrentPosition();

			final EditText start_time_edit = (EditText) findViewById(R.id.start_time_edit);
			final EditText end_time_edit = (EditText) findViewById(R.id.end_time_edit);

			
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Converts the duration to HH:MM:SS for the labels, resets both millisecond
					// bounds to 0, and builds a new seek bar spanning 0 to the duration.
					// removeAllViews keeps repeated picks from stacking bars in the seek layout.
					if (!isResumed) {
						videoView.start();
						final int duration = mp.getDuration();
						int seconds = duration / 1000 % 60;
						int minutes = duration / (60 * 1000) % 60;
						int hours = duration / (60 * 60 * 1000) % 24;

						String media_length = String.format("%02d:%02d:%02d", hours,
								minutes, seconds);

						text_duration.setText(media_length);
						start_time_edit.setText("00:00:00");
						end_time_edit.setText(media_length);

						start_time_ms = 0;
						end_time_ms = 0;
						final RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, duration,
								AudioClip.this);

						seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
							@Override
							public void onRangeSeekBarValuesChanged(
									RangeSeekBar<?> bar, Integer minValue,
									Integer maxValue) {

								// Both thumbs are converted on every change, e.g. 90500 ms gives
								// 90 % 60 = 30 s and 1 min, so "00:01:30"; this truncated string
								// is what the ffmpeg -ss argument uses.
								start_time_ms = minValue;
								
								int seconds = minValue / 1000 % 60;
								int minutes = minValue / (60 * 1000) % 60;
								int hours = minValue / (60 * 60 * 1000) % 24;

								start_time_edit.setText(String.format(
										"%02d:%02d:%02d", hours, minutes, seconds));
								start_time=String.format(
										"%02d:%02d:%02d", hours, minutes, seconds);
								
								end_time_ms = maxValue;
								
								seconds = maxValue / 1000 % 60;
								minutes = maxValue / ( 60*1000) % 60;
								hours = maxValue / (60 * 60*1000) % 24;

								end_time_edit.setText(String.format(
										"%02d:%02d:%02d", hours, minutes, seconds));
								end_time=String.format(
										"%02d:%02d:%02d", hours, minutes, seconds);

							}
						});

						// add RangeSeekBar to pre-defined layout
						ViewGroup layout = (ViewGroup) findViewById(R.id.seek);
						layout.removeAllViews();
						layout.addView(seekBar);
						
					}
				}
			});

		} catch (Exception e) {
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// resultCode is not checked. After a cancelled pick, data is null and the call throws,
		// which is caught, so the current selection stays as it was.
		if (requestCode == 44) {
			try {
			
				Uri selectedUri =  data.getData();
				
				String[] filePathColumn = {MediaStore.Audio.Media.DATA};
				Cursor cursor = getContentResolver().query(selectedUri,
						filePathColumn, null, null, null);
				String selectedPath;
				try {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					selectedPath = cursor.getString(columnIndex);
				} finally {
					// The cursor is closed even if reading the DATA column throws; that exception
					// then reaches the outer catch, so onFileExplorerClicked is not called.
					cursor.close();
				}
				
				
				onFileExplorerClicked(selectedPath);
			} catch (Exception e) {
			}

		}
	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		try {
			// Playback restarts whenever the screen resumes and is paused in onStop, and
			// exceptions from either call are swallowed.
			videoView.start();
		} catch (Exception e) {
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		
		try {
			videoView.pause();
		} catch (Exception e) {
		}
	}

}

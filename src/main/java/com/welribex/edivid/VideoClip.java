/*
 * Lets the user pick a video from the media store, previews it, and trims it to a range chosen on
 * a range bar by running an ffmpeg stream copy into /sdcard/EdiVid. The gallery pick returns a
 * content URI that onActivityResult turns into a file path and hands to onFileExplorerClicked.
 * That method fills the size label, loads the preview and, once the player is prepared, shows
 * resolution and length and installs a fresh range bar. The bar's listener writes start_time_ms,
 * end_time_ms and start_time, which the trim button then reads to build the command and start the
 * BaseWizard transcoding run. onResume and onStop resume and pause the preview.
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

public class VideoClip extends BaseWizard implements Utility.OnFileExplorerClickListener {

	Tracker mTracker;
	VideoView videoView;
	ImageView placeholder_image;
	TextView text_duration,text_resolution, text_filesize;
	View tap_here_layout;
	ImageButton button_input_folder, btn_back;
	Button button_rotate;
	/**
	 * start_time and end_time hold the bar's ends as hh:mm:ss text, and end_time2 holds the
	 * trimmed length worked out at click time. start_time stays null until the bar is first moved.
	 */
	String input_file_path = "", filename= "", start_time, end_time, end_time2;
	/**
	 * Range bar positions in milliseconds. Both are 0 until the bar of the prepared video is
	 * first moved.
	 */
	int start_time_ms ,end_time_ms;
	/**
	 * Gates onPrepared, which resets labels and the range bar only while this is false;
	 * onFileExplorerClicked sets it false for each new video.
	 */
	boolean isResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_clip);
		initViews();
	}

	private void initViews()
	{
		TextView inner_page_title = (TextView) findViewById(R.id.inner_page_title);
		inner_page_title.setTypeface(AppStaticData.mTypeFaceInnerTitles);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		button_input_folder = (ImageButton)findViewById(R.id.button_input_folder);
		button_input_folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				// Request code 33 is the value onActivityResult matches to resolve the picked
				// video.
				startActivityForResult(intent, 33);
			}
		});

		tap_here_layout = findViewById(R.id.tap_here_layout);
		tap_here_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same picker as the folder button, so tapping the empty preview area also starts
				// a selection.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				startActivityForResult(intent, 33);
			}
		});

		videoView = (VideoView)findViewById(R.id.videoView);
		placeholder_image = (ImageView) findViewById(R.id.placeholder_image);
		text_resolution = (TextView) findViewById(R.id.text_resolution);
		text_duration = (TextView) findViewById(R.id.text_duration);
		text_filesize = (TextView) findViewById(R.id.text_filesize);

		button_rotate = (Button)findViewById(R.id.button_rotate);
		button_rotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: first a video must be loaded, then the range must be
				// non-empty. Both times stay 0 until the bar moves, so passing the second check
				// also means start_time has been set before the command uses it.
				if(input_file_path.equals(""))
				{
					Utility.showDialog1(VideoClip.this, getResources().getString(R.string.please_choose_a_video_first));
				}
				else if(start_time_ms > end_time_ms || start_time_ms == end_time_ms)
				{
					Utility.showDialog1(VideoClip.this, getResources().getString(R.string.please_select_valid_timings));
				}
				else
				{
					try
					{
						// Stops the preview before the job starts; a failure here is ignored so
						// the trim still goes ahead.
						videoView.stopPlayback();
					}
					catch(Exception ex){}
					try
					{		
						// The same output name is later given to setOutputFilePath, so the
						// command's target and BaseWizard's output path match.
						String output_file_path = Utility.getOutputFileName(filename)+".mp4";

						//Converting milliseconds into hh:mm:ss 
						// ffmpeg's -t takes a duration, not an end position, so the end is sent as
						// length. For example, 65000 to 185000 ms gives 120000 ms, which is
						// "00:02:00".
						int milliSeconds = end_time_ms - start_time_ms;
						int seconds = (milliSeconds / 1000) % 60;
						int minutes = (milliSeconds / (1000 * 60)) % 60;
						// Hours wrap at 24, so a length of 25 hours would be written as 01:00:00.
						int hours = (milliSeconds / (1000 * 60 * 60)) % 24;

						end_time2 = String.format("%02d:%02d:%02d",hours, minutes, seconds);

						// The array form keeps a path that has spaces as a single element; the
						// joined string form is used only when the path has none.
						if( input_file_path.contains(" ") )//if the path contains spaces...
						{
							// -ss comes before -i so the input is sought to the start time, and
							// both streams are copied without re-encoding.
							String[] ffmpegcommand = {	"ffmpeg",
									"-ss",
									start_time,
									"-i",
									input_file_path,
									"-c:v",
									"copy",
									"-c:a",
									"copy",
									"-t",
									end_time2,
									"/sdcard/EdiVid/"+output_file_path };
							setCommandComplex(ffmpegcommand);
						}
						else
						{
							String ffmpegcommand= "ffmpeg -ss "+ start_time +" -i "+ input_file_path+ " -c:v copy -c:a copy -t "+end_time2+" /sdcard/EdiVid/"+output_file_path;
							Log.i("ffmpegcommand",ffmpegcommand);
							setCommand(ffmpegcommand);
						}

						// All BaseWizard settings are applied before runTranscoing, which is
						// called last.
						setOutputFilePath("/sdcard/EdiVid/"+output_file_path);
						setProgressDialogTitle(getResources().getString(R.string.progress_dialog_title));
						setProgressDialogMessage(getResources().getString(R.string.progress_dialog_message));
						setNotificationIcon(R.drawable.app_icon);
						setNotificationMessage(getResources().getString(R.string.notification_message));
						setNotificationTitle(getResources().getString(R.string.app_name));
						setNotificationfinishedMessageTitle(getResources().getString(R.string.notification_finished_message_title));
						setNotificationfinishedMessageDesc(getResources().getString(R.string.notification_finished_message_desc_video));
						setNotificationStoppedMessage(getResources().getString(R.string.notification_stopped_message));
						runTranscoing();
					}
					catch (Exception e)
					{
						Log.e("Video rotate transcoding error", e.toString());
					}
				}
				try
				{
					// The click is tracked whether or not validation passed; a null tracker or a
					// send failure is ignored.
					Utility.sendClickEvent(mTracker,"CropVideoScreen", "Clicked", "CropVideo");
				}
				catch(Exception ex){}
			}
		});
		
		try
		{
			// If setup fails, mTracker stays null; later sendClickEvent calls sit inside try
			// blocks.
			mTracker = Utility.initialiseTracker(VideoClip.this,"CropVideoScreen");
		}
		catch(Exception ex){}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utility.callAnimLToR(VideoClip.this);
	}

	@Override
	public void onFileExplorerClicked(String input_path) {
		// Resetting isResumed lets the next onPrepared rebuild the labels and range bar for this
		// video.
		isResumed = false;
		videoView.setVisibility(View.VISIBLE);
		placeholder_image.setVisibility(View.GONE);
		tap_here_layout.setVisibility(View.GONE);
		input_file_path = input_path;
		// A null path becomes empty, which the trim button treats as no video chosen.
		if(input_file_path == null)
		{
			input_file_path = "";
		}
		try
		{
			File file = new File(input_file_path);
			filename = file.getName();
			// Strips the extension. For a name with no dot, lastIndexOf gives -1 and substring
			// throws, so filename keeps the full name and the size label is not updated.
			filename = filename.substring(0, filename.lastIndexOf("."));
			
			// Divides to whole KB first, then to float MB: 5,242,880 bytes gives 5120 KB, shown as
			// "5.00 MB".
			float mb = file.length() / 1024L / 1024.0f;
			text_filesize.setText(String.format("%.2f", mb) + " MB");
		}
		catch(Exception ex){}

		try
		{
			Uri uri = Uri.parse(input_file_path);
			MediaController mediaController = new MediaController(VideoClip.this);
			mediaController.setPadding(10, 10, 10, 10);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			// Loading is asynchronous; the prepared listener set below does the per-video setup
			// once the player is ready.
			videoView.setVideoURI(uri);
			videoView.getCurrentPosition();

			final EditText start_time_edit = (EditText)findViewById(R.id.start_time_edit);
			final EditText end_time_edit = (EditText)findViewById(R.id.end_time_edit);

			Button start_time_button = (Button)findViewById(R.id.start_time_button);
			Button end_time_button = (Button)findViewById(R.id.end_time_button);

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if(!isResumed)
					{
						videoView.start();	
						int videowidth = mp.getVideoWidth();
						int videoheight = mp.getVideoHeight();
						text_resolution.setText(videowidth+"\tx\t"+videoheight);
							
						// For example, 3,725,000 ms gives 1 h, 2 min and 5 s, shown as 1:02:05
						// with unpadded hours. The end field starts with this same string.
						int milliSeconds = mp.getDuration();
						int seconds = (milliSeconds / 1000) % 60;
						int minutes = (milliSeconds / (1000 * 60)) % 60;
						int hours = (milliSeconds / (1000 * 60 * 60)) % 24;

						String media_length = String.format("%d:%02d:%02d",hours, minutes, seconds);

						text_duration.setText(""+media_length);
						
						start_time_edit.setText("00:00:00");
						end_time_edit.setText(media_length);

						// A new bar has no range chosen yet, so an earlier bar's times are dropped.
						start_time_ms = 0;
						end_time_ms = 0;
						// The bar spans 0 to the full duration in milliseconds, so its values go
						// straight into start_time_ms and end_time_ms.
						RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, mp.getDuration(), VideoClip.this);
						seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
							@Override
							public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

								// Both ends are recomputed on every change, keeping the text
								// fields, the string times and the millisecond values in step.
								start_time_ms = minValue;
								//Converting milliseconds into hh:mm:ss 
								int milliSeconds = minValue;
								int seconds = (milliSeconds / 1000) % 60;
								int minutes = (milliSeconds / (1000 * 60)) % 60;
								int hours = (milliSeconds / (1000 * 60 * 60)) % 24;
								start_time_edit.setText(String.format("%02d:%02d:%02d",hours, minutes, seconds));
								start_time = String.format("%02d:%02d:%02d",hours, minutes, seconds);
								

								end_time_ms = maxValue;
								//Converting milliseconds into hh:mm:ss 
								milliSeconds = maxValue;
								seconds = (milliSeconds / 1000) % 60;
								minutes = (milliSeconds / (1000 * 60)) % 60;
								hours = (milliSeconds / (1000 * 60 * 60)) % 24;
								end_time_edit.setText(String.format("%02d:%02d:%02d",hours, minutes, seconds));
								end_time = String.format("%02d:%02d:%02d",hours, minutes, seconds);
							}
						});

						// add RangeSeekBar to pre-defined layout
						ViewGroup layout = (ViewGroup) findViewById(R.id.seek);
						// Clearing the container first leaves only the current video's bar when
						// another video is picked.
						layout.removeAllViews();
						layout.addView(seekBar);

					}
				}
			});
		}
		catch(Exception ex)
		{

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode == 33 )
		{
			try
			{
				// A cancelled pick leaves data null, so this throws and is caught with nothing
				// changed.
				Uri selectedUri = data.getData();
				// Asks for the DATA column to turn the content URI into a file path that File and
				// ffmpeg can use.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedUri,filePathColumn, null, null, null);
				String selectedPath;
				try {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					selectedPath = cursor.getString(columnIndex);
				} finally {
					// Closing in finally releases the cursor even when reading the column fails.
					cursor.close();
				}
				onFileExplorerClicked(selectedPath);
			}
			catch(Exception ex){}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try
		{
			// Resumes the preview that onStop paused; any exception is ignored.
			videoView.start();
		}
		catch(Exception ex){}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try
		{
			// Pauses rather than stops, so onResume can continue the same video.
			videoView.pause();
		}
		catch(Exception ex){}
	}
}

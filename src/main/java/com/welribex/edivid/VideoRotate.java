/*
 * Lets the user pick a video through the system media picker, preview it with its resolution,
 * duration and size, and rotate it with an ffmpeg transpose filter. The picker result arrives in
 * onActivityResult, which resolves the content Uri to a file path and passes it to
 * onFileExplorerClicked. That method stores the path and base name in fields and starts the
 * preview. The spinner writes rotate_value, and the rotate button reads both fields, builds the
 * command, sets the BaseWizard progress and notification text, and calls runTranscoing last.
 */
package com.welribex.edivid;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.analytics.Tracker;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;
import com.netcompss.ffmpeg4android_client.BaseWizard;

import java.io.File;

public class VideoRotate extends BaseWizard implements Utility.OnFileExplorerClickListener{

	View tap_here_layout;
	ImageButton btn_back, button_input_folder;
	VideoView videoView;
	TextView text_resolution, text_duration, text_filesize;

	Spinner spinner_select;

	Button button_rotate;
	/**
	 * Analytics labels, looked up by the same index the spinner stores in rotate_value; entry i
	 * describes what ffmpeg's transpose=i does.
	 */
	String[] rotate_options = {"90* counter-clockwise & vertical flip","90* clockwise","90* counter-clockwise","90* clockwise and vertical flip"};
	
	/**
	 * Holds the transpose value "0" to "3" chosen in the spinner; it stays empty until a
	 * selection, and the rotate button treats empty as no option chosen.
	 */
	String rotate_value = "";
	/**
	 * Absolute file path of the picked video, or empty when nothing is picked or the picker
	 * returned no path.
	 */
	String input_file_path = "";

	// filename without ext.
	String filename = ""; 

	Handler handler = new Handler();
	
	/**
	 * Checked in the preview's prepared callback; each new pick resets it to false so that
	 * playback starts and the info labels are filled.
	 */
	boolean isResumed = false;
	
	
	/**
	 * Stays null if initialiseTracker throws; every send through it is wrapped in a try block.
	 */
	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_rotate);

		initViews();
	}

	private void initViews() {
		TextView inner_page_title = (TextView) findViewById(R.id.inner_page_title);
		inner_page_title.setTypeface(AppStaticData.mTypeFaceInnerTitles);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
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
				// Request code 33 is the one onActivityResult matches, and the tap-here area below
				// uses the same code.
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				i.setType("video/*");
				startActivityForResult(i, 33);
			}
		});
		
		tap_here_layout = findViewById(R.id.tap_here_layout);
		tap_here_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				i.setType("video/*");
				startActivityForResult(i, 33);
			}
		});
		
		videoView = (VideoView) findViewById(R.id.videoView);
		text_resolution = (TextView) findViewById(R.id.text_resolution);
		text_duration = (TextView) findViewById(R.id.text_duration);
		text_filesize = (TextView) findViewById(R.id.text_filesize);
		
		
		spinner_select = (Spinner) findViewById(R.id.spinner_select);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.video_rotate_options));
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_select.setAdapter(adapter1);
		spinner_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				spinner_select.setSelection(position);
				// Maps the spinner position straight to the transpose value, so choosing the third
				// entry (position 2) yields transpose=2.
				switch (position) {
				case 0:
					rotate_value = "0";
					break;
				case 1:
					rotate_value = "1";
					break;
				case 2:
					rotate_value = "2";
					break;
				case 3:
					rotate_value = "3";
					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		button_rotate = (Button) findViewById(R.id.button_rotate);
		button_rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try{
					// Ends the preview before transcoding; a failure here is ignored so the rotate
					// still proceeds.
					videoView.stopPlayback();
				}
				catch(Exception e)
				{
					
				}
				try{
					// The output name comes from the input's base name plus .mp4 and is written
					// under /sdcard/EdiVid/, the same path later passed to setOutputFilePath.
					String output_file_path = (Utility.getOutputFileName(filename))+".mp4";
					
					// The video check runs before the option check, so with neither set only the
					// video dialog is shown.
					if(input_file_path.equals("")){
						Utility.showDialog1(VideoRotate.this, getResources().getString(R.string.please_choose_a_video_first));
					}
					else if(rotate_value.equals("")){
						Utility.showDialog1(VideoRotate.this, getResources().getString(R.string.please_choose_a_rotate_option_first));
					}
					else
					{
						String ffmpegcommand;
						// A path containing a space is passed in the argument-array form so it
						// stays one element; other paths go into a single command string.
						if (input_file_path.contains(" ")) {

							String[] complexCommand = { "ffmpeg", "-i",
									input_file_path, "-acodec", "copy", "-vf",
									"transpose="+rotate_value, "/sdcard/EdiVid/" + output_file_path};
							setCommandComplex(complexCommand);

						} else {
							
							// for rotation
							ffmpegcommand = "ffmpeg -i "+input_file_path+" -acodec copy -vf transpose="+rotate_value+" "+ "/sdcard/EdiVid/" + output_file_path;
							setCommand(ffmpegcommand);
						}
						
						// These settings are all made before runTranscoing is called.
						setOutputFilePath("/sdcard/EdiVid/" + output_file_path);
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
				}catch(Exception e){
					// Any failure while building or starting the job is only logged.
					Log.e("Video rotate transcoding error", e.toString());
				}
				try{
					// While rotate_value is still empty, parseInt throws and the catch drops the
					// event, so only a chosen option is reported.
					Utility.sendClickEvent(mTracker, "RotateScreen", "Clicked", rotate_options[Integer.parseInt(rotate_value)]);
				}catch(Exception e)
				{
					
				}
			}
		});
		
		try{
			mTracker = Utility.initialiseTracker(this, "RotateScreen");
		}catch(Exception e)
		{
			
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs the transition animation after the superclass handles back.
		Utility.callAnimLToR(this);
	}
	
	@Override
	public void onFileExplorerClicked(String input_path) {
		isResumed = false;
		// Showing the player and hiding the tap-here area replaces the empty state with the
		// preview.
		videoView.setVisibility(View.VISIBLE);
		tap_here_layout.setVisibility(View.GONE);
		
		input_file_path = input_path;
		// A null path becomes empty, which the rotate button reports as no video chosen.
		if(input_file_path == null)
		{
			input_file_path = "";
		}
		
		try{
			File file = new File(input_file_path);
			filename = file.getName();
			// Strips the extension, e.g. clip.final.mp4 gives clip.final; a name with no dot makes
			// substring throw, so filename and the size label keep their old values.
			filename = filename.substring(0, filename.lastIndexOf("."));
			// Bytes are divided by 1024 as integers first, then as a float: 5767168 bytes gives
			// 5632, then 5.5, shown as 5.50 MB.
			float filelength = file.length()/1024L/1024.0F;
			text_filesize.setText(String.format("%.2f", filelength)+" MB");
		}catch(Exception e)
		{
			
		}
		
		try {
			Uri video = Uri.parse(input_file_path);
			MediaController mediaController = new MediaController(this);
			mediaController.setPadding(10, 10, 10, 10);
			videoView.setMediaController(mediaController);
			mediaController.setAnchorView(videoView);
			videoView.setVideoURI(video);
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					if(!isResumed){
					videoView.start();
					
					// Size and duration are read only here, once the player is prepared.
					int v_width = mp.getVideoWidth();
					int v_height = mp.getVideoHeight();
					
					text_resolution.setText(v_width+"\tx\t"+v_height);
					
					int time_m = mp.getDuration();
					
					// For 3725000 ms: seconds 3725 % 60 = 5, minutes 62 % 60 = 2, hours 1, printed
					// as 1:02:05; hours wrap back to 0 at 24.
					int seconds = (time_m / 1000) % 60;
					int minutes = (time_m / (1000 * 60)) % 60;
					int hours   = (time_m / (1000 * 60 * 60)) % 24;
					String media_length = String.format("%d:%02d:%02d", hours, minutes, seconds);
					text_duration.setText(""+media_length);
				}
				}
			});
			
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 33) {
			try {
				// If data or its Uri is null, the exception is caught and the current selection is
				// kept.
				Uri selectedUri = data.getData();
				// Asks the content resolver for the file-system path column of the picked item.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
				String selectedPath;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					selectedPath = cursor.getString(columnIndex);
				} finally {
					// The cursor is closed even when reading the row fails; the outer catch then
					// skips the call below.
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
			// Resumes the preview on return; any failure, such as no video being set, is ignored.
			videoView.start();
		} catch (Exception e) {

		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Pauses rather than stops, so onResume can continue the same video.
			videoView.pause();
			
		} catch (Exception e) {

		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

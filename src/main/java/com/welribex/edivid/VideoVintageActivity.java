/*
 * Lets the user pick a video, preview it with its resolution, duration and size, and apply one of
 * ten ffmpeg curves presets to produce a new MP4. The picker result is resolved to a file path in
 * onActivityResult and handed to onFileExplorerClicked. That method fills input_file_path and
 * filename and prepares the preview. The spinner stores its position in option_selected, and the
 * apply button checks both values, builds the command, sets the BaseWizard dialog and notification
 * text, and calls runTranscoing last.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.analytics.Tracker;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;
import com.netcompss.ffmpeg4android_client.BaseWizard;

import java.io.File;

public class VideoVintageActivity extends BaseWizard implements Utility.OnFileExplorerClickListener{

	View tap_here_layout;
	ImageButton btn_back, button_input_folder;
	VideoView videoView;
	ImageView placeholder_image;
	TextView text_resolution, text_duration, text_filesize;

	Spinner spinner_select;

	Button button_vintage;
	
	String compress_value = "";
	String input_file_path = "";

	// filename without ext.
	String filename = ""; 

	/**
	 * Remains null if initialiseTracker throws; sends to it are wrapped in a try block.
	 */
	Tracker mTracker;
	
	/**
	 * 99 marks that no effect is chosen; any spinner position replaces it and then indexes
	 * effect_options.
	 */
	int option_selected = 99;
	/**
	 * Preset names passed as curves=<name>; their order has to match the spinner's resource list,
	 * since the position is used as the index.
	 */
	String[] effect_options = {"vintage","color_negative","cross_process","darker","increase_contrast","lighter","linear_contrast","medium_contrast","negative","strong_contrast"};
	String[] effect_options_shown = {"Vintage","Color Negative","Cross Process","Darker","Increase Contrast","Lighter","Linear Contrast","Medium Contrast","Negative","Strong Contrast"};

	/**
	 * Read by the prepared callback, which starts playback and fills the labels only while it is
	 * false; each pick sets it to false.
	 */
	boolean isResumed = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_vintage);
		
		initViews();
	}

	private void initViews() {
		
		TextView inner_page_title = (TextView) findViewById(R.id.inner_page_title);
		inner_page_title.setTypeface(AppStaticData.mTypeFaceInnerTitles);
		
		// Reset here as well, so a fresh layout starts with no effect chosen.
		option_selected = 99;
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
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				i.setType("video/*");
				// Request code 33 is the one onActivityResult checks, and the tap-here area below
				// uses the same code.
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
		placeholder_image = (ImageView) findViewById(R.id.placeholder_image);
		text_resolution = (TextView) findViewById(R.id.text_resolution);
		text_duration = (TextView) findViewById(R.id.text_duration);
		text_filesize = (TextView) findViewById(R.id.text_filesize);
		
		
		spinner_select = (Spinner) findViewById(R.id.spinner_select);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.video_effects_options));
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_select.setAdapter(adapter1);
		spinner_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				spinner_select.setSelection(position);
				// The raw position is kept as the index, e.g. position 2 selects cross_process.
				option_selected = position;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		button_vintage = (Button) findViewById(R.id.button_vintage);
		button_vintage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try{
					// Stops the preview first; any failure is ignored so the effect is still
					// applied.
					videoView.stopPlayback();
				}
				catch(Exception e)
				{
					
				}
				
				// Validation happens before the try block, with the video checked ahead of the
				// effect, so with neither set only the video dialog is shown.
				if(input_file_path.equals("")){
					Utility.showDialog1(VideoVintageActivity.this, getResources().getString(R.string.please_choose_a_video_first));
				}
				else if(option_selected == 99){
					Utility.showDialog1(VideoVintageActivity.this, getResources().getString(R.string.please_choose_a_effect_first));
				}
				else
				{
					try{
					
					// The output is the input's base name plus .mp4 under /sdcard/EdiVid/, the
					// same path given to setOutputFilePath below.
					String output_file_path = (Utility.getOutputFileName(filename))+".mp4";
					
					String ffmpegcommand;
					// A path containing a space goes into the argument-array form so it stays one
					// element; other paths are joined into one command string.
					if (input_file_path.contains(" ")) {

						// -c:v mpeg4 picks the encoder for the filtered video, while -acodec copy
						// leaves the audio stream as it is.
						String[] complexCommand = { "ffmpeg", "-i",
								input_file_path, "-acodec", "copy", "-c:v", "mpeg4", "-vf",
								"curves="+effect_options[option_selected], "/sdcard/EdiVid/" + output_file_path};
						setCommandComplex(complexCommand);

					} else {
						
						// for curves
						ffmpegcommand = "ffmpeg -i "+input_file_path+" -acodec copy -c:v mpeg4 -vf curves="+effect_options[option_selected]+" "+ "/sdcard/EdiVid/" + output_file_path;
						setCommand(ffmpegcommand);
					}
					
					// All of these settings are made before runTranscoing is called.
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
				}catch(Exception e){
					// A failure while building or starting the job is only logged.
					Log.e("Video rotate transcoding error", e.toString());
				}	
				}
				
				try{
					// If no effect was chosen, index 99 is out of range and the catch drops the
					// event.
					Utility.sendClickEvent(mTracker, "ApplyEffectScreen", "Clicked", effect_options[option_selected]);
				}catch(Exception e)
				{
					
				}
			}
		});
		
		try{
			mTracker = Utility.initialiseTracker(this, "ApplyEffectScreen");
		}catch(Exception e)
		{
			
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utility.callAnimLToR(this);
	}
	
	@Override
	public void onFileExplorerClicked(String input_path) {
		isResumed = false;
		videoView.setVisibility(View.VISIBLE);
		// Hides both the placeholder image and the tap-here area so that only the player shows.
		placeholder_image.setVisibility(View.GONE);
		tap_here_layout.setVisibility(View.GONE);
		
		input_file_path = input_path;
		// A null path becomes empty, which the apply button reports as no video chosen.
		if(input_file_path == null)
		{
			input_file_path = "";
		}
		
		try{
			File file = new File(input_file_path);
			filename = file.getName();
			// Keeps everything before the last dot; without a dot, substring throws, and filename
			// and the size label keep their earlier values.
			filename = filename.substring(0, filename.lastIndexOf("."));
			// Integer division by 1024 runs before the float one: 3145728 bytes gives 3072, then
			// 3.0, shown as 3.00 MB; 1500 bytes gives 1, then about 0.001, shown as 0.00 MB.
			float filelength = file.length()/1024L/1024.0F;
			text_filesize.setText(String.format("%.2f", filelength)+" MB");
		}catch(Exception e)
		{
			
		}
		
		try {
			Uri video = Uri.parse(input_file_path);
			MediaController mediaController = new MediaController(this);
			mediaController.setPadding(10, 10, 10, 10);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.setVideoURI(video);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Fills the labels only after preparation, when the player can report size and
					// duration.
					if(!isResumed){
					videoView.start();
					
					int v_width = mp.getVideoWidth();
					int v_height = mp.getVideoHeight();
					
					text_resolution.setText(v_width+"\tx\t"+v_height);
					
					int time_m = mp.getDuration();
					
					// For 59999 ms: seconds 59, minutes 0, hours 0, printed as 0:00:59; hours wrap
					// back to 0 at 24.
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
				// If no Uri came back, the exception is caught and the current video stays
				// selected.
				Uri selectedUri = data.getData();
				// Requests the file-system path column of the picked media item.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
				String selectedPath;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					selectedPath = cursor.getString(columnIndex);
				} finally {
					// Closing happens whether or not the row could be read; after a failure, the
					// outer catch skips the call below.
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
			// Restarts the preview on return; any failure, such as no video being loaded, is
			// ignored.
			videoView.start();
		} catch (Exception e) {

		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Pausing keeps the position, so onResume continues the same video.
			videoView.pause();
			
		} catch (Exception e) {

		}
	}
}

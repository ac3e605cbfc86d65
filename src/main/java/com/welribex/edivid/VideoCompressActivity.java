/*
 * Lets the user pick a video, previews it, and rescales it with ffmpeg to one of a fixed list of
 * frame sizes, writing the result under /sdcard/EdiVid. onActivityResult turns the gallery result
 * into a file path and passes it to onFileExplorerClicked, which fills the size label and loads
 * the preview. Once the player is prepared, its resolution and length are shown. The spinner
 * stores the chosen index in option_selected, and the compress button checks that index and the
 * input path before it builds the command and starts the BaseWizard transcoding run. onResume and
 * onStop resume and pause the preview.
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

public class VideoCompressActivity extends BaseWizard implements Utility.OnFileExplorerClickListener {

	Tracker mTracker;
	VideoView videoView;
	ImageView placeholder_image;
	TextView text_duration,text_target_resolution, text_resolution, text_filesize;
	Button button_compress;
	View tap_here_layout;
	Spinner spinner_select;
	/**
	 * Each entry is a WIDTHxHEIGHT string passed as is to ffmpeg's -s:v and shown as the target
	 * label. Spinner positions index into this array.
	 */
	String[] compress_options = {"1024x768","768x1024","800x600","600x800","720x480","480x720","640x480","480x640","480x360","360x480","480x320","320x480","320x240","240x360","240x160","160x240"};
	String compress_value = "";
	String input_file_path = "", filename ="";
	ImageButton button_input_folder, btn_back;
	/**
	 * 99 marks that no size has been chosen; a real spinner position is 0 to 15.
	 */
	int option_selected =99;
	/**
	 * Checked only in onPrepared, and reset to false for each new video.
	 */
	boolean isResumed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_compress);
		initViews();
	}

	private void initViews()
	{
		TextView inner_page_title = (TextView) findViewById(R.id.inner_page_title);
		inner_page_title.setTypeface(AppStaticData.mTypeFaceInnerTitles);
		
		// Reset here so a newly created screen starts with no size chosen.
		option_selected =99;
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tap_here_layout = findViewById(R.id.tap_here_layout);
		tap_here_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				// Request code 33 is the value matched in onActivityResult.
				startActivityForResult(intent, 33);
			}
		});
		
		button_input_folder = (ImageButton) findViewById(R.id.button_input_folder);
		button_input_folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				startActivityForResult(intent, 33);
			}
		});

		videoView = (VideoView)findViewById(R.id.videoView);
		placeholder_image = (ImageView) findViewById(R.id.placeholder_image);
		text_resolution = (TextView) findViewById(R.id.text_resolution);
		text_duration = (TextView) findViewById(R.id.text_duration);
		text_target_resolution = (TextView) findViewById(R.id.text_target_resolution);
		text_filesize = (TextView) findViewById(R.id.text_filesize);

		spinner_select = (Spinner)findViewById(R.id.spinner_select);

		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, compress_options);
		// Drop down layout style
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spinner_select.setAdapter(dataAdapter1);

		spinner_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				spinner_select.setSelection(position);
				// The stored index selects both the label text and the -s:v value used later.
				option_selected = position;
				text_target_resolution.setText(compress_options[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		button_compress = (Button)findViewById(R.id.button_compress);
		button_compress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					// Playback stops on every click, even when validation then fails.
					videoView.stopPlayback();
				}
				catch(Exception ex){}
				// The size is checked before the video, so with neither set only the resolution
				// prompt is shown.
				if(option_selected == 99)
				{
					Utility.showDialog1(VideoCompressActivity.this, getResources().getString(R.string.please_choose_a_resolution_first));
				}
				else if(input_file_path.equals(""))
				{
					Utility.showDialog1(VideoCompressActivity.this, getResources().getString(R.string.please_choose_a_video_first));
				}
				else
				{
					try
					{
						String output_file_path = Utility.getOutputFileName(filename)+".mp4";

						// The array form keeps a path that has spaces as a single element; the
						// joined string form is used only when the path has none.
						if( input_file_path.contains(" ") )//if the path contains spaces...
						{
							// -acodec copy passes the audio through unchanged, while -s:v scales
							// the video, so only the video stream is re-encoded.
							String[] ffmpegcommand = {	"ffmpeg", 
									"-i", 
									input_file_path, 
									"-acodec", 
									"copy", 
									"-s:v",
									compress_options[option_selected], 
									"/sdcard/EdiVid/"+output_file_path 
							};
							setCommandComplex(ffmpegcommand);
						}
						else
						{
							String ffmpegcommand= "ffmpeg -i "+ input_file_path+ " -acodec copy -s:v "+compress_options[option_selected]+" /sdcard/EdiVid/"+output_file_path;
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
					// The event label is the chosen size string; any failure, including a missing
					// tracker, is ignored.
					Utility.sendClickEvent(mTracker,"ResizeScreen", "Clicked", compress_options[option_selected]);
				}
				catch(Exception ex){}
			}
		});
		
		try
		{
			// If setup fails, mTracker stays null; the click handler's send is wrapped in try.
			mTracker = Utility.initialiseTracker(VideoCompressActivity.this,"ResizeScreen");
		}
		catch(Exception ex){}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utility.callAnimLToR(VideoCompressActivity.this);
	}

	@Override
	public void onFileExplorerClicked(String input_path) {
		// Resetting isResumed lets the next onPrepared refresh the labels for this video.
		isResumed = false;
		videoView.setVisibility(View.VISIBLE);
		placeholder_image.setVisibility(View.GONE);
		tap_here_layout.setVisibility(View.GONE);
		input_file_path = input_path;
		// A null path becomes empty, which the compress button treats as no video chosen.
		if(input_file_path == null)
		{
			input_file_path = "";
		}
		try
		{
			File file = new File(input_file_path);
			filename = file.getName();
			// A name with no dot makes substring throw, leaving filename as the full name and the
			// size label unchanged.
			filename = filename.substring(0, filename.lastIndexOf("."));
			
			// Divides to whole KB first, then to float MB: 5,242,880 bytes gives "5.00 MB".
			float mb = file.length() / 1024L / 1024.0f;
			text_filesize.setText(String.format("%.2f", mb) + " MB");
		}
		catch(Exception ex){}

		try
		{
			Uri uri = Uri.parse(input_file_path);
			MediaController mediaController = new MediaController(VideoCompressActivity.this);
			mediaController.setPadding(10, 10, 10, 10);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.setVideoURI(uri);
			// Loading is asynchronous, so the resolution and length are read only once the player
			// reports it is prepared.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if(!isResumed)
					{
						videoView.start();		
						int videowidth = mp.getVideoWidth();
						int videoheight = mp.getVideoHeight();
						text_resolution.setText(videowidth+"\tx\t"+videoheight);
						
						int milliSeconds = mp.getDuration();
						int seconds = (milliSeconds / 1000) % 60;
						int minutes = (milliSeconds / (1000 * 60)) % 60;
						int hours = (milliSeconds / (1000 * 60 * 60)) % 24;
						
						// For example, 3,725,000 ms gives 01:02:05. Hours are padded here and wrap
						// at 24.
						String media_length = String.format("%02d:%02d:%02d",hours, minutes, seconds);
						text_duration.setText(""+media_length);
					}
				}
			});
		}
		catch(Exception ex){}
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
				// The DATA column gives the file path that File and ffmpeg need in place of the
				// content URI.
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

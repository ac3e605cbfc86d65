/*
 * Lets the user pick a video from the media store, previews it with its file size, resolution and
 * duration, and saves the frame at the current playback position as a PNG by running an ffmpeg
 * command through the inherited wizard. Either picker view starts the pick. The result comes back
 * in onActivityResult, is resolved to a file path and is handed to onFileExplorerClicked, which
 * stores input_file_path and loads the player. The capture button reads that path and the player's
 * position, so a video must be chosen before a capture can run.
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
import android.widget.Button;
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

public class CaptureScreenshot extends BaseWizard implements Utility.OnFileExplorerClickListener{
	ImageButton button_input_folder;
	View tap_here_layout;
	VideoView videoView;
	TextView text_resolution;
	TextView text_duration;
	TextView text_filesize;
	Button button_capture_screen;
	ImageButton btn_back;
	ImageView placeholder_image;
	String audio_container = "";
	/**
	 * Path of the chosen video; the empty string means nothing is chosen yet, and the capture
	 * button checks for that before building a command.
	 */
	String input_file_path = "";
	// As input file
	String filename = "";
	/**
	 * Player position formatted as h:mm:ss.mmm for ffmpeg's -ss option; rebuilt on every capture
	 * click.
	 */
	String capture_time = "";
	/**
	 * While false, the prepared-listener starts playback and fills the info labels; each new pick
	 * resets it to false.
	 */
	boolean isResumed = false;
	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_screen);
		initViews();
	}//End of onCreate

	private void initViews(){
		TextView inner_page_title = (TextView)findViewById(R.id.inner_page_title);
		inner_page_title.setTypeface(AppStaticData.mTypeFaceInnerTitles);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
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
				// Request code 33 is the value onActivityResult matches to recognise a returned
				// pick; both picker views use it.
				Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI );
				intent.setType("video/*");
				startActivityForResult(intent, 33);
			}
		});
		tap_here_layout = findViewById(R.id.tap_here_layout);
		tap_here_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI );
				intent.setType("video/*");
				startActivityForResult(intent, 33);
			}
		});
		videoView =(VideoView)findViewById(R.id.videoView);
		placeholder_image = (ImageView)findViewById(R.id.placeholder_image);
		text_resolution = (TextView)findViewById(R.id.text_resolution);
		text_duration = (TextView)findViewById(R.id.text_duration);
		text_filesize = (TextView)findViewById(R.id.text_filesize);
		button_capture_screen = (Button)findViewById(R.id.button_capture_screen);
		button_capture_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// An empty path means no pick has succeeded, so a dialog is shown instead of a
					// command.
					if(input_file_path.equals("")){
						Utility.showDialog1(CaptureScreenshot.this , getResources().getString(R.string.please_choose_a_video_first));
					}else{
						String output_file_path = Utility.getOutputFileName("IMG")+".png";
						// Worked example: a position of 3723456 ms gives ms 456, s 3 (3723 mod
						// 60), m 2 (62 mod 60) and h 1, so capture_time becomes 1:02:03.456; hours
						// wrap at 24.
						int start_time_ms = videoView.getCurrentPosition();
						int ms = start_time_ms % 1000;
						int s = (start_time_ms / 1000) % 60;
						int m = (start_time_ms / (1000*60)) % 60;
						int h   = (start_time_ms / (1000*60*60)) % 24;
						capture_time = String.format("%d:%02d:%02d", h , m , s)+"."+String.format("%03d", ms);
						// A path containing a space is passed in the array form so it stays one
						// argument; otherwise the whole command is one space-separated string.
						if(input_file_path.contains(" ")){
							String[] ffmpegcommand = {"ffmpeg", "-i", input_file_path, "-ss", capture_time, "-f", "image2", "-vframes", "1", "/sdcard/EdiVid/"+output_file_path};
							setCommandComplex(ffmpegcommand);
						}else{
							String ffmpegcommand = "ffmpeg -i "+input_file_path+" -ss "+capture_time+" -f image2 -vframes 1 /sdcard/EdiVid/"+output_file_path;
							Log.i("ffmpegcommand", ffmpegcommand);
							setCommand(ffmpegcommand);
						}
						// The output path and every dialog and notification text are given to the
						// wizard before runTranscoing, which is called last.
						setOutputFilePath("/sdcard/EdiVid/"+output_file_path);
						setProgressDialogTitle(getResources().getString(R.string.progress_dialog_title));
						setProgressDialogMessage("Processing...");
						setNotificationIcon(R.drawable.app_icon);
						setNotificationMessage(getResources().getString(R.string.notification_message));
						setNotificationTitle(getResources().getString(R.string.app_name));
						setNotificationfinishedMessageTitle(getResources().getString(R.string.notification_finished_message_title));
						setNotificationfinishedMessageDesc(getResources().getString(R.string.notification_finished_message_desc_image));
						setNotificationStoppedMessage(getResources().getString(R.string.notification_stopped_message));
						runTranscoing();
					}
				}catch (Exception e) {
					Log.e("Video rotate transcoding error", e.toString());
				}
				// The analytics event is sent on every click, even when no video was chosen or
				// building the command threw, and its own failure is ignored.
				try{
					Utility.sendClickEvent(mTracker, "CaptureScreen", "Clicked", "CaptureScreen");
				}catch (Exception e) {
				}
			}
		});
		// If tracker setup throws, mTracker stays null and the exception is ignored.
		try {
			mTracker = 	Utility.initialiseTracker(CaptureScreenshot.this, "CaptureScreen");
		} catch (Exception e) {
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
		placeholder_image.setVisibility(View.GONE);
		tap_here_layout.setVisibility(View.GONE);
		input_file_path = input_path;
		// A null path is stored as empty, so the capture button's equals check still works and
		// reports that no video is chosen.
		if(input_file_path == null){
			input_file_path = "";
		}
		try{
			// Show file size
			File file = new File(input_file_path);
			filename = file.getName();
			// Drops the extension, so clip.mp4 becomes clip; a name with no dot makes substring
			// throw, leaving filename as the full name and the size label not updated.
			filename = filename.substring(0, filename.lastIndexOf("."));
			// Division to whole KB comes first, then a float divide to MB: 5767168 bytes gives
			// 5632 KB and shows as 5.50 MB.
			float file_size_float = file.length() / 1024L / 1024.0f;
			text_filesize.setText(""+String.format("%.2f",file_size_float)+" MB");
		}catch (Exception e) {
		}
		try {
			Uri uri = Uri.parse(input_file_path);
			MediaController mediaController = new MediaController(this);
			mediaController.setPadding(10, 10, 10, 10);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.setVideoURI(uri);
			// Playback starts only once the player is prepared, which is also when width, height
			// and duration become readable.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if(!isResumed){
						videoView.start();
						int videoWidth = mp.getVideoWidth();
						int videoHeight = mp.getVideoHeight();
						text_resolution.setText(""+videoWidth+"\tx\t"+videoHeight);
						int duration = mp.getDuration();
						int s = (duration / 1000) % 60;
						int m = (duration / (1000*60)) % 60;
						int h   = (duration / (1000*60*60)) % 24;
						String media_length = String.format("%d:%02d:%02d", h,m,s);
						text_duration.setText(""+media_length);
					}
				}
			});
		} catch (Exception e) {
		}//End of try for media exception
	}//End of onFileExplorerClicked

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult( requestCode, resultCode, data );
        // The result code is not checked; a cancelled pick with no data throws at getData, and the
        // catch leaves the current selection as it was.
        if( requestCode == 33 )
        {
             try{
            	 Uri selectedUri = data.getData();
	             // Looks up the file path column for the picked content URI, because ffmpeg and
	             // the File size lookup need a filesystem path.
	             String[] filePathColumn = { MediaStore.Images.Media.DATA };
	             Cursor cursor = getContentResolver().query(selectedUri,filePathColumn, null, null, null);
	             String selectedPath;
	             try {
	             	cursor.moveToFirst();
	             	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	             	selectedPath = cursor.getString(columnIndex);
	             } finally {
	             	cursor.close();
	             }
	             onFileExplorerClicked(selectedPath);
            }catch (Exception e) {
			}
        }
    }//End of onActivityResult

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Resumes playback on return to the screen; any exception, such as one raised before a
			// video is loaded, is ignored.
			videoView.start();
		}catch (Exception e) {
		}
	}//End of onResume

	@Override
	protected void onStop() {
		super.onStop();
		try{
			// Pauses when the activity stops so the preview does not keep playing unseen.
			videoView.pause();
		}catch (Exception e) {
		}
	}
}//End of Class

/*
 * Both the folder button and the tap-here area open the system image picker with request code 33.
 * onActivityResult looks up the picked item's file path in MediaStore and hands it to
 * onFileExplorerClicked. That method stores the path in input_file_path, derives the
 * extension-less filename and previews the picture. The create button reads those two fields and
 * the spinner's length, builds an ffmpeg command that writes
 * /sdcard/EdiVid/<filename>_<millis>.mp4, sets the inherited runner's dialog and notification
 * texts, and starts it with runTranscoing. While no picture has been chosen, the button shows a
 * prompt instead.
 */
package com.welribex.edivid;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.welribex.edivid.utility.AppStaticData;
import com.welribex.edivid.utility.Utility;
import com.netcompss.ffmpeg4android_client.BaseWizard;

import java.io.File;

/**
 * Screen that picks a picture and turns it into a still video of the length chosen in a spinner
 * through the inherited ffmpeg job runner.
 */
public class CreateVideoActivity extends BaseWizard implements Utility.OnFileExplorerClickListener{
	ImageButton button_input_folder;
	View tap_here_layout;
	ImageView placeholder_image;
	Spinner spinner_select;
	Button button_create_video;
	ImageButton btn_back;
	/**
	 * Indexed by spinner position: the clip's length in seconds, as in R.array.video_length_options.
	 */
	String[] length_options;
	/**
	 * "" means no picture has been chosen yet; the create button checks for it, and
	 * onFileExplorerClicked turns a null path into it.
	 */
	String input_file_path = "";
	// As input file
	String filename = "";
	/**
	 * Stays null if initialiseTracker throws; the click handler's own try then absorbs the failed
	 * send.
	 */
	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_video);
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
				Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
				intent.setType("image/*");
				// Request code 33 must match the check in onActivityResult.
				startActivityForResult(intent, 33);
			}
		});
		tap_here_layout = findViewById(R.id.tap_here_layout);
		tap_here_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
				intent.setType("image/*");
				startActivityForResult(intent, 33);
			}
		});
		placeholder_image = (ImageView)findViewById(R.id.placeholder_image);
		spinner_select = (Spinner)findViewById(R.id.spinner_select);
		// Loaded before the adapter, and read again by the create button with the spinner position
		// as index, so both use the same order.
		length_options = getResources().getStringArray(R.array.video_length_options);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, length_options);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_select.setAdapter(adapter1);
		button_create_video = (Button)findViewById(R.id.button_create_video);
		button_create_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner always shows a length, so the one it shows is taken.
				String length_value = length_options[spinner_select.getSelectedItemPosition()];
				try{
					if(input_file_path.equals("")){
						Utility.showDialog1(CreateVideoActivity.this , getResources().getString(R.string.please_choose_a_picture_first));
					}else{
						// For example, filename "beach" gives "beach_<millis>.mp4", so repeated
						// runs do not reuse a name.
						String output_file_path = Utility.getOutputFileName(filename)+".mp4";
						// -loop 1 repeats the picture until -t ends the clip; yuv420p keeps it
						// playable by ordinary players.
						if(input_file_path.contains(" ")){
							// With a space in the path, the arguments go as an array in which the
							// path is one element; the else branch joins them into one string.
							String[] ffmpegcommand = {"ffmpeg", "-loop", "1", "-i", input_file_path, "-t", length_value, "-pix_fmt", "yuv420p", "/sdcard/EdiVid/"+output_file_path};
							setCommandComplex(ffmpegcommand);
						}else{
							String ffmpegcommand = "ffmpeg -loop 1 -i "+input_file_path+" -t "+length_value+" -pix_fmt yuv420p /sdcard/EdiVid/"+output_file_path;
							setCommand(ffmpegcommand);
						}
						// The same path the command writes to.
						setOutputFilePath("/sdcard/EdiVid/"+output_file_path);
						setProgressDialogTitle(getResources().getString(R.string.progress_dialog_title));
						setProgressDialogMessage(getResources().getString(R.string.progress_dialog_message));
						setNotificationIcon(R.drawable.app_icon);
						setNotificationMessage(getResources().getString(R.string.notification_message));
						setNotificationTitle(getResources().getString(R.string.app_name));
						setNotificationfinishedMessageTitle(getResources().getString(R.string.notification_finished_message_title));
						setNotificationfinishedMessageDesc(getResources().getString(R.string.notification_finished_message_desc_video));
						setNotificationStoppedMessage(getResources().getString(R.string.notification_stopped_message));
						// Called only after the command, output path and notification texts are
						// set.
						runTranscoing();
					}
				}catch (Exception e) {
					// Any exception while building or starting the job is only logged, and the
					// screen stays as it was.
					Log.e("Create video transcoding error", e.toString());
				}
				try{
					// Sent on every click, even when no picture was chosen, with the selected
					// length as label.
					Utility.sendClickEvent(mTracker, "CreateVideoScreen", "Clicked", length_value);
				}catch (Exception e) {
				}
			}
		});
		try {
			// Also sends a screen view; if it throws, mTracker stays null.
			mTracker = Utility.initialiseTracker(CreateVideoActivity.this, "CreateVideoScreen");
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
		// The hint is hidden on every call, even when the path turns out null.
		tap_here_layout.setVisibility(View.GONE);
		input_file_path = input_path;
		if(input_file_path == null){
			input_file_path = "";
		}
		try{
			// For "/storage/DCIM/IMG_01.jpg" this gives "IMG_01.jpg" and then "IMG_01". A name
			// with no "." makes substring(0, -1) throw, which is caught and leaves the full name.
			filename = new File(input_file_path).getName();
			filename = filename.substring(0, filename.lastIndexOf("."));
		}catch (Exception e) {
		}
		try {
			// Errors from the preview are ignored; the path is still kept for the job.
			placeholder_image.setImageURI(Uri.parse(input_file_path));
		} catch (Exception e) {
		}
	}//End of onFileExplorerClicked

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );
		// resultCode is not checked. When data or the cursor is null, the NullPointerException
		// that follows is caught and the previous selection stays.
		if( requestCode == 33 )
		{
			try{
				Uri selectedUri = data.getData();
				// The picker returns a content URI, and the DATA column gives the file path that
				// the ffmpeg command needs.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedUri,filePathColumn, null, null, null);
				String selectedPath;
				try {
					// Only the first row is read.
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					selectedPath = cursor.getString(columnIndex);
				} finally {
					// The cursor is closed even when reading the row throws.
					cursor.close();
				}
				onFileExplorerClicked(selectedPath);
			}catch (Exception e) {
			}
		}
	}//End of onActivityResult
}//End of Class

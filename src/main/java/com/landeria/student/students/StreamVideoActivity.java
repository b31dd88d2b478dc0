/*
 * Plays the video at the URL extra full screen in a VideoView with standard media controls, and
 * starts playback as soon as the screen is created. The playback position is saved with the
 * instance state. When the activity is recreated, playback seeks to that position and starts
 * again.
 */
package com.landeria.student.students;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.landeria.student.R;

public class StreamVideoActivity extends Activity {

	private VideoView videoView;
	private String url;
	private MediaController mc;
	
	private String v480p = "http://media.example/vod/sample.mp4_480p.mp4";
	private String v1080p = "http://media.example/vod/sample.mp4_1080p.mp4";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream_video);
		
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		videoView = (VideoView) findViewById(R.id.videoView);
		
		url = getIntent().getStringExtra("URL");

		// The true flag keeps the controller's fast-forward and rewind buttons.
		mc = new MediaController(this, true);
		mc.setAnchorView(videoView);

		videoView.setVideoURI(Uri.parse(url));
		videoView.setMediaController(mc);
		videoView.start();
	}
	
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
        outState.putInt("position", videoView.getCurrentPosition());  
        super.onSaveInstanceState(outState);  
    }  
  
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);  
        // onCreate has already started playback from the beginning at this point, so the seek
        // moves it to the saved position; a missing key reads as 0.
        int position = savedInstanceState.getInt("position");  
        videoView.seekTo(position);  
        videoView.start();  
    }  

}

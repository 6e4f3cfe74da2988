/*
 * Plays a video full screen without a title bar, with standard media controls, from the URI string
 * passed as the "path" extra. When playback ends, the activity returns RESULT_OK and closes.
 */
package com.branozo.safety.module;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.branozo.safety.android.R;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private VideoView vv;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the title bar is removed ahead
        // of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
          
		this.setContentView(R.layout.video);
		// The launching intent must carry a "path" extra. Without extras, getExtras returns null
		// and this line throws.
		String str = getIntent().getExtras().getString("path");
		vv = (VideoView) findViewById(R.id.video_view);
	
		Uri uri = Uri.parse(str);
		vv.setMediaController(new MediaController(this));
		vv.setVideoURI(uri);
		vv.setOnCompletionListener(this);
		vv.requestFocus();

		vv.start();
		
	}
	/**
	 * Called when playback reaches the end. Closing here hands the result straight back to the
	 * caller.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		 // The launching intent is returned as the result data.
		 setResult(RESULT_OK, getIntent());
		 finish();
	}	
	
}

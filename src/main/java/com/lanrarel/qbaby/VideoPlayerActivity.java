/*
 * Plays one video in a VideoView with a MediaController anchored to it, starting as soon as the
 * screen opens. Playback pauses when the screen leaves the foreground and is released when the
 * screen is destroyed.
 */
package com.lanrarel.qbaby;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanrarel.qbaby.base.NoMenuActivity;

/**
 * Plays the local video passed as "strVideoPath" (from JourActivity) with the standard controls.
 */
public class VideoPlayerActivity extends NoMenuActivity {
	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		videoView = (VideoView) findViewById(R.id.videoView);

		String path = getIntent().getStringExtra("strVideoPath");
		MediaController mc = new MediaController(this);
		mc.setAnchorView(videoView);
		videoView.setMediaController(mc);
		videoView.setVideoURI(Uri.parse(path));
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the media player before the base teardown; the pause in onPause only halts
		// playback and does not free the player.
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title bars are emptied so that only the back button added below shows.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.title_main.title)).setText("播放视频");
		Button lfBtn = addLeftButton("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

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

		Bundle bundle = getIntent().getExtras();
		String path = bundle == null ? null : bundle.getString("strVideoPath");
		if (path == null || path.equals("")) {
			DisplayToast("视频路径不正确。");
			finish();
			return;
		}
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
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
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

package com.lanrarel.qbaby.view;

import java.util.Locale;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 音频播放器：播放本地文件，播放时刷新进度条和时间
 */
public class Player implements MediaPlayer.OnCompletionListener {

	private static final int UPDATE_INTERVAL = 500;

	public MediaPlayer mediaPlayer;
	public boolean isFinished = false;

	private SeekBar skbProgress;
	private Button playBtn;
	private TextView timeTv;
	private boolean prepared = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable updateTask = new Runnable() {
		public void run() {
			updateProgress();
			if (isPlaying()) {
				handler.postDelayed(updateTask, UPDATE_INTERVAL);
			}
		}
	};

	/**
	 * 进度条的监听由调用者设置，这里不替换
	 */
	public Player(SeekBar skbProgress, Button playBtn, TextView timeTv) {
		this.skbProgress = skbProgress;
		this.playBtn = playBtn;
		this.timeTv = timeTv;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * 准备播放本地文件，不开始播放
	 */
	public void playLocal(String path) {
		handler.removeCallbacks(updateTask);
		prepared = false;
		isFinished = false;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			prepared = true;
			if (skbProgress != null) {
				skbProgress.setProgress(0);
			}
			setTime(0, mediaPlayer.getDuration());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		if (!prepared) {
			return;
		}
		try {
			isFinished = false;
			mediaPlayer.start();
			handler.removeCallbacks(updateTask);
			handler.postDelayed(updateTask, UPDATE_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		handler.removeCallbacks(updateTask);
		if (!prepared) {
			return;
		}
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateProgress();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateTask);
		isFinished = true;
		if (skbProgress != null) {
			skbProgress.setProgress(skbProgress.getMax());
		}
		try {
			int duration = mediaPlayer.getDuration();
			setTime(duration, duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isPlaying() {
		try {
			return prepared && mediaPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	private void updateProgress() {
		if (!prepared) {
			return;
		}
		try {
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (duration > 0 && skbProgress != null) {
				skbProgress.setProgress((int) ((long) skbProgress.getMax()
						* position / duration));
			}
			setTime(position, duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTime(int position, int duration) {
		if (timeTv != null) {
			timeTv.setText(format(position) + "/" + format(duration));
		}
	}

	private static String format(int ms) {
		if (ms < 0) {
			ms = 0;
		}
		int s = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}

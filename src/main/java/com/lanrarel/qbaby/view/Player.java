/*
 * Plays a local audio file with MediaPlayer and mirrors its position onto a SeekBar and an
 * "mm:ss/mm:ss" TextView. playLocal must come first: it resets, loads and prepares the file and
 * sets the prepared flag, which play, pause and every progress update check. While playing, a
 * Runnable on the main looper refreshes every 500 ms and stops rescheduling once playback stops; a
 * new file, pause and completion cancel it. On completion the bar is filled and isFinished is set,
 * and the next play clears it.
 */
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
	private TextView timeTv;
	/**
	 * Stays false until prepare succeeds, so after a failed playLocal, play does nothing and no
	 * progress is read.
	 */
	private boolean prepared = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable updateTask = new Runnable() {
		public void run() {
			updateProgress();
			if (isPlaying()) {
				// The task reschedules itself only while playing, so one pending post keeps the
				// chain alive and a stopped player ends it.
				handler.postDelayed(updateTask, UPDATE_INTERVAL);
			}
		}
	};

	/**
	 * 进度条的监听和播放按钮的点击由调用者设置，这里不替换
	 */
	public Player(SeekBar skbProgress, Button playBtn, TextView timeTv) {
		this.skbProgress = skbProgress;
		this.timeTv = timeTv;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * 准备播放本地文件，不开始播放
	 */
	public void playLocal(String path) {
		// Cancels the refresh from the previous file before reset, so no stale update runs against
		// the reloaded player.
		handler.removeCallbacks(updateTask);
		prepared = false;
		isFinished = false;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			prepared = true;
			skbProgress.setProgress(0);
			setTime(0, mediaPlayer.getDuration());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		if (!prepared) {
			return;
		}
		isFinished = false;
		mediaPlayer.start();
		// Removing before posting keeps a single refresh chain even when play is called twice in a
		// row.
		handler.removeCallbacks(updateTask);
		handler.postDelayed(updateTask, UPDATE_INTERVAL);
	}

	public void pause() {
		handler.removeCallbacks(updateTask);
		if (!prepared) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		updateProgress();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateTask);
		isFinished = true;
		skbProgress.setProgress(skbProgress.getMax());
		// The time label shows the full duration twice, e.g. "03:20/03:20", instead of a last
		// polled position that may be slightly short.
		int duration = mediaPlayer.getDuration();
		setTime(duration, duration);
	}

	private boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	private void updateProgress() {
		if (!prepared) {
			return;
		}
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		// An unknown or zero duration skips the bar to avoid dividing by zero, but the time text
		// is still written.
		if (duration > 0) {
			// The product is computed in long so max times position cannot overflow int; with max
			// 100, position 150000 and duration 300000 this gives 50.
			skbProgress.setProgress((int) ((long) skbProgress.getMax()
					* position / duration));
		}
		setTime(position, duration);
	}

	private void setTime(int position, int duration) {
		timeTv.setText(format(position) + "/" + format(duration));
	}

	private static String format(int ms) {
		if (ms < 0) {
			ms = 0;
		}
		// Minutes are not wrapped into hours: 125400 ms becomes 125 s and "02:05", 3725 s shows
		// "62:05", and negative input shows "00:00".
		int s = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}

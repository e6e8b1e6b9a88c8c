/*
 * Records microphone audio to a file (AMR-NB in a 3GP container) and reports a scaled loudness
 * value while recording. A null mRecorder means the meter is idle. start builds the recorder and
 * stop and release clear it, so getAmplitude and stop do nothing harmful before start or after
 * stop.
 */
package com.lanrarel.qbaby.util.rcd;

import android.media.MediaRecorder;

/**
 * 录音并提供当前音量
 */
public class SoundMeter {

	private static final double EMA_FILTER = 2700.0;

	private MediaRecorder mRecorder = null;

	public void start(String path) {
		// A second start while already recording is ignored, so the first output path stays in
		// use.
		if (mRecorder != null) {
			return;
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during setup releases the half-built recorder and returns the meter to
			// idle, so a later start can try again.
			release();
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			release();
		}
	}

	private void release() {
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder = null;
		}
	}

	public double getAmplitude() {
		if (mRecorder != null) {
			try {
				// getMaxAmplitude returns the peak since the previous call, so each reading covers
				// only the time since the last one; a peak of 5400 reads as 5400 / 2700.0 = 2.0.
				return mRecorder.getMaxAmplitude() / EMA_FILTER;
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
}

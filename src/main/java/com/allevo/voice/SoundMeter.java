/*
 * Singleton AMR recorder that holds at most one MediaRecorder. start does nothing while a
 * recording runs, stop releases the recorder, and getAmplitude reads the level of the current
 * recording.
 */
package com.allevo.voice;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音（AMR）
 */
public class SoundMeter {

	private static SoundMeter recorder;
	private MediaRecorder mRecorder;

	private SoundMeter() {
	}

	public static synchronized SoundMeter getRecorder() {
		if (recorder == null) {
			recorder = new SoundMeter();
		}
		return recorder;
	}

	/** 开始录音，保存到path/name */
	public void start(String path, String name) {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path + "/" + name);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the recorder is released and cleared, so the next start can try
				// again.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/** 停止录音 */
	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** 当前音量，0~11 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the previous call, from 0 to 32767, scaled here
			// to 0 to 11; for example, 16384 gives about 5.5.
			return mRecorder.getMaxAmplitude() * 11.0 / 32767;
		}
		return 0;
	}
}

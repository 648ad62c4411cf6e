/*
 * Plays a short notification sound and a vibration pattern, each gated by a boolean in default
 * SharedPreferences that counts as true when unset. The constructor loads the sound into a
 * one-stream SoundPool once. playDidiSound then plays it by its stored id, and playVibrate asks
 * the system Vibrator for a one-shot pattern.
 */
package com.allevo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.baidu.navisdk.R;

public class RrkdMediaPlay {

	private SoundPool mSoundPool;
	private SoundInfo mDidiSound;
	private Context mContext;

	public RrkdMediaPlay(Context context) {
		mContext = context;
		/* 初始化声音 */
		mSoundPool = new SoundPool(1, AudioManager.STREAM_RING, 100);
		mDidiSound = new SoundInfo();
		mDidiSound.setSoundId(loadSoundFile(mContext, R.raw.didi));
	}

	public class SoundInfo {
		private int soundId = -1;
		private int resId = -1;

		public void setSoundId(int id) {
			soundId = id;
		}

		public int getSoundId() {
			return soundId;
		}
	}

	/**
	 * Returns -1 when the pool is missing or load throws a RuntimeException; playDidiSound treats
	 * any negative id as not loaded and stays silent.
	 */
	private int loadSoundFile(Context context, int resID) {
		int soundId = -1;
		try {
			if (mSoundPool != null) {
				soundId = mSoundPool.load(context, resID, 1);
			}
		} catch (RuntimeException e) {
			soundId = -1;
		}
		return soundId;
	}

	public void playDidiSound() {
		boolean isNotfySound = isPlay("isNotifySound");
		if (!isNotfySound) {
			return;
		}
		if (mDidiSound != null && mDidiSound.getSoundId() >= 0) {
			// Arguments are left and right volume, priority 1, loop 0 (play once) and rate 1
			// (normal speed).
			mSoundPool.play(mDidiSound.getSoundId(), 100, 100, 1, 0, 1);
		}
	}

	/**
	 * The preference is read on every call, so toggling the setting takes effect on the next play
	 * without rebuilding this object.
	 */
	private boolean isPlay(String key) {
		return PreferenceManager
				.getDefaultSharedPreferences(mContext).getBoolean(key, true);
	}

	public void playVibrate() {

		boolean shokeSond = isPlay("isNotifyVibrate");
		if (shokeSond) {
			Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = { 10, 100, 20, 200 }; // 停止 开启 停止 开启
			mVibrator.vibrate(pattern, -1); // -1 表示不重复
		}
	}

	@Deprecated
	public void playShakeSond() {
	}

}

/*
 * Loads each Sound into one SoundPool and keeps the id each load returns, indexed by enum ordinal.
 * init must run before playSound or stopAudio. playSound reads the sound option on every call, so
 * turning it off takes effect at once.
 */
package com.valtato.jewelspuzzles21.audio;

import android.content.Context;
import android.media.SoundPool;

import com.valtato.jewelspuzzles21.audio.sound.Sound;

/**
 * Plays the short game sounds while the sound setting is on.
 */
public class AudioManager {

	private static Context mContext;

	private static SoundPool mSoundPool;

	/**
	 * Sized to the enum, so each Sound's ordinal indexes its load id.
	 */
	private static final int[] mSoundIds = new int[Sound.values().length];

	public static void init(Context context) {
		// Keeping the application context means the static field holds no activity.
		mContext = context.getApplicationContext();
		mSoundPool = new SoundPool(mSoundIds.length, android.media.AudioManager.STREAM_MUSIC, 0);
		for (Sound sound : Sound.values()) {
			mSoundIds[sound.ordinal()] = mSoundPool.load(mContext, sound.getResource(), 1);
		}
	}

	public static void playSound(Sound sound) {
		if (Options.getMusic(mContext)) {
			mSoundPool.play(mSoundIds[sound.ordinal()], 1, 1, 1, 0, 1);
		}
	}

	public static void stopAudio() {
		mSoundPool.autoPause();
	}
}

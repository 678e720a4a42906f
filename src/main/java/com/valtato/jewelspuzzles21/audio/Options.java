/*
 * Stores the sound on/off setting under a single key in the default shared preferences; it reads
 * as on until it is first set.
 */
package com.valtato.jewelspuzzles21.audio;

import android.content.Context;
import android.preference.PreferenceManager;

public class Options {

	private static final String MUSIC = "music";

	public static boolean getMusic(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MUSIC, true);
	}

	public static void putMusic(Context context, boolean music) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MUSIC, music)
				.commit();
	}
}

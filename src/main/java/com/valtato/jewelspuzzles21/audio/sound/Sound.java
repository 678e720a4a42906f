/*
 * Each game sound with its raw resource; declaration order fixes its slot in AudioManager.
 */
package com.valtato.jewelspuzzles21.audio.sound;

import com.valtato.jewelspuzzles21.R;

public enum Sound {
	pressbutton(R.raw.pressbutton),
	levelcompleted(R.raw.levelcompleted),
	startpuzzle(R.raw.startpuzzle);

	private final int resource;

	private Sound(int resource) {
		this.resource = resource;
	}

	public int getResource() {
		return resource;
	}
}

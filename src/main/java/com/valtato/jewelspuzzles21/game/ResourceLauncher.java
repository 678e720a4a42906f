/*
 * Holds five background drawables in static fields, so a drawable set once can be read back by any
 * later caller without building it again. Each getter returns null until its setter runs, and null
 * again after invalidateResources.
 */
package com.valtato.jewelspuzzles21.game;

import android.graphics.drawable.Drawable;

/**
 * Drawables decoded once and shared until invalidateResources() drops them.
 */
public class ResourceLauncher {

	/**
	 * Being static, a drawable set here is held, with everything it references, until
	 * invalidateResources clears it or the process ends.
	 */
	private static Drawable backgroundMenu;

	private static Drawable backgroundPuzzleBottomPortrait;

	private static Drawable backgroundPuzzleBottomLandscape;

	private static Drawable backgroundPuzzleMenuPortrait;

	private static Drawable backgroundPuzzleMenuLandscape;

	/**
	 * Clears all five, so the next reader sees null and has to set them again. The tests call this
	 * before each launch to get a fresh start.
	 */
	public static void invalidateResources() {
		backgroundMenu = null;
		backgroundPuzzleBottomPortrait = null;
		backgroundPuzzleBottomLandscape = null;
		backgroundPuzzleMenuPortrait = null;
		backgroundPuzzleMenuLandscape = null;
	}

	public static Drawable getBackgroundMenu() {
		return backgroundMenu;
	}

	public static void setBackgroundMenu(Drawable drawable) {
		backgroundMenu = drawable;
	}

	public static Drawable getBackgroundPuzzleBottomPortrait() {
		return backgroundPuzzleBottomPortrait;
	}

	public static void setBackgroundPuzzleBottomPortrait(Drawable drawable) {
		backgroundPuzzleBottomPortrait = drawable;
	}

	public static Drawable getBackgroundPuzzleBottomLandscape() {
		return backgroundPuzzleBottomLandscape;
	}

	public static void setBackgroundPuzzleBottomLandscape(Drawable drawable) {
		backgroundPuzzleBottomLandscape = drawable;
	}

	public static Drawable getBackgroundPuzzleMenuPortrait() {
		return backgroundPuzzleMenuPortrait;
	}

	public static void setBackgroundPuzzleMenuPortrait(Drawable drawable) {
		backgroundPuzzleMenuPortrait = drawable;
	}

	public static Drawable getBackgroundPuzzleMenuLandscape() {
		return backgroundPuzzleMenuLandscape;
	}

	public static void setBackgroundPuzzleMenuLandscape(Drawable drawable) {
		backgroundPuzzleMenuLandscape = drawable;
	}
}

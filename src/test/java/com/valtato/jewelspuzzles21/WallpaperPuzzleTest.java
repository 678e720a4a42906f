/*
 * Drives WallpaperPuzzle and WallpaperMenu under Robolectric through taps, button clicks and
 * lifecycle steps. It checks labels, visibility, saved levels and which sounds the SoundPool
 * shadow recorded. Static state lives on between tests in one process, which is why launch clears
 * the adapter and cached resources before building the activity. The helpers find the panel, tap
 * slots at their centres and solve a level by swaps.
 */
package com.valtato.jewelspuzzles21;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtato.jewelspuzzles21.audio.AudioManager;
import com.valtato.jewelspuzzles21.audio.Options;
import com.valtato.jewelspuzzles21.audio.sound.Sound;
import com.valtato.jewelspuzzles21.db.WallpaperDbManager;
import com.valtato.jewelspuzzles21.game.GameStatus;
import com.valtato.jewelspuzzles21.game.GameType;
import com.valtato.jewelspuzzles21.game.Panel;
import com.valtato.jewelspuzzles21.game.ResourceLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPuzzleTest {

	private ActivityController<WallpaperPuzzle> controller;

	private WallpaperPuzzle activity;

	/**
	 * Also called again inside a test to relaunch after saving levels; each call builds a new
	 * activity.
	 */
	@Before
	public void launch() throws InterruptedException {
		// A fresh start: the app builds these once per process.
		ReflectionHelpers.setStaticField(ImageLevelAdapter.class, "mImageLevelAdapter", null);
		ResourceLauncher.invalidateResources();
		controller = Robolectric.buildActivity(WallpaperPuzzle.class).setup();
		activity = controller.get();
		// Waits up to 500 rounds of 10 ms, about five seconds, because the panel is added only
		// once loading on another thread finishes.
		for (int i = 0; i < 500 && null == panel(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private Panel panel() {
		// The panel is the first child of the puzzle container, and this is null until loading
		// adds it.
		return (Panel) ((ViewGroup) activity.findViewById(R.id.puzzle)).getChildAt(0);
	}

	private String label() {
		return ((TextView) activity.findViewById(R.id.puzzleLevel)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Idles first so pending layout gives the panel its size, then touches the centre of the slot.
	 * On a 3x3 panel 300 pixels square, slot 5 is touched at x 250, y 150.
	 */
	private void tap(int slot) {
		idle();
		Panel panel = panel();
		// The grid is square, so its side is the root of the tile count: 9 gives 3, 25 gives 5.
		int size = (int) Math.sqrt(panel.getShuffleBitmap().size());
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(slot % size + 0.5f) * panel.getWidth() / size,
				(slot / size + 0.5f) * panel.getHeight() / size, 0));
	}

	/**
	 * For each slot out of place, taps that slot and then the slot now holding its tile. The list
	 * is live, so indexOf sees every earlier swap. No tap follows the last swap, because every
	 * later slot already matches, so solving never triggers onNext.
	 */
	private void solve() {
		Vector<Integer> shuffle = panel().getShuffleBitmap();
		for (int i = 0; i < shuffle.size(); i++) {
			if (i != shuffle.get(i)) {
				tap(i);
				tap(shuffle.indexOf(i));
			}
		}
	}

	/**
	 * Read by reflection because AudioManager keeps the pool private.
	 */
	private static SoundPool soundPool() {
		return ReflectionHelpers.getStaticField(AudioManager.class, "mSoundPool");
	}

	/**
	 * The shadow records played sounds by resource id, so the check goes by the Sound's raw
	 * resource.
	 */
	private static boolean played(Sound sound) {
		return shadowOf(soundPool()).wasResourcePlayed(sound.getResource());
	}

	/**
	 * Each call takes the next started intent off the shadow's queue, then checks which activity
	 * it targets.
	 */
	private Intent nextStarted(Class<?> activityClass) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void launchOpensTheFirstLevelShuffled() {
		assertEquals("Level 1 of 10", label());
		// Level 1 is easy, so its grid is 3x3, which is 9 tiles.
		assertEquals(9, panel().getShuffleBitmap().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
		// Next stays hidden until the level is solved.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
		assertTrue(played(Sound.startpuzzle));
	}

	@Test
	public void playingSwapsTilesUntilTheLevelIsSolvedAndSaved() {
		// The live list changes with the two taps below, while before keeps the starting order.
		Vector<Integer> shuffle = panel().getShuffleBitmap();
		List<Integer> before = new ArrayList<Integer>(shuffle);
		tap(0);
		tap(1);
		// Tapping slots 0 and then 1 swaps their tiles.
		assertEquals(Arrays.asList(before.get(1), before.get(0)), shuffle.subList(0, 2));
		solve();
		assertEquals(GameStatus.completed, panel().getGameStatus());
		assertTrue(played(Sound.levelcompleted));
		// Levels are saved by 0-based position, so level 1 is id 0.
		assertNotNull(WallpaperDbManager.getItemById(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
		// A tap on a completed panel moves on to the next level.
		tap(0);
		assertEquals("Level 2 of 10", label());
	}

	@Test
	public void nextAdvancesFromASolvedLevelElseOpensTheGallery() {
		// While the level is unsolved, Next opens the gallery on the current position instead of
		// advancing.
		click(R.id.next);
		assertEquals(0, nextStarted(WallpaperMenu.class).getIntExtra("itemPosition", -1));
		solve();
		click(R.id.next);
		assertEquals("Level 2 of 10", label());
		assertEquals(GameStatus.started, panel().getGameStatus());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
		// A new intent with position 9 switches the running activity to the last level, whose hard
		// grid is 5x5, so 25 tiles.
		controller.pause().newIntent(new Intent().putExtra("itemPosition", 9)).resume();
		assertEquals(25, panel().getShuffleBitmap().size());
		solve();
		// On the last level Next stays hidden, and a tap after solving goes to the gallery, not
		// past the end.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
		tap(0);
		assertEquals(9, nextStarted(WallpaperMenu.class).getIntExtra("itemPosition", -1));
	}

	@Test
	public void galleryPicksAnOpenLevelAndIgnoresALockedOne() {
		solve();
		click(R.id.next);
		// Solving level 1 unlocked level 2, so the gallery opens on position 1.
		click(R.id.gallery);
		WallpaperMenu menu = Robolectric.buildActivity(WallpaperMenu.class,
				nextStarted(WallpaperMenu.class)).setup().get();
		idle();
		// The gallery selects that position as it opens, and its selection listener sets the level
		// label.
		assertEquals("Level 2 of 10",
				((TextView) menu.findViewById(R.id.puzzleLevel)).getText().toString());
		Gallery gallery = menu.findViewById(R.id.gallery);
		// Position 2 lies past the first unsolved level, position 1, so the click starts nothing.
		gallery.performItemClick(null, 2, 2);
		assertNull(shadowOf(menu).getNextStartedActivity());
		// Position 0 is solved, so the click shows the loading dialog and starts WallpaperPuzzle.
		gallery.performItemClick(null, 0, 0);
		assertTrue(WallpaperMenu.mProgressDialog.isShowing());
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(WallpaperPuzzle.class.getName(), intent.getComponent().getClassName());
		// The menu's intent is given back to the puzzle activity as a new intent, and level 1
		// reopens unsolved.
		controller.pause().newIntent(intent).resume();
		assertEquals("Level 1 of 10", label());
		assertEquals(GameStatus.started, panel().getGameStatus());
	}

	@Test
	public void peekShowsTheWholePictureUntilTapped() {
		// The peek dialog's image holds the same bitmap the panel decoded, and a click on the
		// image closes the dialog.
		click(R.id.peek);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView image = dialog.findViewById(R.id.image);
		assertSame(panel().getScratch(), ((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void soundTogglePlaysSoundsOnlyWhileOn() {
		ImageView sound = activity.findViewById(R.id.sound);
		// Turns sound off: the setting is stored and the icon changes.
		sound.performClick();
		assertFalse(Options.getMusic(activity));
		assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// Cleared so that only sounds played from here on are counted.
		shadowOf(soundPool()).clearPlayed();
		click(R.id.peek);
		// With sound off the peek button plays nothing; turning sound back on plays the press
		// sound for that very click.
		assertFalse(played(Sound.pressbutton));
		sound.performClick();
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(played(Sound.pressbutton));
	}

	@Test
	public void backAsksForAVoteFirstThenToQuit() {
		// Makes startActivity throw when nothing resolves the intent, so trying the market ends in
		// the no-market toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.onBackPressed();
		// The first back press asks for a vote, and in that dialog the negative button is the one
		// that tries the market.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		idle();
		assertEquals(activity.getString(R.string.toast_no_market_app),
				ShadowToast.getTextOfLatestToast());
		// Later back presses ask whether to quit: the negative button dismisses and keeps the
		// activity, the positive one finishes it.
		activity.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void returningRestoresTheArrangementAndStatus() {
		List<Integer> shuffle = new ArrayList<Integer>(panel().getShuffleBitmap());
		shadowOf(soundPool()).clearPlayed();
		// A full stop and restart keeps the arrangement and plays no start sound, so the level was
		// not reshuffled.
		controller.pause().stop().restart().resume();
		assertEquals(shuffle, panel().getShuffleBitmap());
		assertFalse(played(Sound.startpuzzle));
		solve();
		// A pause and resume after solving keeps the completed status.
		controller.pause().resume();
		assertEquals(GameStatus.completed, panel().getGameStatus());
	}

	@Test
	public void newShuffleIsNeverSolvedAndSolvingNeedsEveryTile() {
		// Two hundred fresh 3x3 panels for level 0, and none of them starts in order.
		for (int i = 0; i < 200; i++) {
			Vector<Integer> shuffle = new Panel(activity, GameType.easy, 0).getShuffleBitmap();
			assertFalse(shuffle.equals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8)));
		}
		// Two pairs are out of place: slots 0 and 1, and slots 7 and 8.
		panel().setShuffleBitmap(Arrays.asList(1, 0, 2, 3, 4, 5, 6, 8, 7));
		// Tapping slot 0 twice swaps it with itself and only clears the selection.
		tap(0);
		tap(0);
		// Fixing slots 7 and 8 leaves 0 and 1 swapped, so the level is not complete yet.
		tap(7);
		tap(8);
		assertEquals(GameStatus.started, panel().getGameStatus());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
		// This last swap puts every tile in place.
		tap(0);
		tap(1);
		assertEquals(GameStatus.completed, panel().getGameStatus());
	}

	@Test
	public void startOpensTheFirstUnsolvedLevelOrTheLast() throws InterruptedException {
		// The repeat save is ignored, so one level counts as solved and the relaunch opens level
		// 2.
		WallpaperDbManager.saveItem(0);
		WallpaperDbManager.saveItem(0);
		launch();
		assertEquals("Level 2 of 10", label());
		// With all ten saved, the start opens the last level rather than one past the end.
		for (int i = 1; i <= ImageLevelAdapter.getMaxItem(); i++) {
			WallpaperDbManager.saveItem(i);
		}
		launch();
		assertEquals("Level 10 of 10", label());
	}

	@Test
	public void laterLevelsGetLargerGrids() {
		// Position 0 maps to index 0*3/10 = 0, which is easy; position 9 maps to 9*3/10 = 2, which
		// is hard.
		assertEquals(GameType.easy, ImageLevelAdapter.getGameTypeByPosition(0));
		assertEquals(GameType.hard,
				ImageLevelAdapter.getGameTypeByPosition(ImageLevelAdapter.getMaxItem()));
	}
}

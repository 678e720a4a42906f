/*
 * Runs one puzzle level screen. On the first resume in a process, it builds the shared managers
 * and the level adapter on a worker thread behind a progress dialog, and closing that dialog
 * builds the board at the default level. Later resumes rebuild the board, restoring the saved
 * shuffle, type, position and status from activity preferences, unless a new intent has just
 * picked a level. The Panel reports a solved level through its listener, which stores the level in
 * WallpaperDbManager and ImageLevelAdapter; that stored state then decides whether Next is shown
 * and whether goNext advances in place or returns to the gallery.
 */
package com.valtato.jewelspuzzles21;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtato.jewelspuzzles21.audio.AudioManager;
import com.valtato.jewelspuzzles21.audio.Options;
import com.valtato.jewelspuzzles21.audio.sound.Sound;
import com.valtato.jewelspuzzles21.db.WallpaperDbManager;
import com.valtato.jewelspuzzles21.game.GameStatus;
import com.valtato.jewelspuzzles21.game.GameType;
import com.valtato.jewelspuzzles21.game.Panel;
import com.valtato.jewelspuzzles21.game.PanelListener;
import com.valtato.jewelspuzzles21.game.ResourceLauncher;
import com.valtato.jewelspuzzles21.game.SerializeUtility;
import com.valtato.jewelspuzzles21.utils.GlobalUtils;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class WallpaperPuzzle extends Activity {

	/**
	 * Runs when the loader dialog closes after the adapter is first built. It clears cached
	 * resources and starts from the adapter's default position with a fresh status, without
	 * reading saved preferences.
	 */
	private void defaultInitializing() {
		ResourceLauncher.invalidateResources();

		itemPosition = ImageLevelAdapter.getImageLevelAdapter()
				.getDefaultPosition();
		gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);
		initGameStatus();

		initCreation();
	}

	private AlertDialog closeDialog;

	public static ProgressDialog mProgressDialog;

	/**
	 * Decodes the bitmap when either orientation's cache slot is empty, but fills only the slot
	 * for the current orientation. So a first call in portrait leaves the landscape slot null
	 * until a call is made in landscape. It returns the slot chosen by mOrientation.
	 */
	private Drawable getBackgroundPuzzleBottom() {
		if (null == ResourceLauncher.getBackgroundPuzzleBottomPortrait()
				|| null == ResourceLauncher.getBackgroundPuzzleBottomLandscape()) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_bottom);
			if (Configuration.ORIENTATION_PORTRAIT == mOrientation)
			{
				ResourceLauncher.setBackgroundPuzzleBottomPortrait(new BitmapDrawable(
						getResources(), bitmap));
			} else {
				ResourceLauncher.setBackgroundPuzzleBottomLandscape(new BitmapDrawable(
						getResources(), bitmap));
			}
		}

		Drawable backgroundPuzzleBottom;
		if (Configuration.ORIENTATION_PORTRAIT == mOrientation)
		{
			backgroundPuzzleBottom = ResourceLauncher
					.getBackgroundPuzzleBottomPortrait();
		} else {
			backgroundPuzzleBottom = ResourceLauncher
					.getBackgroundPuzzleBottomLandscape();
		}

		return backgroundPuzzleBottom;
	}

	/**
	 * Uses the same cache-per-orientation pattern as the bottom background, for the menu strip.
	 */
	private Drawable getBackgroundPuzzleMenu() {
		if (null == ResourceLauncher.getBackgroundPuzzleMenuPortrait()
				|| null == ResourceLauncher.getBackgroundPuzzleMenuLandscape()) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_puzzle_menu);
			if (Configuration.ORIENTATION_PORTRAIT == mOrientation)
			{
				ResourceLauncher.setBackgroundPuzzleMenuPortrait(new BitmapDrawable(
						getResources(), bitmap));
			} else {
				ResourceLauncher.setBackgroundPuzzleMenuLandscape(new BitmapDrawable(
						getResources(), bitmap));
			}
		}

		Drawable backgroundPuzzleMenu;
		if (Configuration.ORIENTATION_PORTRAIT == mOrientation)
		{
			backgroundPuzzleMenu = ResourceLauncher
					.getBackgroundPuzzleMenuPortrait();
		} else {
			backgroundPuzzleMenu = ResourceLauncher
					.getBackgroundPuzzleMenuLandscape();
		}

		return backgroundPuzzleMenu;
	}

	/**
	 * Shows an ad and queues the next one. If the current level is not stored as solved, or is the
	 * last level, it opens the gallery at this position. Otherwise it advances by one and
	 * refreshes the existing Panel in place, without building a new one.
	 */
	private void goNext() {
		AudioManager.playSound(Sound.pressbutton);
		startAppAd.showAd();
		startAppAd.loadAd();
		if (null == WallpaperDbManager.getItemById(itemPosition)
				|| ImageLevelAdapter.getMaxItem() == itemPosition) {
			Intent intent = new Intent();
			intent.putExtra(ITEM_POSITION, itemPosition);
			GlobalUtils.startActivity(WallpaperPuzzle.this,
					WallpaperMenu.class, intent);
		} else {
			updateItemPosition();
			updateNextButton();
			gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);
			initGameStatus();
			updatePanel();
		}
	}

	/**
	 * Wires the gallery, peek and next buttons. mNext must be assigned before updateNextButton
	 * runs, because that method only sets its visibility.
	 */
	private void initButtons() {
		((Button) findViewById(R.id.gallery))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra(ITEM_POSITION, itemPosition);
						AudioManager.playSound(Sound.pressbutton);
						GlobalUtils.startActivity(WallpaperPuzzle.this,
								WallpaperMenu.class, intent);
					}
				});

		((Button) findViewById(R.id.peek))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AudioManager.playSound(Sound.pressbutton);
						// peekDialog is built by initPeekDialog, which initCreation calls right
						// after initButtons, so it exists before any tap can arrive.
						peekDialog.show();
					}
				});

		mNext = (Button) findViewById(R.id.next);
		mNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext();
			}
		});
		updateNextButton();
	}

	/**
	 * Builds the whole board screen. It runs from defaultInitializing and on every later onResume,
	 * so each resume replaces the previous Panel, dialogs and listeners.
	 */
	private void initCreation() {
		initCloseDialog();
		initSound(this);

		// A solved level is stored first, so that updateNextButton sees it as solved and shows
		// Next.
		PanelListener listener = new PanelListener() {
			@Override
			public void onComplete() {
				AudioManager.playSound(Sound.levelcompleted);

				WallpaperDbManager.saveItem(itemPosition);
				ImageLevelAdapter.update(itemPosition);
				updateNextButton();
			}

			@Override
			public void onNext() {
				goNext();
			}
		};

		// Any exception while building is only printed, which can leave the screen partly set up.
		try {
			panel = new Panel(this, gameType, itemPosition);
			panel.setPanelListener(listener);
			panel.setGameStatus(gameStatus);

			LinearLayout puzzle = (LinearLayout) findViewById(R.id.puzzle);
			// Removes the Panel from an earlier pass before adding the new one.
			puzzle.removeAllViewsInLayout();
			puzzle.addView(panel);

			// A shuffle restored by loadPreferences puts the board back in its saved order; when
			// it is null the Panel keeps its own order and the start sound plays below.
			if (null != mShuffleBitmapList) {
				panel.setShuffleBitmap(mShuffleBitmapList);
			}

			findViewById(R.id.bottom_bgr).setBackgroundDrawable(
					getBackgroundPuzzleBottom());

			LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
			menu.setBackgroundDrawable(getBackgroundPuzzleMenu());
			menu.setVisibility(View.VISIBLE);

			initButtons();
			initPeekDialog();
			updatePuzzleLevel(this, itemPosition);

			if (null == mShuffleBitmapList) {
				AudioManager.playSound(Sound.startpuzzle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initGameStatus() {
		gameStatus = GameStatus.started;
	}

	/**
	 * The dialog shows panel.getScratch(), so it is rebuilt whenever the Panel changes level, as
	 * updatePanel does. Tapping the image closes the dialog.
	 */
	private void initPeekDialog() {
		peekDialog = new Dialog(this, R.style.FullHeightDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.peek,
				(ViewGroup) findViewById(R.id.layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageBitmap(panel.getScratch());
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				peekDialog.cancel();
			}
		});
		peekDialog.setContentView(layout);
	}

	/**
	 * Static and parameterized by activity, so any screen whose layout has R.id.sound can reuse
	 * it. Each tap reads the current music option, flips it, saves it back, and stops playing
	 * audio when music turns off.
	 */
	public static void initSound(final Activity activity) {
		boolean sound = Options.getMusic(activity);
		ImageView buttonSound = (ImageView) activity.findViewById(R.id.sound);
		setSoundView(buttonSound, sound);
		buttonSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView view = (ImageView) v;
				boolean flag = !Options.getMusic(activity);
				Options.putMusic(activity, flag);
				if (!flag) {
					AudioManager.stopAudio();
				}
				setSoundView(view, flag);
				AudioManager.playSound(Sound.pressbutton);
			}
		});
	}

	/**
	 * Reads back the four strings written by onPause. A key that is absent leaves its field as it
	 * was. The keys are restored in the order position, shuffle, type, status, so a failed
	 * deserialization is logged and leaves that field and every later one unchanged.
	 */
	private void loadPreferences() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		String extShuffleBitmap = settings.getString(SHUFFLE_BITMAP, null);
		String extGameType = settings.getString(GAME_TYPE, null);
		String extItemPosition = settings.getString(ITEM_POSITION, null);
		String extGameStatus = settings.getString(GAME_STATUS, null);

		try {
			if (null != extItemPosition) {
				itemPosition = (Integer) SerializeUtility
						.deserializeString(extItemPosition);
			}
			if (null != extShuffleBitmap) {
				mShuffleBitmapList = (Vector<Integer>) SerializeUtility.deserializeString(extShuffleBitmap);
			}
			if (null != extGameType) {
				gameType = (GameType) SerializeUtility
						.deserializeString(extGameType);
			}
			if (null != extGameStatus) {
				gameStatus = (GameStatus) SerializeUtility
						.deserializeString(extGameStatus);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private static void setSoundView(ImageView view, boolean flag) {
		if (flag) {
			view.setImageResource(R.drawable.sound_on);
		} else {
			view.setImageResource(R.drawable.sound_off);
		}
	}

	/**
	 * These preference keys are shared by onPause and loadPreferences. ITEM_POSITION is
	 * package-visible because it also names the intent extra passed to and from WallpaperMenu.
	 */
	private static final String SHUFFLE_BITMAP = "shuffleBitmap";

	private static final String GAME_TYPE = "gameType";

	static final String ITEM_POSITION = "itemPosition";

	private static final String GAME_STATUS = "gameStatus";

	private static final String TAG = "WallpaperPuzzle";

	private Dialog peekDialog;

	private Panel panel;

	/**
	 * The restored tile order. onResume resets it to null, so it is non-null only after
	 * loadPreferences found a saved shuffle.
	 */
	private List<Integer> mShuffleBitmapList;

	private GameType gameType;

	private Integer itemPosition;

	private GameStatus gameStatus;

	/**
	 * Read once in onCreate; it picks which orientation cache slot the backgrounds use.
	 */
	private int mOrientation;
	
	private StartAppAd startAppAd;

	/**
	 * Set by onNewIntent so that the next onResume skips loadPreferences and keeps the level
	 * chosen by the intent; onResume clears it again.
	 */
	private Boolean hasIntent = false;

	private Button mNext;

	/**
	 * Uses the same condition as updateNextButton, so the button is visible exactly when goNext
	 * will advance. For example, with position 5 solved and max 20, position becomes 6.
	 */
	private void updateItemPosition() {
		if (null != WallpaperDbManager.getItemById(itemPosition)
				&& ImageLevelAdapter.getMaxItem() != itemPosition) {
			itemPosition++;
		}
	}

	private void updateNextButton() {
		if (null != WallpaperDbManager.getItemById(itemPosition)
				&& ImageLevelAdapter.getMaxItem() != itemPosition) {
			mNext.setVisibility(View.VISIBLE);
		} else {
			mNext.setVisibility(View.INVISIBLE);
		}
	}

	private void updatePanel() {
		updatePuzzleLevel(this, itemPosition);
		initGameStatus();
		panel.setGameStatus(gameStatus);
		panel.update(gameType, itemPosition);
		initPeekDialog();
	}

	/**
	 * The text is 1-based: position 0 with a max item of 9 passes 1 and 10 to the puzzle_level
	 * format.
	 */
	public static void updatePuzzleLevel(Activity activity, int itemPosition) {
		String level = activity.getString(R.string.puzzle_level, itemPosition + 1,
				ImageLevelAdapter.getMaxItem() + 1);
		((TextView) activity.findViewById(R.id.puzzleLevel)).setText(level);
	}

	/**
	 * Builds the dialog but does not show it; onBackPressed does. Yes plays a click and finishes
	 * the activity; No plays a click and just closes the dialog.
	 */
	public void initCloseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_quit);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.app_quit_text).setCancelable(true)
				.setPositiveButton(R.string.dialog_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								AudioManager
										.playSound(Sound.pressbutton);
								finish();
							}
						})
				.setNegativeButton(R.string.dialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								AudioManager
										.playSound(Sound.pressbutton);
								dialog.cancel();
							}
						});
		closeDialog = builder.create();
	}

	/**
	 * The first back press ever, seen through an empty "first" value in default preferences,
	 * stores "yes" and shows the rating prompt instead of the quit dialog. Every later press shows
	 * an ad and then the quit dialog.
	 */
	@Override
	public void onBackPressed() {
		if("".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("first",""))){
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("first", "yes").commit();
			showVoteDialog();
		}else{
			startAppAd.showAd();
			startAppAd.loadAd();
			closeDialog.show();
		}
	}
	/**
	 * Holds only setup that does not need the level adapter: ads, layout, volume keys bound to the
	 * music stream, and the root background, which is cached in ResourceLauncher and reused by
	 * later instances.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		startAppAd = new StartAppAd(this);
		StartAppAd.showSplash(this, savedInstanceState);
		setContentView(R.layout.puzzle);
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

		mOrientation = GlobalUtils.getOrientation(this);

		if (null == ResourceLauncher.getBackgroundMenu()) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.background);
			ResourceLauncher.setBackgroundMenu(new BitmapDrawable(
					getResources(), bitmap));
		}
		LinearLayout root = (LinearLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(ResourceLauncher.getBackgroundMenu());
	}

	/**
	 * Only updates the fields; the board is rebuilt on the onResume that follows. If the extra is
	 * missing, getInt yields 0, the first level.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (null != extras) {
			hasIntent = true;
			itemPosition = extras.getInt(ITEM_POSITION);
			gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);
			initGameStatus();
		}
	}

	/**
	 * Closes WallpaperMenu's loader dialog if it is still showing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (null != WallpaperMenu.mProgressDialog) {
			WallpaperMenu.mProgressDialog.dismiss();
		}
		if (panel != null) {
			List<Integer> shuffleBitmap = panel.getShuffleBitmap();
			// State is saved only when the Panel has a shuffle. The status is read from the Panel
			// because play may have changed it since initGameStatus.
			if (null != shuffleBitmap) {
				GameStatus gameStatus = panel.getGameStatus();
				try {
					SharedPreferences settings = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor editor = settings
							.edit();
					editor.putString(SHUFFLE_BITMAP,
							SerializeUtility.serializeString(shuffleBitmap));
					editor.putString(GAME_TYPE,
							SerializeUtility.serializeString(gameType));
					editor.putString(ITEM_POSITION,
							SerializeUtility.serializeString(itemPosition));
					editor.putString(GAME_STATUS,
							SerializeUtility.serializeString(gameStatus));
					editor.commit();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		startAppAd.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Clearing the shuffle here means a new board gets a fresh order unless loadPreferences
	 * restores one.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mShuffleBitmapList = null;

		// A null adapter means this is the first launch in the process. The board is then built
		// later, from the dialog's dismiss listener, and not here.
		if (null == ImageLevelAdapter.getImageLevelAdapter()) {
			GlobalUtils.init(this);

			WallpaperDbManager.initWallpaperDbManager(this);

			// Audio
			AudioManager.init(this);

			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.app_loading),
					true);
			new Thread() {
				@Override
				public void run() {
					try {
						// The gallery item background style and the count of stored items are
						// handed to the adapter as it is built.
						int[] attr = new int[] { android.R.attr.galleryItemBackground };
						ImageLevelAdapter.initImageLevelAdapter(WallpaperPuzzle.this,
										obtainStyledAttributes(attr),
										WallpaperDbManager.getCount());
						// Closing the dialog fires the dismiss listener below, which runs
						// defaultInitializing.
						mProgressDialog.dismiss();
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			}.start();
			mProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							defaultInitializing();
						}
					});
		} else {
			// After an intent, its chosen level wins over the saved state; in every other case the
			// saved board is restored.
			if (hasIntent) {
				hasIntent = false;
			} else {
				loadPreferences();
			}
			initCreation();
			startAppAd.onResume();
			MobclickAgent.onResume(this);
		}
	}

	/**
	 * Opens this app's store page through the market scheme. Any exception, such as no app
	 * handling that scheme, is printed and answered with a toast.
	 */
	private void rateApp(){
		try {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			rateIntent.setData(Uri.parse("market://details?id="+getPackageName()));
			startActivity(rateIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.toast_no_market_app, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Only the negative button does anything extra, by calling rateApp; the positive button just
	 * closes the dialog.
	 */
	private void showVoteDialog(){
		new AlertDialog.Builder(this)
		.setTitle("Tip")
		.setIcon(R.drawable.icon)
		.setMessage("If you like this game,please vote 5 stars.")
		.setPositiveButton("Cancle", null)
		.setNegativeButton("Ok",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				rateApp();
			}
		}).show();
	}
}

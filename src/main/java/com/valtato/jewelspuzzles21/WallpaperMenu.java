/*
 * Shows every level in a gallery backed by the shared ImageLevelAdapter, which must already exist
 * when this activity is created. Selecting an item passes its position to
 * WallpaperPuzzle.updatePuzzleLevel, which sets the level label. Clicking an open level shows a
 * loading dialog and starts WallpaperPuzzle with the position as an intent extra. The dialog field
 * is static so it can be read from outside the activity.
 */
package com.valtato.jewelspuzzles21;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;

import com.valtato.jewelspuzzles21.utils.GlobalUtils;

/**
 * The gallery of levels: an open level is picked to play it.
 */
public class WallpaperMenu extends Activity {

	/**
	 * Null until an open level is first clicked, then replaced on each such click.
	 */
	public static ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		WallpaperPuzzle.initSound(this);

		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// The adapter is one shared instance, so a level that ImageLevelAdapter.update marks
		// solved shows unlocked here too.
		gallery.setAdapter(ImageLevelAdapter.getImageLevelAdapter());
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				WallpaperPuzzle.updatePuzzleLevel(WallpaperMenu.this, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Levels past the first unsolved one are locked.
				if (position <= ImageLevelAdapter.getImageLevelAdapter().getDefaultPosition()) {
					// Only reached for an open level, so a click on a locked level shows no dialog
					// and starts nothing.
					mProgressDialog = ProgressDialog.show(WallpaperMenu.this, "",
							getString(R.string.app_loading), true);
					Intent intent = new Intent();
					// The puzzle reads the chosen level from this extra.
					intent.putExtra(WallpaperPuzzle.ITEM_POSITION, position);
					GlobalUtils.startActivity(WallpaperMenu.this, WallpaperPuzzle.class, intent);
				}
			}
		});
		// Opens on the position passed in, or on the first level when the intent carries none.
		gallery.setSelection(getIntent().getIntExtra(WallpaperPuzzle.ITEM_POSITION, 0));
	}
}

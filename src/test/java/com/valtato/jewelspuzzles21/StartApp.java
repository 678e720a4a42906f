/*
 * Launches WallpaperPuzzle under Robolectric with native graphics and waits until the loading
 * dialog closes. It then renders the window's decor view into a bitmap and writes that bitmap out
 * as a PNG.
 */
package com.valtato.jewelspuzzles21;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as a phone does and saves its screen as target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WallpaperPuzzle activity = Robolectric.buildActivity(WallpaperPuzzle.class).setup().get();
		// Sleeping gives the loading thread time to work, and idling the main looper runs what it
		// posts back. The loop ends only once the dialog is dismissed.
		while (WallpaperPuzzle.mProgressDialog.isShowing()) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// One more drain runs anything posted as the dialog closed.
		shadowOf(getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		// The target directory must already exist, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

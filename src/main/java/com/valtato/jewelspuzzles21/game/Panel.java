/*
 * Draws a decoded level picture as a shuffled grid and turns taps into tile swaps. It tells a
 * PanelListener when the arrangement is back in order, and again when a completed panel is tapped.
 * update builds a fresh permutation and clears the selection. setShuffleBitmap and setGameStatus
 * let a caller put back an arrangement and status kept elsewhere. The listener must be set before
 * a tap that solves the level or follows completion.
 */
package com.valtato.jewelspuzzles21.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.valtato.jewelspuzzles21.ImageLevelAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The level's picture cut into a square grid of tiles: slot i shows tile shuffleBitmap.get(i).
 * A tap picks a tile, a tap on another swaps the two, and the level is completed when every slot
 * holds its own tile.
 */
public class Panel extends View {

	private PanelListener panelListener;

	private GameStatus gameStatus = GameStatus.started;

	private GameType gameType;

	private Bitmap scratch;

	/**
	 * A permutation of 0..size*size-1: the index is the slot on screen, the value is the source
	 * tile in the picture.
	 */
	private Vector<Integer> shuffleBitmap;

	/**
	 * The slot picked by the first of two taps, or -1 when none is picked.
	 */
	private int selected = -1;

	private final Paint selectedPaint = new Paint();

	public Panel(Context context, GameType gameType, Integer itemPosition) {
		super(context);
		// Half-transparent white, laid over the picked slot.
		selectedPaint.setColor(0x80FFFFFF);
		update(gameType, itemPosition);
	}

	/** Loads the level's picture and starts a shuffle that is never already solved. */
	public void update(GameType gameType, Integer itemPosition) {
		this.gameType = gameType;
		scratch = BitmapFactory.decodeResource(getResources(),
				(Integer) ImageLevelAdapter.getImageLevelAdapter().getItem(itemPosition));
		shuffleBitmap = new Vector<Integer>();
		for (int i = 0; i < gameType.getSize() * gameType.getSize(); i++) {
			shuffleBitmap.add(i);
		}
		// Repeats until at least one slot is out of place, so a level never starts solved. With 9
		// tiles the identity comes up about once in 362,880 shuffles.
		do {
			Collections.shuffle(shuffleBitmap);
		} while (isSolved());
		selected = -1;
		// A new picture can change the aspect ratio onMeasure uses for the height, so layout must
		// run again.
		requestLayout();
		invalidate();
	}

	private boolean isSolved() {
		for (int i = 0; i < shuffleBitmap.size(); i++) {
			if (i != shuffleBitmap.get(i)) {
				return false;
			}
		}
		return true;
	}

	private Rect getTile(int index, int width, int height) {
		int size = gameType.getSize();
		// Row-major: on a 3x3 grid, index 5 is column 2, row 1. Multiplying before dividing
		// spreads the rounding, so a width of 100 gives columns 0-33, 33-66 and 66-100, and the
		// last edge lands exactly on the width.
		int column = index % size;
		int row = index / size;
		return new Rect(column * width / size, row * height / size, (column + 1) * width / size,
				(row + 1) * height / size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height follows the picture's aspect ratio at the offered width: a 400x300 picture in
		// 200 pixels gets 150.
		setMeasuredDimension(width, width * scratch.getHeight() / scratch.getWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (GameStatus.completed == gameStatus) {
			// Once the level is completed, the whole picture is drawn with no gaps between tiles.
			canvas.drawBitmap(scratch, null, new Rect(0, 0, getWidth(), getHeight()), null);
			return;
		}
		for (int i = 0; i < shuffleBitmap.size(); i++) {
			Rect slot = getTile(i, getWidth(), getHeight());
			// Shrinking each slot by one pixel per side leaves a visible line between tiles.
			slot.inset(1, 1);
			// The source is the tile's cell in the full-size picture and the destination is the
			// slot's cell on screen, so each tile is scaled on its own.
			canvas.drawBitmap(scratch,
					getTile(shuffleBitmap.get(i), scratch.getWidth(), scratch.getHeight()), slot,
					null);
		}
		if (-1 != selected) {
			canvas.drawRect(getTile(selected, getWidth(), getHeight()), selectedPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger-down event acts; the rest of the gesture is still consumed.
		if (MotionEvent.ACTION_DOWN != event.getAction()) {
			return true;
		}
		if (GameStatus.completed == gameStatus) {
			// After completion, any down-tap goes to the listener and no tile moves.
			panelListener.onNext();
			return true;
		}
		int size = gameType.getSize();
		// Maps the touch to a slot. On a 3x3 panel 300 pixels square, a tap at x 250, y 120 gives
		// row 1 and column 2, so slot 5.
		int touched = (int) (event.getY() * size / getHeight()) * size
				+ (int) (event.getX() * size / getWidth());
		if (-1 == selected) {
			selected = touched;
		} else {
			// Tapping the picked slot again swaps it with itself, which only clears the selection.
			Collections.swap(shuffleBitmap, selected, touched);
			selected = -1;
			// Checked only after a swap, since picking a slot changes nothing.
			if (isSolved()) {
				gameStatus = GameStatus.completed;
				panelListener.onComplete();
			}
		}
		invalidate();
		return true;
	}

	public void setPanelListener(PanelListener panelListener) {
		this.panelListener = panelListener;
	}

	public GameStatus getGameStatus() {
		return gameStatus;
	}

	public void setGameStatus(GameStatus gameStatus) {
		this.gameStatus = gameStatus;
		invalidate();
	}

	/**
	 * Returns the live list, not a copy, so it shows the swaps that taps make.
	 */
	public Vector<Integer> getShuffleBitmap() {
		return shuffleBitmap;
	}

	public void setShuffleBitmap(List<Integer> shuffleBitmap) {
		// Copied into a new Vector, so later changes to the caller's list do not reach the panel.
		this.shuffleBitmap = new Vector<Integer>(shuffleBitmap);
		invalidate();
	}

	public Bitmap getScratch() {
		return scratch;
	}
}

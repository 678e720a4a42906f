package com.valtato.jewelspuzzles21;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valtato.jewelspuzzles21.game.GameType;
import com.valtato.jewelspuzzles21.utils.GlobalUtils;

/**
 * The levels in play order. Levels are solved in order, so the first mSolved levels are the
 * solved ones and the others show as locked.
 */
public class ImageLevelAdapter extends BaseAdapter {

	private static final int[] mLevels = { R.drawable.level1, R.drawable.level2,
			R.drawable.level3, R.drawable.level4, R.drawable.level5, R.drawable.level6,
			R.drawable.level7, R.drawable.level8, R.drawable.level9, R.drawable.level10 };

	private static ImageLevelAdapter mImageLevelAdapter;

	private final int mGalleryItemBackground;

	private int mSolved;

	private ImageLevelAdapter(int galleryItemBackground, int solved) {
		mGalleryItemBackground = galleryItemBackground;
		mSolved = solved;
	}

	/** Runs on a worker thread, so it builds no views. */
	public static void initImageLevelAdapter(Context context, TypedArray attributes, int count) {
		mImageLevelAdapter = new ImageLevelAdapter(attributes.getResourceId(0, 0), count);
		attributes.recycle();
	}

	public static ImageLevelAdapter getImageLevelAdapter() {
		return mImageLevelAdapter;
	}

	public static int getMaxItem() {
		return mLevels.length - 1;
	}

	/** Later levels get the larger grids. */
	public static GameType getGameTypeByPosition(int position) {
		GameType[] gameTypes = GameType.values();
		return gameTypes[position * gameTypes.length / mLevels.length];
	}

	public static void update(int position) {
		mImageLevelAdapter.mSolved = Math.max(mImageLevelAdapter.mSolved, position + 1);
		mImageLevelAdapter.notifyDataSetChanged();
	}

	/** The first unsolved level, or the last one when all are solved. */
	public int getDefaultPosition() {
		return Math.min(mSolved, getMaxItem());
	}

	@Override
	public int getCount() {
		return mLevels.length;
	}

	@Override
	public Object getItem(int position) {
		return mLevels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(parent.getContext());
		imageView.setImageResource(position < mSolved ? mLevels[position] : R.drawable.locked);
		imageView.setLayoutParams(new Gallery.LayoutParams(GlobalUtils.convertDip(120),
				GlobalUtils.convertDip(120)));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(mGalleryItemBackground);
		return imageView;
	}
}

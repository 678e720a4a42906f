/*
 * Records solved levels as rows in a one-column SQLite table keyed by level position, through a
 * static helper that initWallpaperDbManager must create first. A repeat save is dropped, so a
 * level saved twice counts once in getCount. getItemById answers membership by counting matching
 * rows.
 */
package com.valtato.jewelspuzzles21.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The solved levels, one row each.
 */
public class WallpaperDbManager extends SQLiteOpenHelper {

	private static final String TABLE = "item";

	private static final String ID = "id";

	private static WallpaperDbManager mWallpaperDbManager;

	private WallpaperDbManager(Context context) {
		super(context, "wallpaper.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id is the primary key, and that is what lets CONFLICT_IGNORE drop a second save of
		// the same level.
		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void initWallpaperDbManager(Context context) {
		mWallpaperDbManager = new WallpaperDbManager(context.getApplicationContext());
	}

	public static void saveItem(int id) {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		// Inserting an id that exists has no effect, rather than raising an error.
		mWallpaperDbManager.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** The id when that item is saved, else null. */
	public static Integer getItemById(int id) {
		// Zero matching rows means the level is unsolved, so null is returned; otherwise the id
		// itself comes back.
		if (0 == DatabaseUtils.queryNumEntries(mWallpaperDbManager.getReadableDatabase(), TABLE,
				ID + " = ?", new String[] { String.valueOf(id) })) {
			return null;
		}
		return id;
	}

	public static int getCount() {
		return (int) DatabaseUtils.queryNumEntries(mWallpaperDbManager.getReadableDatabase(),
				TABLE);
	}
}

/*
 * Creates and upgrades the SQLite schema for the feed table and seeds it with four default feeds.
 * onCreate builds the table and calls restoreDefaults. onUpgrade handles only the step from
 * version 1 to 2, where update1to2 adds the position column and numbers the existing rows; any
 * failure there wipes the table back to the defaults. restoreDefaults is public so NTDatabase can
 * reset the list.
 */
package com.zennolio.newsticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NTDatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "NTDatabaseOpenHelper";
	private static final int DATABASE_VERSION = 2;

	public static final String FEED_TABLE_NAME = "feed";
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_URL = "url";
	public static final String KEY_SELECTED = "selected";
	public static final String KEY_POSITION = "position";

	private static final String FEED_TABLE_CREATE =
			"CREATE TABLE " + FEED_TABLE_NAME + " (" +
					KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					KEY_NAME + " TEXT NOT NULL, " +
					KEY_URL + " TEXT NOT NULL, " +
					KEY_SELECTED + " INTEGER, " + 
					KEY_POSITION + " INTEGER NOT NULL DEFAULT 0" +
			");";

	/**
	 * Inserts a selected row with a null id so that AUTOINCREMENT assigns one. The values follow
	 * the column order _id, name, url, selected, position.
	 */
	private static void addDefaults(SQLiteDatabase db, String name, String url, int position) {
		db.execSQL("INSERT INTO " + FEED_TABLE_NAME + " VALUES (null, '" + name + "', '" + url + "', 1, " + position + ")");
	}

	/**
	 * Deletes every row before inserting, so each call leaves exactly the four sample feeds at
	 * positions 0 to 3.
	 */
	public static void restoreDefaults(final SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + FEED_TABLE_NAME);
		// Add some of the default feeds to the DB just for sample
		addDefaults(db, "BBC", "http://feeds.bbci.co.uk/news/rss.xml", 0);
		addDefaults(db, "CNN","http://rss.cnn.com/rss/edition.rss", 1);
		addDefaults(db, "Al Jazeera","http://www.aljazeera.com/Services/Rss/?PostingId=2007731105943979989", 2);
		addDefaults(db, "France24","http://www.france24.com/en/monde/rss", 3);
	}

	public NTDatabaseOpenHelper(final Context context, final String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL(FEED_TABLE_CREATE);
		restoreDefaults(db);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Any other pair of versions leaves the schema untouched.
		if (oldVersion == 1 && newVersion == 2) {
			boolean success = false;
			try {
				success = update1to2(db);
			}
			catch (Exception e) {
				// A failed conversion falls back to the defaults below
			}
			if (!success) {
				Log.e(TAG, "Something went wrong during DB conversion (from 1 to 2), restoring defaults...");
				restoreDefaults(db);
			}
		}
	}
	
	private boolean update1to2(SQLiteDatabase db) {
		boolean result = false;
		// Existing rows first get position 0 from the column default and are renumbered below.
		db.execSQL("ALTER TABLE " + FEED_TABLE_NAME + " ADD " + KEY_POSITION + " INTEGER NOT NULL DEFAULT 0");
		Cursor cursor = db.rawQuery("SELECT * FROM " + FEED_TABLE_NAME, null);
		try {
			int idColIdx = cursor.getColumnIndex(KEY_ID);
			int updates = 0;
			// Numbers the rows 0,1,2,... in the order the unsorted query returns them. An update
			// that touches anything other than exactly one row aborts with false.
			while (cursor.moveToNext()) {
		        ContentValues values = new ContentValues(1);
				values.put(NTDatabaseOpenHelper.KEY_POSITION, updates++);
				int modified = db.update(NTDatabaseOpenHelper.FEED_TABLE_NAME, values, NTDatabaseOpenHelper.KEY_ID + "=" + cursor.getInt(idColIdx), null);
				if (modified != 1) {
					Log.e(TAG, "No record updated");
					return result;
				}
			}
			result = true;
		}
		catch (Exception e) {
			// Conversion failed, result stays false
		}
		finally {
			cursor.close();
		}
		return result;
	}
}

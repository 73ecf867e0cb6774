/*
 * Stores the user's feed list (name, URL, selected flag, position) in a SQLite table through
 * NTDatabaseOpenHelper and keeps the position column a gap-free 0..n-1 ordering. open() must run
 * before any other call, since every method uses the database handle it sets, and close() releases
 * it through the helper. add appends a feed at the end, while delete and updatePosition shift rows
 * and then call readjustPositions to renumber them. getCursor returns the rows sorted by that
 * position.
 */
package com.zennolio.newsticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NTDatabase {
	private final Context mContext;
	private NTDatabaseOpenHelper mOpenHelper;
	private SQLiteDatabase mDatabase;

	public NTDatabase(Context context) {
		mContext = context;
	}

	/**
	 * Trims both strings and skips the insert when the URL is already stored. An empty trimmed
	 * name falls back to the URL as the display name, and selected is stored as 1 or 0.
	 */
	public void add(String name, String url, boolean selected) {
		name = name.trim();
		url = url.trim();
		if (!exists(url)) {
			int max = -1;

			Cursor maxCursor = mDatabase.rawQuery("SELECT MAX(position) AS maxPos FROM " + NTDatabaseOpenHelper.FEED_TABLE_NAME, null);
			try {
				int maxPosColIdx = maxCursor.getColumnIndex("maxPos");
				// MAX is NULL for an empty table, so the first feed takes position 0.
				if (maxCursor.moveToNext() && !maxCursor.isNull(maxPosColIdx)) {
					max = maxCursor.getInt(maxPosColIdx);
				}
			} finally {
				maxCursor.close();
			}

			ContentValues values = new ContentValues(2);
			values.put(NTDatabaseOpenHelper.KEY_NAME, (name.length() > 0) ? name : url);
			values.put(NTDatabaseOpenHelper.KEY_URL, url);
			values.put(NTDatabaseOpenHelper.KEY_SELECTED, selected ? 1:0);
			// The new row goes after the current maximum: with positions 0..3 it gets 4, and with
			// an empty table max stays -1, so it gets 0.
			values.put(NTDatabaseOpenHelper.KEY_POSITION, max+1);
			mDatabase.insert(NTDatabaseOpenHelper.FEED_TABLE_NAME, null, values);
		}
	}

	public void close() {
		mOpenHelper.close();
	}

	/**
	 * The id is concatenated into the where clause. Afterwards the positions are renumbered, so
	 * deleting the row at position 1 of 0,1,2,3 leaves 0,1,2.
	 */
	public void delete(int id) {
		mDatabase.delete(NTDatabaseOpenHelper.FEED_TABLE_NAME, NTDatabaseOpenHelper.KEY_ID + "=" + id, null);
		readjustPositions();
	}

	/**
	 * Compares the URL exactly, so callers must pass trimmed values as add does.
	 */
	public boolean exists(String url) {
		Cursor cursor = mDatabase.query(NTDatabaseOpenHelper.FEED_TABLE_NAME,  new String[] { NTDatabaseOpenHelper.KEY_URL },
				NTDatabaseOpenHelper.KEY_URL + "=?", new String[] { String.valueOf(url) }, null, null, null);
		try {
			if (cursor.getCount() == 0) {
				return false;
			}
			return true;
		}
		finally {
			cursor.close();
		}
	}

	public Cursor getCursor() {
		return mDatabase.rawQuery("SELECT * FROM " + NTDatabaseOpenHelper.FEED_TABLE_NAME + " " +
								  " ORDER BY position", null);
	}

	/**
	 * Reopens only when no handle exists or the current one was closed. The database file is named
	 * after the feed table, and synchronized keeps two threads from building helpers at once.
	 */
	public synchronized void open() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mOpenHelper = new NTDatabaseOpenHelper(mContext, NTDatabaseOpenHelper.FEED_TABLE_NAME);
			mDatabase = mOpenHelper.getWritableDatabase();
		}
	}

	/**
	 * Readjusts the order of all the records, so there is no gap between the positions.
	 */
	private void readjustPositions() {
		// Walks the rows in their current position order and writes 0,1,2,... back, using column
		// 0, which is _id in the table layout the helper creates.
		Cursor cursor = getCursor();
		try {
			int position = 0;
			while (cursor.moveToNext()) {
				// Update entry position
				ContentValues values = new ContentValues(1);
				values.put(NTDatabaseOpenHelper.KEY_POSITION, position++);
				mDatabase.update(NTDatabaseOpenHelper.FEED_TABLE_NAME, values, NTDatabaseOpenHelper.KEY_ID + "=" + cursor.getInt(0), null);
			}
		}
		finally {
			cursor.close();
		}
	}

	public void restoreDefaults() {
		NTDatabaseOpenHelper.restoreDefaults(mDatabase);
	}

	/**
	 * Moves one row to newPosition by shifting the rows between its old and new slot by one,
	 * setting its own position, and then renumbering everything. Returns false only when no row
	 * has the id.
	 */
	public boolean updatePosition(int id, int newPosition) {
		boolean updated = false;
		int oldPosition = -1;

		// Retrieve the old position for the item identified by id.
		Cursor posCursor = mDatabase.rawQuery("SELECT " + NTDatabaseOpenHelper.KEY_POSITION + " " +
				"FROM " + NTDatabaseOpenHelper.FEED_TABLE_NAME + " " +
				" WHERE " + NTDatabaseOpenHelper.KEY_ID + " == " + id, null);
		try {
			if (posCursor.moveToNext()) {
				int posColIdx = posCursor.getColumnIndex(NTDatabaseOpenHelper.KEY_POSITION);
				oldPosition = posCursor.getInt(posColIdx);
			}
		} finally {
			posCursor.close();
		}

		if (oldPosition >= 0) {
			Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + NTDatabaseOpenHelper.FEED_TABLE_NAME + " " +
					" ORDER BY " + NTDatabaseOpenHelper.KEY_POSITION, null);
			try {
				int posColIdx = cursor.getColumnIndex(NTDatabaseOpenHelper.KEY_POSITION);
				// Moving down, for example from 1 to 3, rows at 2 and 3 drop to 1 and 2, freeing
				// slot 3. The moved row itself is skipped because its pos equals oldPosition.
				if (oldPosition < newPosition) {
					while (cursor.moveToNext()) {
						int pos = cursor.getInt(posColIdx);
						if (pos > oldPosition && pos <= newPosition) {
							// Update entry position
							ContentValues values = new ContentValues(1);
							values.put(NTDatabaseOpenHelper.KEY_POSITION, pos-1);
							mDatabase.update(NTDatabaseOpenHelper.FEED_TABLE_NAME, values, NTDatabaseOpenHelper.KEY_ID + "=" + cursor.getInt(0), null);
						}
					}
				} else if (oldPosition > newPosition) {
					while (cursor.moveToNext()) {
						int pos = cursor.getInt(posColIdx);
						if (pos >= newPosition && pos < oldPosition) {
							// Update entry position
							ContentValues values = new ContentValues(1);
							values.put(NTDatabaseOpenHelper.KEY_POSITION, pos+1);
							mDatabase.update(NTDatabaseOpenHelper.FEED_TABLE_NAME, values, NTDatabaseOpenHelper.KEY_ID + "=" + cursor.getInt(0), null);
						}
					}
				}
			} finally {
				cursor.close();
			}

			// Update the new position for the identified record (by id).
			if (oldPosition != newPosition) {
				ContentValues values = new ContentValues(1);
				values.put(NTDatabaseOpenHelper.KEY_POSITION, newPosition);
				mDatabase.update(NTDatabaseOpenHelper.FEED_TABLE_NAME, values, NTDatabaseOpenHelper.KEY_ID + "=" + id, null);
			}

			// Re-adjust the position of all the elements ...
			readjustPositions();
			updated = true;
		}
		return updated;
	}

	/**
	 * Writes the selected value exactly as given to the row with this id.
	 */
	public void updateSelection(int id, int selected) {
		ContentValues values = new ContentValues(1);
		values.put(NTDatabaseOpenHelper.KEY_SELECTED, selected);
		mDatabase.update(NTDatabaseOpenHelper.FEED_TABLE_NAME, values, NTDatabaseOpenHelper.KEY_ID + "=" + id, null);
	}
}

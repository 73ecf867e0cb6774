/*
 * Holds one row of the feed table, as the manage-feeds lists bind it. The id, name and URL are
 * fixed when the object is built, while the selection flag can change afterwards. The factory
 * reads the cursor's current row, finding each column by name.
 */
package com.zennolio.newsticker.db;

import android.database.Cursor;

/**
 * One feed row, as the manage-feeds lists bind it.
 */
public class NTFeedItemBean {
	private final int mId;
	private final String mName;
	private final String mUrl;
	/**
	 * The only mutable field, changed by setSelected on this object alone.
	 */
	private boolean mSelected;

	private NTFeedItemBean(int id, String name, String url, boolean selected) {
		mId = id;
		mName = name;
		mUrl = url;
		mSelected = selected;
	}

	/**
	 * Reads the cursor's current row of the feed table.
	 */
	public static NTFeedItemBean getFeedItemBean(Cursor cursor) {
		// Any non-zero stored selected value reads as true, and zero as false.
		return new NTFeedItemBean(cursor.getInt(cursor.getColumnIndex(NTDatabaseOpenHelper.KEY_ID)),
				cursor.getString(cursor.getColumnIndex(NTDatabaseOpenHelper.KEY_NAME)),
				cursor.getString(cursor.getColumnIndex(NTDatabaseOpenHelper.KEY_URL)),
				cursor.getInt(cursor.getColumnIndex(NTDatabaseOpenHelper.KEY_SELECTED)) != 0);
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}
}

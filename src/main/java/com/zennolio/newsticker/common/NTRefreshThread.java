/*
 * Cycles on its own thread through the feed rows of a database cursor. For each row flagged
 * selected, it loads the RSS feed at the row's url, offers up to a limit of its items to the
 * model, then sleeps until the model reports a drain before taking the next row. The cancel flag
 * and mDataExhausted are guarded by the monitor of the worker Thread object that start() creates,
 * so start() must come before stop() or any model event. stop() cancels, wakes and joins the
 * worker.
 */
package com.zennolio.newsticker.common;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zennolio.newsticker.db.NTDatabase;
import com.zennolio.newsticker.rss.RSSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

public class NTRefreshThread implements Runnable, PropertyChangeListener {

	public interface NTRefreshThreadEventsListener {
		void onRefreshFinished();

		void onRefreshStarted();

		void onRSSTitleChanged(String rssName);
	}

	// logging tag
	private static final String TAG = NTRefreshThread.class.getSimpleName();

	private final NTRefreshThreadEventsListener mRefreshThreadCallback;

	private final Context mContext;

	/**
	 * Replaced by a fresh getCursor() once its last row is handled.
	 */
	private Cursor mCursor;

	private NTDatabase mDatabase;

	private boolean mIsRefreshThreadCancelled;

	private final NTModel mModel;

	/**
	 * Negative means no limit; see the offer loop.
	 */
	private int mRSSItemsLimit;

	private Thread mRefreshThread;

	// Set under the monitor when the model drains, so a drain before the wait is not lost.
	private boolean mDataExhausted;

	public NTRefreshThread(Context context, NTModel model,
			NTRefreshThreadEventsListener refreshRSSDataCallback,
			int rssItemsLimit) {
		super();
		mContext = context;
		mModel = model;
		mRefreshThreadCallback = refreshRSSDataCallback;
		this.mRSSItemsLimit = rssItemsLimit;
	}

	private boolean isRefreshThreadCancelled() {
		synchronized (mRefreshThread) {
			return mIsRefreshThreadCancelled;
		}
	}

	private void loadData(List<RSSItem> items, String rssURI)
			throws RSSReaderException {
		final RSSReader reader = new RSSReader();
		try {
			final RSSFeed feed = reader.load(rssURI);

			for (final RSSItem item : feed.getItems()) {
				items.add(item);
			}
		} finally {
			reader.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.
	 * PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (NTModel.DATA_EXHAUSTED_PROPERTY_NAME.equals(evt.getPropertyName())) {
			synchronized (mRefreshThread) {
				mDataExhausted = true;
				mRefreshThread.notify();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		mModel.addDataExhaustedListener(this);

		mDatabase = new NTDatabase(mContext);
		mDatabase.open();
		mCursor = mDatabase.getCursor();
		try {
			// When items are already queued, waits for their first drain before loading more. On
			// an empty model, the listener registered above fires at once, and the reset below
			// discards that signal.
			synchronized (mRefreshThread) {
				if (!mModel.isEmpty()) {
					try {
						mRefreshThread.wait();
					} catch (InterruptedException e) {
					}
				}
				// Only a drain of the items queued from here on counts.
				mDataExhausted = false;
			}

			// Whether a selected row has come up since the cursor was fetched.
			boolean feedSelected = false;
			while (!isRefreshThreadCancelled()) {
				if (this.mRefreshThreadCallback != null) {
					this.mRefreshThreadCallback.onRefreshStarted();
				}
				try {
					// Steps to the next row, wrapping to the first after the end. With no rows,
					// both calls fail and the step goes straight to onRefreshFinished and the
					// wait.
					if (mCursor.moveToNext() || mCursor.moveToFirst()) {
						if (isRefreshThreadCancelled()) {
							break;
						}
						final List<RSSItem> items = new ArrayList<RSSItem>();
						final int urlIndex = mCursor.getColumnIndex("url");
						final int selectedIndex = mCursor.getColumnIndex("selected");

						// unselected feeds are skipped without waiting
						if (mCursor.getInt(selectedIndex) == 0) {
							// This skips onRefreshFinished and the wait, so the next row is tried
							// at once. An unselected last row still ends the pass with a new cursor;
							// a pass without a selected feed backs off like a failed load.
							if (mCursor.isLast()) {
								mCursor.close();
								mCursor = mDatabase.getCursor();
								if (!feedSelected) {
									throw new IllegalStateException("no feed is selected");
								}
								feedSelected = false;
							}
							continue;
						}
						feedSelected = true;

						final String rssURI = mCursor.getString(urlIndex);
						final String name = RSSUtils.getName(rssURI);

						if (isRefreshThreadCancelled()) {
							break;
						}

						if (mRefreshThreadCallback != null) {
							mRefreshThreadCallback
									.onRSSTitleChanged(name);
						}
						loadData(items, rssURI);
						for (int i = 0; i < items.size(); ++i) {
							// Example: a limit of 2 offers items 0, 1 and 2 and stops at index 3;
							// a negative limit offers every item.
							if (mRSSItemsLimit >= 0 && i > mRSSItemsLimit) {
								items.clear();
								break;
							}

							mModel.offer(new RSSItemEntry(rssURI,
									items.get(i), name));

							if (isRefreshThreadCancelled()) {
								return;
							}
						}
						// The new cursor sits before its first row, so the next moveToNext starts
						// the round again.
						if (mCursor.isLast()) {
							mCursor.close();
							mCursor = mDatabase.getCursor();
							feedSelected = false;
						}
					}
				} catch (Throwable t) {
					// Any failure, a load error or the no-selection state alike, backs off 50 ×
					// 100 ms = 5 s, checking for cancellation between sleeps. It then continues
					// without onRefreshFinished or the wait. An interrupt from stop() ends the
					// sleep early and falls through to the wait block, which sees the flag.
					Log.e(TAG, "Error occured while retrieving RSS data: "
							+ t.getMessage());
					try {
						for (int i = 0; i < 50; i++) {
							if (isRefreshThreadCancelled()) {
								return;
							}
							Thread.sleep(100);
						}
						continue;
					} catch (InterruptedException e1) {
					}
				}
				if (mRefreshThreadCallback != null) {
					mRefreshThreadCallback.onRefreshFinished();
				}
				synchronized (mRefreshThread) {
					try {
						if (isRefreshThreadCancelled()) {
							break;
						}
						if (!mDataExhausted) {
							// stop() wakes this by notify or interrupt; the swallowed
							// InterruptedException leaves the loop test to see the flag.
							mRefreshThread.wait();
						}
						mDataExhausted = false;
					} catch (InterruptedException e) {
					}
				}
			}
		} finally {
			// Runs on every exit, including the returns inside the loop, closing whichever cursor
			// is current.
			mCursor.close();
			mDatabase.close();
			mDatabase = null;

			mModel.removeDataExhaustedListener(this);
		}
	}

	/**
	 * interrupt ends a back-off sleep, and together with notify it wakes a worker waiting on the
	 * monitor.
	 */
	private void setRefreshThreadCancelled(boolean isRefreshThreadCancelled) {
		synchronized (mRefreshThread) {
			mIsRefreshThreadCancelled = true;
			mRefreshThread.interrupt();
			mRefreshThread.notify();
		}
	}

	public void start() {
		mIsRefreshThreadCancelled = false;
		mRefreshThread = new Thread(this, "refresh RSS data thread");
		mRefreshThread.start();
	}

	public void stop() {
		setRefreshThreadCancelled(true);
		try {
			// Blocks until run() has finished its cleanup; an interrupt of the caller is swallowed
			// and ends the wait early.
			mRefreshThread.join();
		} catch (InterruptedException e) {
		}
	}
}

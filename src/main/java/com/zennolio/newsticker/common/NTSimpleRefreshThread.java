/*
 * Refreshes a single feed URI on its own thread. It loads the feed, offers all its items to the
 * model, sleeps until the model reports a drain, and then repeats with the same URI. It follows
 * the start/stop protocol and monitor-guarded flags of NTRefreshThread, but uses no database and
 * no item limit.
 */
package com.zennolio.newsticker.common;

import android.content.Context;
import android.util.Log;

import com.zennolio.newsticker.rss.RSSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

public class NTSimpleRefreshThread implements Runnable, PropertyChangeListener {

	// logging tag
	private static final String TAG = NTSimpleRefreshThread.class
			.getSimpleName();

	private final NTRefreshThread.NTRefreshThreadEventsListener mRefreshThreadCallback;

	private final Context mContext;

	private boolean mIsRefreshThreadCancelled;

	private final NTModel mModel;

	private Thread mRefreshThread;

	private final String mUri;

	/**
	 * Computed once from mUri on the first successful step; the title callback fires only then.
	 */
	private String mName;

	// Set under the monitor when the model drains, so a drain before the wait is not lost.
	private boolean mDataExhausted;

	public NTSimpleRefreshThread(Context context, NTModel model, String uri,
			NTRefreshThread.NTRefreshThreadEventsListener refreshRSSDataCallback) {
		super();
		mContext = context;
		mModel = model;
		mUri = uri;
		mRefreshThreadCallback = refreshRSSDataCallback;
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
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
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

		try {
			synchronized (mRefreshThread) {
				// Waits for a drain first if items are already queued, so a fresh load is not
				// stacked behind unread ones.
				if (!mModel.isEmpty()) {
					try {
						mRefreshThread.wait();
					} catch (InterruptedException e) {
					}
				}
				// Only a drain of the items queued from here on counts.
				mDataExhausted = false;
			}

			while (!isRefreshThreadCancelled()) {
				if (this.mRefreshThreadCallback != null) {
					this.mRefreshThreadCallback.onRefreshStarted();
				}
				try {
					if (isRefreshThreadCancelled()) {
						break;
					}

					final List<RSSItem> items = new ArrayList<RSSItem>();
					// If getName throws, mName stays null, so the step after the back-off tries
					// again.
					if (mName == null) {
						mName = RSSUtils.getName(mUri);

						if (isRefreshThreadCancelled()) {
							break;
						}

						if (mRefreshThreadCallback != null) {
							mRefreshThreadCallback.onRSSTitleChanged(mName);
						}
					}
					loadData(items, mUri);
					// Every item is offered, each firing DATA_AVAILABLE. Cancellation between
					// offers returns at once, leaving the rest unqueued.
					for (int i = 0; i < items.size(); ++i) {
						mModel.offer(new RSSItemEntry(mUri, items.get(i), mName));

						if (isRefreshThreadCancelled()) {
							return;
						}
					}
				} catch (Throwable t) {
					// Back-off of up to 50 sleeps of 100 ms, so 5 s before the same URI is loaded
					// again. continue skips onRefreshFinished and the wait.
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
				// stop() wakes this by notify or interrupt; the swallowed InterruptedException
				// lets the loop test see the flag.
				synchronized (mRefreshThread) {
					try {
						if (isRefreshThreadCancelled()) {
							break;
						}
						// Sleeps until the model reports exhaustion or stop() notifies, unless it
						// already has.
						if (!mDataExhausted) {
							mRefreshThread.wait();
						}
						mDataExhausted = false;
					} catch (InterruptedException e) {
					}
				}
			}
		} finally {
			// Runs on each exit, including the returns above, so the model stops calling into a
			// finished worker.
			mModel.removeDataExhaustedListener(this);
		}
	}

	/**
	 * interrupt ends a back-off sleep or the wait; notify wakes a waiting worker.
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

	/**
	 * Returns once run() has unregistered; an interrupt of the caller is swallowed.
	 */
	public void stop() {
		setRefreshThreadCancelled(true);
		try {
			mRefreshThread.join();
		} catch (InterruptedException e) {
		}
	}
}

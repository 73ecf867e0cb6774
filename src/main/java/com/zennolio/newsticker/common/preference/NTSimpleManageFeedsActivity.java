package com.zennolio.newsticker.common.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolio.newsticker.common.R;
import com.zennolio.newsticker.db.NTDatabase;
import com.zennolio.newsticker.db.NTFeedItemBean;
import com.zennolio.newsticker.rss.RSSUtils;

/**
 * A plain-list version of feed management: no checkboxes and no dragging. All database work runs
 * on a HandlerThread that is rebuilt on each resume and torn down on each pause.
 */
public class NTSimpleManageFeedsActivity extends Activity implements Handler.Callback {
	private static final String ACTION_MANAGE_FEEDS = "com.zennolio.newsticker.action.MANAGE_FEEDS";
	private static final int MESSAGE_BIND_CURSOR = 0;
	private static final int MESSAGE_UNBIND_CURSOR = 1;
	private static final int MESSAGE_DELETE_ROW = 2;
	private static final int MESSAGE_UPDATE_ROW_SELECTION = 3;
	private static final int MESSAGE_UPDATE_ROW_POSITION = 4;
	private static final int MESSAGE_ADD_ROW = 5;
	private CursorAdapter mCursorAdapter;
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	private NTDatabase mNTDatabase;
	private ListView mListView;
	private ProgressBar mBusyBox;
	private int mBusyBoxRequests;
	// A shared URL is added on the first resume only, so one the user then deletes stays deleted.
	private boolean mIntentHandled;

	/**
	 * Changes the cursor in the UI thread.
	 * 
	 * @param cursor
	 *            The cursor to use.
	 */
	private void changeCursorInUIThread(final Cursor cursor) {
		// Counting fills the cursor here, so the UI thread reads it even after a pause has closed
		// the database.
		cursor.getCount();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCursorAdapter.changeCursor(cursor);
			}
		});
	}

	private void createHandlerThread() {
		// Binding counts as one busy request, released in MESSAGE_BIND_CURSOR.
		showBusyBox();
		mHandlerThread = new HandlerThread("db-handler");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper(), this);
		mHandler.sendEmptyMessage(MESSAGE_BIND_CURSOR);
	}

	private void destroyHandlerThread() {
		// Closes the UI-side cursor. The database close and thread quit are queued behind pending
		// requests.
		// The bind may not have reached the UI thread yet, so there may be no cursor.
		Cursor cursor = mCursorAdapter.getCursor();
		if (cursor != null) {
			cursor.close();
		}
		mHandler.sendEmptyMessage(MESSAGE_UNBIND_CURSOR);
	}

	/**
	 * Sends requests to the database thread based on the intent action.
	 * @param intent Intent that started the activity.
	 */
	private void handleIntent(Intent intent) {
		if (ACTION_MANAGE_FEEDS.equals(intent.getAction())) {
			// Nothing to do at the moment.
		} else if (Intent.ACTION_SEND.equals(intent.getAction())) {
			// ACTION_SEND passes the URL as text and ACTION_VIEW passes it as data. Each accepted
			// URL adds one busy request.
			if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
				showBusyBox();
				mHandler.obtainMessage(MESSAGE_ADD_ROW, intent.getStringExtra(Intent.EXTRA_TEXT)).sendToTarget();
			}
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			if (intent.getData() != null) {
				showBusyBox();
				mHandler.obtainMessage(MESSAGE_ADD_ROW, intent.getData().toString()).sendToTarget();
			}
		}
	}
	
	/**
	 * Handles messages sent to the handler in the database thread.
	 * @param msg Message with details about the request.
	 * @return true
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the db-handler thread. Views are updated only through runOnUiThread.
		switch (msg.what) {
		case MESSAGE_BIND_CURSOR:
			mNTDatabase = new NTDatabase(this);
			mNTDatabase.open();
			changeCursorInUIThread(mNTDatabase.getCursor());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideBusyBox();
				}
			});
			break;
		case MESSAGE_UNBIND_CURSOR:
			mNTDatabase.close();
			// Quitting discards messages still queued.
			mHandlerThread.quit();
			break;
		case MESSAGE_DELETE_ROW:
			mNTDatabase.delete(msg.arg1);
			changeCursorInUIThread(mNTDatabase.getCursor());
			break;
		case MESSAGE_UPDATE_ROW_SELECTION:
			mNTDatabase.updateSelection(msg.arg1, msg.arg2);
			changeCursorInUIThread(mNTDatabase.getCursor());
			break;
		case MESSAGE_UPDATE_ROW_POSITION:
			mNTDatabase.updatePosition(msg.arg1, msg.arg2);
			changeCursorInUIThread(mNTDatabase.getCursor());
			break;
		case MESSAGE_ADD_ROW:
			String url = (String) msg.obj;
			try {
				// A duplicate URL adds nothing and keeps the current cursor.
				if (!mNTDatabase.exists(url)) {
					mNTDatabase.add(RSSUtils.getName(url), url, true);
					changeCursorInUIThread(mNTDatabase.getCursor());
				}
			} catch (Exception e) {
				// TODO We should set the cursor even in case of errors.
				e.printStackTrace();
			}
			// Always released, balancing the showBusyBox call in handleIntent.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideBusyBox();
				}
			});
			break;
		}
		return true;
	}

	/**
	 * Hides the busy box that was shown as a result of a database request.
	 * These requests are queued, so the busy box stays visible until all of
	 * them have been processed.
	 */
	private void hideBusyBox() {
		// Hides only after the last queued request completes.
		if (--mBusyBoxRequests == 0) {
			mBusyBox.setVisibility(View.GONE);
			mListView.setEnabled(true);
		}
	}

	/**
	 * Creates a list view with text views and custom layouts. It also
	 * creates an adapter that reads the data to be displayed from the database.
	 * 
	 * @param savedInstanceState
	 *            Bundle containing any previously saved state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity's intent was handled by the one before it.
		mIntentHandled = savedInstanceState != null;
		setContentView(R.layout.manage_feeds);
		mBusyBox = (ProgressBar) findViewById(R.id.busyBox);
		mListView = (ListView) findViewById(R.id.feedList);
		// The cursor arrives later from MESSAGE_BIND_CURSOR.
		mCursorAdapter = new CursorAdapter(this, null) {
			@Override
			public void bindView(View view, Context context, final Cursor cursor) {
				TextView itemTextView = (TextView) view.findViewById(R.id.feedItem);
				NTFeedItemBean itemBean = (NTFeedItemBean) itemTextView.getTag();
				// Reuses the tagged bean only for the same row id (column 0), so recycled views
				// rebuild it.
				if (itemBean == null || itemBean.getId() != cursor.getInt(0)) {
					itemBean = NTFeedItemBean.getFeedItemBean(cursor);
				}
				final int itemId = itemBean.getId();
				itemTextView.setText(itemBean.getName());
				itemTextView.setTag(itemBean);
				View removeItemView = view.findViewById(R.id.removeItem);
				removeItemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// A long press removes the row by id. arg2 is unused.
						mHandler.obtainMessage(MESSAGE_DELETE_ROW, itemId, -1).sendToTarget();
						return true;
					}
				});
				TextView itemUriTextView = (TextView) view.findViewById(R.id.feedUri);
				itemUriTextView.setText(itemBean.getUrl());
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return getLayoutInflater().inflate(R.layout.manage_feeds_simple_list_item, null);
			}
		};
		mListView.setAdapter(mCursorAdapter);
	}

	@Override
	protected void onPause() {
		destroyHandlerThread();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		createHandlerThread();
		if (!mIntentHandled) {
			mIntentHandled = true;
			handleIntent(getIntent());
		}
	}

	private void showBusyBox() {
		mBusyBoxRequests++;
		mBusyBox.setVisibility(View.VISIBLE);
		mListView.setEnabled(false);
	}
}

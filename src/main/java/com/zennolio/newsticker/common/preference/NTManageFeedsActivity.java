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
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.tlv.TouchListView;
import com.zennolio.newsticker.common.R;
import com.zennolio.newsticker.db.NTDatabase;
import com.zennolio.newsticker.db.NTFeedItemBean;
import com.zennolio.newsticker.rss.RSSUtils;

/**
 * Lists feeds from the database. All database work runs on a HandlerThread that is rebuilt on
 * every resume and torn down on every pause. Cursor swaps and busy-box changes are posted back to
 * the UI thread.
 */
public class NTManageFeedsActivity extends Activity implements Handler.Callback, AdapterView.OnItemClickListener,
		TouchListView.DropListener, TouchListView.DragListener {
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
	private TouchListView mListView;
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
		// Binding the cursor counts as one busy request. It is released by MESSAGE_BIND_CURSOR.
		showBusyBox();
		mHandlerThread = new HandlerThread("db-handler");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper(), this);
		mHandler.sendEmptyMessage(MESSAGE_BIND_CURSOR);
	}

	private void destroyHandlerThread() {
		// The adapter's cursor is closed here on the UI thread. The database close and thread quit
		// are queued behind any pending requests.
		// The bind may not have reached the UI thread yet, so there may be no cursor.
		Cursor cursor = mCursorAdapter.getCursor();
		if (cursor != null) {
			cursor.close();
		}
		mHandler.sendEmptyMessage(MESSAGE_UNBIND_CURSOR);
	}

	@Override
	public void drag(int from, int to) {
	}

	@Override
	public void drop(int from, int to) {
		// Converts the list position to a row id, narrowed to int to fit a Message argument. arg1
		// is the row id and arg2 is the target position.
		long id = mListView.getItemIdAtPosition(from);
		mHandler.obtainMessage(MESSAGE_UPDATE_ROW_POSITION, (int) id, to).sendToTarget();
	}

	private NTFeedItemBean getItemBean(View view) {
		// bindView puts the bean on the feedItem child, not on the row view.
		view = view.findViewById(R.id.feedItem);
		return (NTFeedItemBean) view.getTag();
	}

	/**
	 * Sends requests to the database thread based on the intent action.
	 * @param intent Intent that started the activity.
	 */
	private void handleIntent(Intent intent) {
		if (ACTION_MANAGE_FEEDS.equals(intent.getAction())) {
			// Nothing to do at the moment.
		} else if (Intent.ACTION_SEND.equals(intent.getAction())) {
			// ACTION_SEND carries the URL as text and ACTION_VIEW carries it as data. Each
			// accepted URL adds one busy request, released after MESSAGE_ADD_ROW.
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
		// Runs on the db-handler thread, so views are only touched through runOnUiThread.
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
			// Quitting drops any messages still queued, so requests sent after pause are lost.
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
				// An existing URL adds no row and leaves the cursor as it is. The busy request is
				// still released below.
				if (!mNTDatabase.exists(url)) {
					mNTDatabase.add(RSSUtils.getName(url), url, true);
					changeCursorInUIThread(mNTDatabase.getCursor());
				}
			} catch (Exception e) {
				// TODO We should set the cursor even in case of errors.
				e.printStackTrace();
			}
			// Released on success, duplicate or failure, balancing the showBusyBox call in
			// handleIntent.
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
		// Hides only when the last outstanding request finishes. Example: bind plus one add gives
		// 2, and the box stays until both are done.
		if (--mBusyBoxRequests == 0) {
			mBusyBox.setVisibility(View.GONE);
			mListView.setEnabled(true);
		}
	}

	/**
	 * Creates a list view with checked text views and custom layouts. It also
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
		mListView = (TouchListView) findViewById(R.id.feedList);
		mListView.setOnItemClickListener(this);
		mListView.setDropListener(this);
		mListView.setDragListener(this);
		// Starts without a cursor. MESSAGE_BIND_CURSOR supplies it.
		mCursorAdapter = new CursorAdapter(this, null) {
			@Override
			public void bindView(View view, Context context, final Cursor cursor) {
				CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.feedItem);
				NTFeedItemBean itemBean = (NTFeedItemBean) checkedTextView.getTag();
				// The tagged bean is reused only while it belongs to the same row id (column 0).
				// Recycled views get a fresh bean, and a toggled selection survives until the
				// cursor refreshes.
				if (itemBean == null || itemBean.getId() != cursor.getInt(0)) {
					itemBean = NTFeedItemBean.getFeedItemBean(cursor);
				}
				final int itemId = itemBean.getId();
				checkedTextView.setText(itemBean.getName());
				checkedTextView.setTag(itemBean);
				checkedTextView.setChecked(itemBean.isSelected());
				View removeItemView = view.findViewById(R.id.removeItem);
				removeItemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// Deletion needs a long press. arg2 is unused.
						mHandler.obtainMessage(MESSAGE_DELETE_ROW, itemId, -1).sendToTarget();
						return true;
					}
				});
				TextView itemUriTextView = (TextView) view.findViewById(R.id.feedUri);
				itemUriTextView.setText(itemBean.getUrl());
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return getLayoutInflater().inflate(R.layout.manage_feeds_list_item, null);
			}
		};
		mListView.setAdapter(mCursorAdapter);
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		NTFeedItemBean itemBean = getItemBean(view);
		boolean selected = itemBean.isSelected();
		// The bean is flipped at once so the check mark changes before the database write. arg2 is
		// 1 for selected and 0 for not.
		itemBean.setSelected(!selected);
		mCursorAdapter.notifyDataSetInvalidated();
		mHandler.obtainMessage(MESSAGE_UPDATE_ROW_SELECTION, itemBean.getId(), !selected ? 1 : 0).sendToTarget();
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
		// The list stays disabled while any request is pending.
		mBusyBox.setVisibility(View.VISIBLE);
		mListView.setEnabled(false);
	}
}

/*
 * Runs a feed import or a restore of default feeds off the UI thread while an import layout is
 * shown. onCreate picks a title from the intent action and starts a thread on this activity. Its
 * run method does the database work, then finishes the activity.
 */
package com.zennolio.newsticker.common.preference;

import android.app.Activity;
import android.os.Bundle;

import com.zennolio.newsticker.common.R;
import com.zennolio.newsticker.db.NTDatabase;
import com.zennolio.newsticker.rss.RSSUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class NTImportFeedsActivity extends Activity implements Runnable {

	private static final String COM_ZENNOLIO_NEWSTICKER_ACTION_RESTORE_FEEDS = "com.zennolio.newsticker.action.RESTORE_FEEDS";
	private static final String COM_ZENNOLIO_NEWSTICKER_ACTION_IMPORT_FEEDS = "com.zennolio.newsticker.action.IMPORT_FEEDS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_feeds);
		if (COM_ZENNOLIO_NEWSTICKER_ACTION_IMPORT_FEEDS.equals(getIntent().getAction())) {
			setTitle(R.string.importing_feeds);
		} else if (COM_ZENNOLIO_NEWSTICKER_ACTION_RESTORE_FEEDS.equals(getIntent().getAction())) {
			setTitle(R.string.restoring_feeds);
		}
		// run executes on this new thread, so the file reading and database writes stay off the UI
		// thread.
		new Thread(this).start();
	}

	@Override
	public void run() {
		NTDatabase db = new NTDatabase(this);
		db.open();
		try {
			if (COM_ZENNOLIO_NEWSTICKER_ACTION_IMPORT_FEEDS.equals(getIntent().getAction())) {
				// Each line read from this fixed path is added as one feed URL, named by
				// RSSUtils.getName.
				BufferedReader br = new BufferedReader(new FileReader("/accounts/1000/shared/misc/feeds.txt"));
				try {
					String url;
					while ((url = br.readLine()) != null) {
						db.add(RSSUtils.getName(url), url, true);
					}
				} finally {
					br.close();
				}
			} else if (COM_ZENNOLIO_NEWSTICKER_ACTION_RESTORE_FEEDS.equals(getIntent().getAction())) {
				db.restoreDefaults();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			// The activity finishes itself once the work ends, whatever the action or outcome.
			if (!isFinishing()) {
				finish();
			}
		}
	}
}

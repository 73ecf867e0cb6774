/*
 * Runs the refresh threads against feeds served locally by Feeds. NTSimpleRefreshThread loads one
 * URL into an NTModel, and NTRefreshThread loads the feeds selected in the feed table. One shared
 * listener counts refresh starts and records each title reported. The test thread polls the model,
 * these records or the log with waitFor while the threads run, and stops each thread before going
 * on.
 */
package com.zennolio.newsticker.common;

import static com.zennolio.newsticker.Feeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.zennolio.newsticker.Feeds;
import com.zennolio.newsticker.db.NTDatabase;
import com.zennolio.newsticker.rss.RSSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NTSimpleRefreshThreadTest {

    /**
     * The listener may be called off the test thread, so these use thread-safe types.
     */
    private final List<String> mTitles = new CopyOnWriteArrayList<String>();
    private final AtomicInteger mStarted = new AtomicInteger();
    private final NTRefreshThread.NTRefreshThreadEventsListener mListener = new NTRefreshThread.NTRefreshThreadEventsListener() {
        @Override
        public void onRefreshFinished() {
        }

        @Override
        public void onRefreshStarted() {
            mStarted.incrementAndGet();
        }

        @Override
        public void onRSSTitleChanged(String rssName) {
            mTitles.add(rssName);
        }
    };

    @Test
    public void keepsOneFeedFlowingAndRetriesAFailingOne() throws Exception {
        Feeds feeds = new Feeds();
        String url = feeds.serveFeed("/single", "Single", "One", "Two");
        assertEquals("Single", RSSUtils.getName(url));

        NTModel model = new NTModel();
        NTSimpleRefreshThread refresher = new NTSimpleRefreshThread(RuntimeEnvironment.getApplication(), model, url, mListener);
        refresher.start();
        // The model holds both of the feed's items once the first load is done.
        waitFor(10, () -> model.size() == 2);
        RSSItemEntry first = model.poll();
        assertEquals("Single", first.getName());
        assertEquals("One", first.getItem().getTitle());
        // The second poll takes Two, and the third finds the model empty.
        model.poll();
        model.poll();
        // Drained: the feed comes again, its title reported once.
        waitFor(10, () -> model.size() == 2);
        assertEquals("One", model.peek().getItem().getTitle());
        // The feed was loaded twice, but its title was reported only once.
        assertEquals(List.of("Single"), mTitles);
        refresher.stop();

        // A consumer that takes each item as it comes drains the model before the thread waits.
        NTModel eager = eagerModel();
        NTSimpleRefreshThread reloading = new NTSimpleRefreshThread(RuntimeEnvironment.getApplication(), eager, url, mListener);
        mStarted.set(0);
        reloading.start();
        // Three or more starts show that the thread keeps reloading a model that is drained at
        // once.
        waitFor(10, () -> mStarted.get() >= 3);
        reloading.stop();

        NTSimpleRefreshThread failing = new NTSimpleRefreshThread(RuntimeEnvironment.getApplication(), new NTModel(),
                feeds.serve("/missing", 404, "gone"), mListener);
        failing.start();
        // Two log entries for the 404 URL show that it was tried again after failing.
        waitFor(10, () -> ShadowLog.getLogsForTag("NTSimpleRefreshThread").size() == 2);
        failing.stop();
        feeds.stop();
    }

    /** A model whose consumer takes each item as soon as it is offered. */
    private static NTModel eagerModel() {
        NTModel model = new NTModel();
        model.addDataAvailableListener(event -> {
            while (model.poll() != null) {
            }
        });
        return model;
    }

    @Test
    public void feedRefresherGoesOnAfterAQuickDrainAndBacksOffWithNoFeedSelected() throws Exception {
        Feeds feeds = new Feeds();
        Context context = RuntimeEnvironment.getApplication();
        // Each "-" leaves the URL after it unselected, so no feed is selected here.
        Feeds.setFeeds(context, "-", feeds.serveFeed("/a", "A", "a"), "-", feeds.serveFeed("/b", "B", "b"));
        NTRefreshThread refresher = new NTRefreshThread(context, eagerModel(), mListener, -1);
        refresher.start();
        Thread.sleep(1000);
        // With nothing selected, a second of running starts at most two refreshes.
        assertTrue(mStarted.get() <= 2);

        // The last row, selected now, is read on the next pass and loads again each time it drains.
        NTDatabase db = new NTDatabase(context);
        db.open();
        Cursor cursor = db.getCursor();
        // The last row in cursor order is feed B, and column 0 is its id, as setFeeds uses it.
        cursor.moveToLast();
        db.updateSelection(cursor.getInt(0), 1);
        cursor.close();
        db.close();
        // B reported twice means it was loaded again after being drained.
        waitFor(15, () -> Collections.frequency(mTitles, "B") >= 2);
        refresher.stop();
        feeds.stop();
    }
}

package com.zennolio.newsticker.common;

import static com.zennolio.newsticker.Feeds.waitFor;
import static org.junit.Assert.assertEquals;

import com.zennolio.newsticker.Feeds;
import com.zennolio.newsticker.rss.RSSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NTSimpleRefreshThreadTest {

    private final List<String> mTitles = new CopyOnWriteArrayList<String>();
    private final NTRefreshThread.NTRefreshThreadEventsListener mListener = new NTRefreshThread.NTRefreshThreadEventsListener() {
        @Override
        public void onRefreshFinished() {
        }

        @Override
        public void onRefreshStarted() {
        }

        @Override
        public void onRSSTitileChanged(String rssName) {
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
        waitFor(10, () -> model.size() == 2);
        RSSItemEntry first = model.poll();
        assertEquals("Single", first.getName());
        assertEquals("One", first.getItem().getTitle());
        model.poll();
        model.poll();
        // Drained: the feed comes again, its title reported once.
        waitFor(10, () -> model.size() == 2);
        assertEquals("One", model.peek().getItem().getTitle());
        assertEquals(List.of("Single"), mTitles);
        refresher.stop();

        NTSimpleRefreshThread failing = new NTSimpleRefreshThread(RuntimeEnvironment.getApplication(), new NTModel(),
                feeds.serve("/missing", 404, "gone"), mListener);
        failing.start();
        waitFor(10, () -> ShadowLog.getLogsForTag("NTSimpleRefreshThread").size() == 2);
        failing.stop();
        feeds.stop();
    }
}

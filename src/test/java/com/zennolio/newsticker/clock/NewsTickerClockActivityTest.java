package com.zennolio.newsticker.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zennolio.newsticker.Feeds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsTickerClockActivityTest {

    private Context mContext;
    private Feeds mFeeds;
    private ActivityController<Activity> mController;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mFeeds = new Feeds();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mFeeds.stop();
    }

    /** Starts the launcher activity as the launcher does. */
    private Activity launch() throws Exception {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        mController = Robolectric.buildActivity(type, intent).setup();
        return mController.get();
    }

    @Test
    public void launcherStartsTheClock() throws Exception {
        Feeds.setFeeds(mContext, mFeeds.serveFeed("/a", "Feed A", "Alpha one", "Alpha two"));
        Activity activity = launch();
        assertEquals(NewsTickerClockActivity.class, activity.getClass());
    }
}

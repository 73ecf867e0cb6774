/*
 * Drives the two feed-managing screens under Robolectric against feeds served locally by Feeds,
 * and checks what each screen shows against the feed table read back through Feeds.rows. setUp
 * serves three feeds and stores them as the table; tearDown closes any open screen before stopping
 * the server. Each test opens a screen with open, which waits for loading to finish. It then acts
 * through touch events or long clicks and waits until the table and the list agree. Both tests end
 * in addFeeds, which expects the table to have been cut to two rows first.
 */
package com.zennolio.newsticker.common.preference;

import static com.zennolio.newsticker.Feeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolio.newsticker.Feeds;
import com.zennolio.newsticker.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NTManageFeedsActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Feeds mFeeds;
    /**
     * URLs of the three served feeds; the stored rows use each URL as its name too, so a row shows
     * its URL twice.
     */
    private String mA;
    private String mB;
    private String mC;
    /**
     * The screen opened by open, if any; close tears it down, and both open and tearDown call
     * close.
     */
    private ActivityController<? extends Activity> mController;

    @Before
    public void setUp() throws Exception {
        mFeeds = new Feeds();
        mA = mFeeds.serveFeed("/a", "Feed A", "a");
        mB = mFeeds.serveFeed("/b", "Feed B", "b");
        mC = mFeeds.serveFeed("/c", "Feed C", "c");
        // Stored in the order A, B, C; the tests then expect A and C checked and B unchecked.
        Feeds.setFeeds(mContext, mA, "-", mB, mC);
    }

    @After
    public void tearDown() {
        close();
        mFeeds.stop();
    }

    private void close() {
        if (mController != null) {
            // Finishes the lifecycle that setup() left resumed; nulling the field keeps a second
            // close from running it again.
            mController.pause().stop().destroy();
            mController = null;
        }
    }

    /** Starts the screen with the intent and waits until its busy box has gone. */
    private ListView open(Class<? extends Activity> screen, Intent intent) throws Exception {
        close();
        // setClass makes the intent explicit, so the given action reaches the screen under test
        // without resolving through the manifest.
        mController = Robolectric.buildActivity(screen, intent.setClass(mContext, screen)).setup();
        Activity activity = mController.get();
        ListView list = activity.findViewById(R.id.feedList);
        // Waiting until every adapter row is a child view lets getChildAt(n) stand for table
        // position n in shown and in the tests.
        waitFor(10, () -> activity.findViewById(R.id.busyBox).getVisibility() == View.GONE
                && list.isEnabled() && list.getChildCount() == list.getCount());
        return list;
    }

    private List<String> rows() {
        return Feeds.rows(mContext);
    }

    /**
     * Renders row n as title and URL and, when the item is a CheckedTextView, " 1" or " 0"; for
     * example, row B on the manage screen reads mB + " " + mB + " 0" before it is tapped.
     */
    private static String shown(ListView list, int row) {
        View view = list.getChildAt(row);
        TextView item = view.findViewById(R.id.feedItem);
        String checked = item instanceof CheckedTextView ? (((CheckedTextView) item).isChecked() ? " 1" : " 0") : "";
        return item.getText() + " " + ((TextView) view.findViewById(R.id.feedUri)).getText() + checked;
    }

    /**
     * Sends one event of the given action at the centre of target, converting target's drawing
     * rect into the list's coordinates so the list gets the point a finger on that view would
     * give.
     */
    private static void touch(ListView list, int action, View target) {
        Rect bounds = new Rect();
        target.getDrawingRect(bounds);
        list.offsetDescendantRectToMyCoords(target, bounds);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bounds.exactCenterX(), bounds.exactCenterY(), 0));
    }

    /**
     * Adds feeds to a table of two rows by SEND and VIEW, under their own titles; a URL already
     * there or one that does not load adds nothing, and the busy box goes away each time.
     */
    private void addFeeds(Class<? extends Activity> screen) throws Exception {
        // D and E are served only here, so they are new to the two-row table each test leaves
        // behind.
        String d = mFeeds.serveFeed("/d", "Feed D", "d");
        String e = mFeeds.serveFeed("/e", "Feed E", "e");
        // Left before its list has loaded, the screen pauses cleanly.
        Robolectric.buildActivity(screen, new Intent(Intent.ACTION_MAIN).setClass(mContext, screen)).create().start().resume().pause().stop().destroy();
        open(screen, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, d));
        // The same URL again: the screen must not add a second row for D.
        open(screen, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, d));
        // A URL that answers 404 must leave the table unchanged.
        open(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(mFeeds.serve("/gone", 404, "gone"))));
        // VIEW carries the URL as the intent's data rather than as extra text.
        open(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(e)));
        List<String> rows = rows();
        // Two earlier rows plus D and E; the added rows take their titles from the served feeds
        // rather than their URLs, and start checked.
        assertEquals(4, rows.size());
        assertEquals("2 Feed D " + d + " 1", rows.get(2));
        assertEquals("3 Feed E " + e + " 1", rows.get(3));

        // The shared feed, deleted, stays deleted when the screen is left and shown again.
        ListView list = mController.get().findViewById(R.id.feedList);
        // Row 3 holds E, the feed just added by VIEW.
        assertTrue(list.getChildAt(3).findViewById(R.id.removeItem).performLongClick());
        waitFor(10, () -> rows().size() == 3 && list.getChildCount() == 3);
        // The busy box is awaited again so that any reload started by the resume has finished
        // before the count is read.
        mController.pause().resume();
        waitFor(10, () -> mController.get().findViewById(R.id.busyBox).getVisibility() == View.GONE);
        assertEquals(3, rows().size());
    }

    @Test
    public void manageFeedsListsSelectsReordersDeletesAndAdds() throws Exception {
        // Before any change, A and C are checked and B is not, as setUp stored them.
        ListView list = open(NTManageFeedsActivity.class, new Intent("com.zennolio.newsticker.action.MANAGE_FEEDS"));
        assertEquals(mA + " " + mA + " 1", shown(list, 0));
        assertEquals(mB + " " + mB + " 0", shown(list, 1));
        assertEquals(mC + " " + mC + " 1", shown(list, 2));

        // A tap on a row flips its check mark and its flag in the table.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(1).findViewById(R.id.feedItem));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(1).findViewById(R.id.feedItem));
        waitFor(10, () -> rows().get(1).equals("1 " + mB + " " + mB + " 1"));
        assertEquals(mB + " " + mB + " 1", shown(list, 1));

        // Row A dragged by its grabber over B onto C moves to the end.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0).findViewById(R.id.dragItem));
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(1));
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        waitFor(10, () -> rows().get(2).equals("2 " + mA + " " + mA + " 1") && shown(list, 2).startsWith(mA));
        assertTrue(shown(list, 0).startsWith(mB));

        // A long press on the middle row's remove image deletes it; positions close up.
        assertTrue(list.getChildAt(1).findViewById(R.id.removeItem).performLongClick());
        waitFor(10, () -> rows().size() == 2 && list.getChildCount() == 2);
        assertEquals("0 " + mB + " " + mB + " 1", rows().get(0));
        assertEquals("1 " + mA + " " + mA + " 1", rows().get(1));

        addFeeds(NTManageFeedsActivity.class);
    }

    @Test
    public void simpleManageFeedsListsDeletesAndAdds() throws Exception {
        // Same table, but this screen shows only title and URL: no check mark and no grabber view.
        ListView list = open(NTSimpleManageFeedsActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(mA + " " + mA, shown(list, 0));
        assertFalse(list.getChildAt(0).findViewById(R.id.feedItem) instanceof CheckedTextView);
        assertEquals(null, list.getChildAt(0).findViewById(R.id.dragItem));

        // Deleting A moves B to child 0.
        assertTrue(list.getChildAt(0).findViewById(R.id.removeItem).performLongClick());
        waitFor(10, () -> rows().size() == 2 && list.getChildCount() == 2);
        assertEquals(mB + " " + mB, shown(list, 0));

        // C, still checked, is renumbered from 2 to 1, so positions stay gapless.
        assertEquals("1 " + mC + " " + mC + " 1", rows().get(1));

        addFeeds(NTSimpleManageFeedsActivity.class);
    }
}

/*
 * Starts NTImportFeedsActivity with an import or restore action, waits until it finishes itself,
 * and then checks the feed table through Feeds.rows. Import reads a list of feed URLs from a fixed
 * absolute path, which the test creates and removes around the run. Each imported row is named
 * after the feed's RSS title. Restore leaves four default feeds, whatever the table held before.
 */
package com.zennolio.newsticker.common.preference;

import static com.zennolio.newsticker.Feeds.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennolio.newsticker.Feeds;
import com.zennolio.newsticker.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NTImportFeedsActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Starts the screen with the action and waits until it closes itself. */
    private Activity run(String action) throws Exception {
        Activity activity = Robolectric.buildActivity(NTImportFeedsActivity.class,
                new Intent("com.zennolio.newsticker.action." + action).setClass(mContext, NTImportFeedsActivity.class))
                .setup().get();
        // The screen finishes itself once its work is done.
        waitFor(10, activity::isFinishing);
        return activity;
    }

    @Test
    public void importsTheListedFeedsAndRestoresTheDefaults() throws Exception {
        Feeds feeds = new Feeds();
        String a = feeds.serveFeed("/a", "Feed A", "a");
        String b = feeds.serveFeed("/b", "Feed B", "b");
        Feeds.setFeeds(mContext);
        // The path the app names; made here for the run, then removed.
        File list = new File("/accounts/1000/shared/misc/feeds.txt");
        List<File> made = Arrays.asList(list.getParentFile(), new File("/accounts/1000/shared"),
                new File("/accounts/1000"), new File("/accounts"));
        // The directories are removed afterwards only if the test made them.
        boolean existed = new File("/accounts").exists();
        list.getParentFile().mkdirs();
        try {
            try (FileWriter out = new FileWriter(list)) {
                out.write(a + "\n" + b + "\n");
            }
            assertEquals(mContext.getString(R.string.importing_feeds), run("IMPORT_FEEDS").getTitle());
            // The rows follow the list's order from position 0, each named from its feed's title
            // and selected.
            assertEquals(Arrays.asList("0 Feed A " + a + " 1", "1 Feed B " + b + " 1"), Feeds.rows(mContext));

            // With the list removed, a second import leaves the table at two rows.
            list.delete();
            run("IMPORT_FEEDS");
            assertEquals(2, Feeds.rows(mContext).size());
        } finally {
            list.delete();
            if (!existed) {
                // Innermost first, so each directory is empty when it is deleted.
                for (File dir : made) {
                    dir.delete();
                }
            }
            feeds.stop();
        }

        assertEquals(mContext.getString(R.string.restoring_feeds), run("RESTORE_FEEDS").getTitle());
        List<String> rows = Feeds.rows(mContext);
        // The two imported rows are gone, and the defaults take positions 0 to 3.
        assertEquals(4, rows.size());
        assertEquals("0 BBC http://feeds.bbci.co.uk/news/rss.xml 1", rows.get(0));
        assertEquals("3 France24 http://www.france24.com/en/monde/rss 1", rows.get(3));
    }
}

/*
 * Checks the feed table through NTDatabase and through Feeds.rows, whose strings these tests read
 * as position, name, URL and selection flag. The first test opens a fresh database holding four
 * default feeds, then adds, deletes, moves and selects rows by ids that idOf finds by name. The
 * second writes a version-1 file with no position column and checks that opening it through the
 * app assigns positions in insertion order.
 */
package com.zennolio.newsticker.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennolio.newsticker.Feeds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NTDatabaseTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Scans the table's cursor for the first row with that name and returns its first column as
     * the id; a missing name fails the test, and the cursor is closed either way.
     */
    private static int idOf(NTDatabase db, String name) {
        Cursor cursor = db.getCursor();
        try {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                    return cursor.getInt(0);
                }
            }
            throw new AssertionError(name);
        } finally {
            cursor.close();
        }
    }

    /**
     * Requires each row to start with its index, so positions must run 0, 1, 2 without gaps, then
     * keeps only each row's second word, the name.
     */
    private List<String> names() {
        List<String> rows = Feeds.rows(mContext);
        for (int i = 0; i < rows.size(); i++) {
            String row = rows.get(i);
            assertTrue(row, row.startsWith(i + " "));
            rows.set(i, row.split(" ")[1]);
        }
        return rows;
    }

    @Test
    public void feedTableAddsDeletesMovesAndSelects() {
        NTDatabase db = new NTDatabase(mContext);
        db.open();
        List<String> rows = Feeds.rows(mContext);
        assertEquals(4, rows.size());
        assertEquals("1 CNN http://rss.cnn.com/rss/edition.rss 1", rows.get(1));

        // Name and URL are trimmed, and false is stored as selection 0.
        db.add("  Mine ", " http://127.0.0.1/mine ", false);
        // Same URL as Mine: nothing is added, so six rows result, not seven.
        db.add("Again", "http://127.0.0.1/mine", true);
        // A blank name is replaced by the URL.
        db.add(" ", "http://127.0.0.1/nameless", true);
        rows = Feeds.rows(mContext);
        assertEquals(6, rows.size());
        assertEquals("4 Mine http://127.0.0.1/mine 0", rows.get(4));
        assertEquals("5 http://127.0.0.1/nameless http://127.0.0.1/nameless 1", rows.get(5));

        // Deleting CNN at position 1 closes the gap: every later row moves up one.
        db.delete(idOf(db, "CNN"));
        assertEquals(Arrays.asList("BBC", "Al", "France24", "Mine", "http://127.0.0.1/nameless"), names());

        // Moving BBC from 0 to 3 shifts Al, France24 and Mine up one; moving Mine to 0 then shifts
        // the rows before it down one.
        assertTrue(db.updatePosition(idOf(db, "BBC"), 3));
        assertEquals(Arrays.asList("Al", "France24", "Mine", "BBC", "http://127.0.0.1/nameless"), names());
        assertTrue(db.updatePosition(idOf(db, "Mine"), 0));
        assertEquals(Arrays.asList("Mine", "Al", "France24", "BBC", "http://127.0.0.1/nameless"), names());
        // An id with no row moves nothing and gives false.
        assertFalse(db.updatePosition(9999, 0));

        db.updateSelection(idOf(db, "Mine"), 1);
        assertTrue(Feeds.rows(mContext).get(0).endsWith(" 1"));
        db.close();
    }

    @Test
    public void versionOneTableIsUpgradedWithPositions() {
        File path = mContext.getDatabasePath(NTDatabaseOpenHelper.FEED_TABLE_NAME);
        // mkdirs creates the databases folder, which may not exist before any database has been
        // opened.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE feed (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                + "url TEXT NOT NULL, selected INTEGER)");
        for (String name : new String[] {"one", "two", "three"}) {
            old.execSQL("INSERT INTO feed (name, url, selected) VALUES (?, ?, 1)",
                    new Object[] {name, "http://127.0.0.1/" + name});
        }
        // Version 1 makes the app's helper run its upgrade on the next open, which here happens
        // inside names().
        old.setVersion(1);
        old.close();

        // Rows inserted as one, two, three must come back at positions 0, 1, 2 in that order.
        assertEquals(Arrays.asList("one", "two", "three"), names());
    }
}

/*
 * Stand-in for the RSS reader library org.mcsoxford.rss, which no registry here serves: only the
 * members this app calls, written from those calls.
 */
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSS 2.0 channel: its title and its items in document order.
 */
public class RSSFeed {

    String mTitle;
    final List<RSSItem> mItems = new ArrayList<RSSItem>();

    /** The channel's title, or null when it has none. */
    public String getTitle() {
        return mTitle;
    }

    public List<RSSItem> getItems() {
        return mItems;
    }
}

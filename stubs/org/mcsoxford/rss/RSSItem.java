/*
 * Stand-in for the RSS reader library org.mcsoxford.rss, which no registry here serves: only the
 * members this app calls, written from those calls.
 */
package org.mcsoxford.rss;

import android.net.Uri;

/**
 * One item of a feed.
 */
public class RSSItem {

    String mTitle;
    Uri mLink;

    public String getTitle() {
        return mTitle;
    }

    /** The item's link, or null when it has none. */
    public Uri getLink() {
        return mLink;
    }
}

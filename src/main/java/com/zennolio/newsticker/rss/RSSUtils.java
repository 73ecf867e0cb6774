/*
 * Downloads and parses the RSS feed at a URL to return its title; load failures propagate to the
 * caller as RSSReaderException.
 */
package com.zennolio.newsticker.rss;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

public class RSSUtils {
    public static String getName(String url) throws RSSReaderException {
        RSSReader reader = new RSSReader();
        RSSFeed feed;
        try {
            feed = reader.load(url);
        } finally {
            // Runs even when load throws, so the reader is released on every path.
            reader.close();
        }
        return feed.getTitle();
    }
}

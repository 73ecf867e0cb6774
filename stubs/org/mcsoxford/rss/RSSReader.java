/*
 * Stand-in for the RSS reader library org.mcsoxford.rss, which no registry here serves: only the
 * members this app calls, written from those calls. It fetches over HTTP and parses RSS 2.0 with
 * the platform's XmlPullParser.
 */
package org.mcsoxford.rss;

import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RSSReader {

    /**
     * Fetches the feed at uri and parses it.
     */
    public RSSFeed load(String uri) throws RSSReaderException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RSSReaderException("HTTP " + status + " from " + uri, null);
            }
            InputStream in = connection.getInputStream();
            try {
                return load(uri, in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RSSReaderException("Cannot read " + uri + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Parses an RSS 2.0 document; name only labels errors.
     */
    public RSSFeed load(String name, InputStream in) throws RSSReaderException {
        RSSFeed feed = new RSSFeed();
        RSSItem item = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getDepth() == 1 && !"rss".equals(tag)) {
                        throw new RSSReaderException("Not an RSS document: " + name, null);
                    } else if ("item".equals(tag)) {
                        item = new RSSItem();
                        feed.mItems.add(item);
                    } else if ("title".equals(tag)) {
                        String title = parser.nextText();
                        if (item != null) {
                            item.mTitle = title;
                        } else if (feed.mTitle == null) {
                            // The channel's own title comes before any image title.
                            feed.mTitle = title;
                        }
                    } else if ("link".equals(tag) && item != null) {
                        // Only the channel title and each item's title and link are kept in this
                        // stub; the library also reads other item elements, such as the
                        // description and publication date, which are skipped here.
                        item.mLink = Uri.parse(parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
                    item = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new RSSReaderException("Not an RSS document: " + name + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw new RSSReaderException("Cannot read " + name + ": " + e.getMessage(), e);
        }
        return feed;
    }

    /**
     * Empty in this stub, since each load disconnects its own connection; the library's reader
     * releases its HTTP client here.
     */
    public void close() {
    }
}

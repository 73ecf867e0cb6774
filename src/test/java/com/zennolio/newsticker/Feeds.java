package com.zennolio.newsticker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zennolio.newsticker.db.NTDatabase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: RSS feeds served on 127.0.0.1, the feed table set up, and waiting for the app's
 * background threads while the main looper runs.
 */
public final class Feeds {

    private final HttpServer mServer;
    /** How long each answer is held back, so that a load can be seen under way. */
    public volatile int delayMillis;

    public Feeds() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.start();
    }

    /** Serves body at path with the given status; returns the path's URL. */
    public String serve(String path, int status, String body) {
        mServer.createContext(path, exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /** Serves an RSS 2.0 feed; item i is titled titles[i] and links to URL/i. */
    public String serveFeed(String path, String title, String... titles) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>")
                .append(title).append("</title>");
        for (int i = 0; i < titles.length; i++) {
            xml.append("<item><title>").append(titles[i]).append("</title><link>http://example.org")
                    .append(path).append('/').append(i).append("</link></item>");
        }
        return serve(path, 200, xml.append("</channel></rss>").toString());
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Leaves only the given feeds, in this order; a URL after "-" is kept unselected. */
    public static void setFeeds(Context context, String... urls) {
        NTDatabase db = new NTDatabase(context);
        db.open();
        Cursor cursor = db.getCursor();
        while (cursor.moveToNext()) {
            db.delete(cursor.getInt(0));
        }
        cursor.close();
        boolean selected = true;
        for (String url : urls) {
            if ("-".equals(url)) {
                selected = false;
                continue;
            }
            db.add("", url, selected);
            selected = true;
        }
        db.close();
    }

    /** The feed table in position order, a row each: "position name url selected". */
    public static List<String> rows(Context context) {
        NTDatabase db = new NTDatabase(context);
        db.open();
        Cursor cursor = db.getCursor();
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(cursor.getColumnIndex("position")) + " " + cursor.getString(cursor.getColumnIndex("name"))
                    + " " + cursor.getString(cursor.getColumnIndex("url")) + " " + cursor.getInt(cursor.getColumnIndex("selected")));
        }
        cursor.close();
        db.close();
        return rows;
    }

    /** Runs the main looper, its clock going with real time, until condition holds. */
    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}

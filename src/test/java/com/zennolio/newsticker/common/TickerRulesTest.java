package com.zennolio.newsticker.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The rules the ticker rests on: when the model reports it is used up, how styles are found and
 * inverted, and which link a tap on the strip opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TickerRulesTest {

    /** Two entries, titled A and B, linking to /1 and /2. */
    private static List<RSSItemEntry> entries() throws Exception {
        String xml = "<rss><channel><title>T</title>"
                + "<item><title>A</title><link>http://example.org/1</link></item>"
                + "<item><title>B</title><link>http://example.org/2</link></item></channel></rss>";
        RSSFeed feed = new RSSReader().load("test", new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        List<RSSItemEntry> entries = new ArrayList<RSSItemEntry>();
        entries.add(new RSSItemEntry("http://example.org/feed", feed.getItems().get(0), "T"));
        entries.add(new RSSItemEntry("http://example.org/feed", feed.getItems().get(1), "T"));
        return entries;
    }

    @Test
    public void modelReportsExhaustionOnceAfterItsLastItem() throws Exception {
        NTModel model = new NTModel();
        model.addAll(entries());
        final int[] exhausted = new int[1];
        model.addDataExhaustedListener(event -> exhausted[0]++);
        model.poll();
        model.poll();
        assertEquals(0, exhausted[0]);
        model.poll();
        model.poll();
        assertEquals(1, exhausted[0]);
    }

    @Test
    public void stylesFallBackToBbcAndInvertTheirColours() {
        assertSame(NTStyle.getDefault(), NTStyle.getStyle("No such style"));
        assertEquals("BBC", NTStyle.getStyle(null).getName());

        // A splitter equal to the foreground follows it into the background colour.
        NTStyle cnn = NTStyle.getStyle("Inverted CNN");
        assertEquals(Color.WHITE, cnn.getBackground());
        assertEquals(Color.rgb(182, 0, 2), cnn.getForeground());
        assertEquals(Color.rgb(182, 0, 2), cnn.getSplitter());
        // Any other splitter stays.
        NTStyle alJazeera = NTStyle.getStyle("Inverted AlJazeera");
        assertEquals(Color.rgb(10, 64, 138), alJazeera.getBackground());
        assertEquals(Color.WHITE, alJazeera.getForeground());
        assertEquals(Color.rgb(249, 156, 0), alJazeera.getSplitter());
    }

    @Test
    public void tapPositionMapsToTheLinkOfTheItemUnderIt() throws Exception {
        NTModel model = new NTModel();
        NTViewAdapter adapter = new NTViewAdapter(RuntimeEnvironment.getApplication(), model, false);
        adapter.onSizeChanged(320, 60, 320, 60);
        for (RSSItemEntry entry : entries()) {
            model.offer(entry);
        }
        adapter.renderFrame(new Canvas(Bitmap.createBitmap(320, 60, Bitmap.Config.RGB_565)));

        // From the left: item A, then item B, then the strip's empty rest.
        List<String> runs = new ArrayList<String>();
        runs.add(adapter.getUri(0));
        for (int x = 1; x < 320; x++) {
            String uri = adapter.getUri(x);
            if (!Objects.equals(uri, runs.get(runs.size() - 1))) {
                runs.add(uri);
            }
        }
        List<String> expected = new ArrayList<String>();
        expected.add("http://example.org/1");
        expected.add("http://example.org/2");
        expected.add(null);
        assertEquals(expected, runs);

        // A style change drops the drawn items; a strip that starts on screen draws them again there.
        adapter.setStyle(NTStyle.getDefault());
        model.addAll(entries());
        adapter.renderFrame(new Canvas(Bitmap.createBitmap(320, 60, Bitmap.Config.RGB_565)));
        assertEquals("http://example.org/1", adapter.getUri(0));
    }
}

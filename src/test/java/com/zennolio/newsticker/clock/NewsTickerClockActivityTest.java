/*
 * Robolectric tests that start the launcher activity against RSS feeds served locally by Feeds,
 * with the feed table and default preferences written before each launch. launch keeps the
 * activity controller in a field, so that tearDown can pause, stop and destroy whichever activity
 * is current, and then the local server is stopped. Loads and wallpaper decoding are awaited with
 * Feeds.waitFor, which runs the main looper until a condition on the views holds. Touch input is
 * sent as hand-built MotionEvents, and the drawn ticker is checked through bitmaps from Frames.
 */
package com.zennolio.newsticker.clock;

import static com.zennolio.newsticker.Feeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zennolio.newsticker.Feeds;
import com.zennolio.newsticker.Frames;
import com.zennolio.newsticker.common.NTGLSurfaceView;
import com.zennolio.newsticker.common.NTModel;
import com.zennolio.newsticker.common.NTStyle;
import com.zennolio.newsticker.common.NTView;
import com.zennolio.newsticker.common.preference.NTPreferenceActivity;
import com.zennolio.rssticker.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTickerClockActivityTest {

    private Context mContext;
    private Feeds mFeeds;
    /**
     * Set by launch. It stays null when a test never launched, and tearDown checks for that.
     */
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
        // The activity class comes from the package's launch intent rather than a fixed name, so
        // the test starts whatever activity the launcher would start.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so its views are
        // laid out when launch returns.
        mController = Robolectric.buildActivity(type, intent).setup();
        return mController.get();
    }

    /**
     * Sends a down and then an up 10 ms later at one point, and is true only if the view consumed
     * both. Both events are dispatched before the results are combined, so the up is sent even
     * when the down was refused.
     */
    private static boolean tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        boolean down = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0)) && down;
    }

    @Test
    public void launcherShowsHeadlinesAndOpensTappedLink() throws Exception {
        String a = mFeeds.serveFeed("/a", "Feed A", "Alpha");
        String u = mFeeds.serveFeed("/u", "Feed U", "Unselected");
        String b = mFeeds.serveFeed("/b", "Feed B", "Beta");
        // The "-" leaves only u unselected, so the table holds a, u and b in that order with u
        // off.
        Feeds.setFeeds(mContext, a, "-", u, b);
        // Software rendering makes the ticker a plain NTView that Frames can draw into a bitmap;
        // the high speed is what lets the few frames drawn below use up feed A.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("hardware_rendering", false).putInt("ticker_speed", 400).commit();
        Activity activity = launch();
        View progress = activity.findViewById(R.id.progressBar);
        TextView title = activity.findViewById(R.id.rssTitle);
        // The first selected feed's title shows, and the hidden progress bar marks the end of its
        // load.
        waitFor(10, () -> "Feed A".equals(title.getText().toString()) && progress.getVisibility() == View.GONE);
        View clock = activity.findViewById(R.id.clockView);
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertTrue(clock.getHeight() > 0);

        View ticker = ((ViewGroup) activity.findViewById(R.id.newsTickerPane)).getChildAt(0);
        assertTrue(ticker instanceof NTView);
        // This first frame is thrown away; only the next frame is checked for black headline text.
        Frames.draw(ticker);
        assertTrue(Frames.hasInk(Frames.draw(ticker), Color.BLACK));
        assertTrue(tap(ticker, ticker.getWidth() - 1, 5));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org/a/0", opened.getDataString());
        // A link that no installed app opens leaves the tap without effect.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The tap is still reported as consumed, though no activity starts.
        assertTrue(tap(ticker, ticker.getWidth() - 1, 5));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Taken out and put back at the same size, the strip draws again.
        ViewGroup pane = (ViewGroup) ticker.getParent();
        ViewGroup.LayoutParams params = ticker.getLayoutParams();
        pane.removeView(ticker);
        pane.addView(ticker, params);
        Frames.draw(ticker);

        // Feed A is used up; feed B, not the unselected one, loads next.
        mFeeds.delayMillis = 300;
        // More frames scroll Alpha off, which exhausts the model and starts the next load.
        for (int i = 0; i < 10; i++) {
            Frames.draw(ticker);
        }
        // Waits for the load to start, then for feed B's title with the bar hidden again.
        waitFor(10, () -> progress.getVisibility() == View.VISIBLE);
        waitFor(10, () -> "Feed B".equals(title.getText().toString()) && progress.getVisibility() == View.GONE);

        int[] at = new int[2];
        // The title's window position, so the tap through the decor view lands on it.
        title.getLocationInWindow(at);
        assertFalse(activity.getActionBar().isShowing());
        // Tapping the title shows the action bar, and 1.5 s of looper time later it is hidden
        // again.
        tap(activity.getWindow().getDecorView(), at[0] + 1, at[1] + 1);
        assertTrue(activity.getActionBar().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(activity.getActionBar().isShowing());
    }

    @Test
    public void itemsLimitQueuesOnlyThatManyItems() throws Exception {
        Feeds.setFeeds(mContext, mFeeds.serveFeed("/long", "Long", "One", "Two", "Three", "Four"));
        // The limit is stored as a string; with 2, only two of the feed's four items should be
        // queued.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("rss_items_limit", "2").commit();
        Activity activity = launch();
        TextView title = activity.findViewById(R.id.rssTitle);
        View progress = activity.findViewById(R.id.progressBar);
        waitFor(10, () -> "Long".equals(title.getText().toString()) && progress.getVisibility() == View.GONE);
        // mModel is private, so reflection reads its size.
        Field model = NewsTickerClockActivity.class.getDeclaredField("mModel");
        model.setAccessible(true);
        assertEquals(2, ((NTModel) model.get(activity)).size());
    }

    @Test
    public void failingFeedsAreLoggedAndSkipped() throws Exception {
        // A 404 answer, an HTML page that is no RSS, and one valid feed. The first two must be
        // skipped so that Good is still reached.
        Feeds.setFeeds(mContext, mFeeds.serve("/missing", 404, "gone"), mFeeds.serve("/html", 200, "<html>no feed</html>"),
                mFeeds.serveFeed("/good", "Good", "Fine"));
        Activity activity = launch();
        TextView title = activity.findViewById(R.id.rssTitle);
        waitFor(20, () -> "Good".equals(title.getText().toString()));
        // One log entry under NTRefreshThread for each failing feed.
        assertEquals(2, ShadowLog.getLogsForTag("NTRefreshThread").size());
    }

    @Test
    public void settingsApplyOnResume() throws Exception {
        // No feeds at all, so these tests need no loading to finish.
        Feeds.setFeeds(mContext);
        Activity activity = launch();
        ViewGroup pane = activity.findViewById(R.id.newsTickerPane);
        // The default renderer is OpenGL; it starts, pauses and resumes without a GPU to draw on.
        assertTrue(pane.getChildAt(0) instanceof NTGLSurfaceView);
        // With default settings the ticker is the OpenGL view, and a pause and resume must not
        // fail with it.
        mController.pause().resume();
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

        // Written while the activity runs, and applied by the pause and resume below.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("ticker_style", "CNN")
                .putInt("ticker_size", 90).putBoolean("clock_visible", false)
                .putBoolean("hardware_rendering", false).commit();
        mController.pause().resume();
        NTStyle cnn = NTStyle.getStyle("CNN");
        TextView title = activity.findViewById(R.id.rssTitle);
        // With CNN, the title's text takes the style's background colour and its fill takes the
        // splitter colour.
        assertEquals(cnn.getBackground(), title.getCurrentTextColor());
        assertEquals(cnn.getSplitter(), ((ColorDrawable) title.getBackground()).getColor());
        // The GL view is replaced by the software view, not joined by it: the pane keeps one
        // child.
        assertEquals(1, pane.getChildCount());
        assertTrue(pane.getChildAt(0) instanceof NTView);
        // ticker_size becomes the ticker's layout height.
        assertEquals(90, pane.getChildAt(0).getLayoutParams().height);
        assertEquals(View.GONE, activity.findViewById(R.id.clockView).getVisibility());
    }

    @Test
    public void windowSettingsTakeEffectOnCreate() throws Exception {
        Feeds.setFeeds(mContext);
        // Set before launch, because the window flags are checked straight after creation.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("transparent_window", true)
                .putBoolean("fullscreen_window", true).commit();
        // transparent_window shows as FLAG_SHOW_WALLPAPER and fullscreen_window as
        // FLAG_FULLSCREEN.
        int flags = launch().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
    }

    @Test
    public void menuOpensSettings() throws Exception {
        Feeds.setFeeds(mContext);
        Activity activity = launch();
        // clickMenuItem is true when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuSettings));
        assertEquals(NTPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a two-finger touchscreen event at y = 100, with the fingers span px apart around x =
     * 160. For example, span 300 puts them at x = 10 and x = 310.
     */
    private static MotionEvent pinchEvent(int action, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Both pointers are always present, even in the first ACTION_DOWN. The remaining arguments
        // are meta state, button state, x and y precision, device id, edge flags, source and
        // flags.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void pinchResizesClockAndNextLaunchKeepsIt() throws Exception {
        Feeds.setFeeds(mContext);
        NTDigitalClock clock = launch().findViewById(R.id.clockView);
        float before = clock.getTextSize();
        // Fingers close from 300 to 200 px apart; the scale starts once they have moved.
        clock.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_DOWN, 300));
        // Pointer actions carry the pointer's index in their high bits, and index 1 is the second
        // finger.
        clock.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
        // Spans of 280, 260, 240, 220 and 200 px, moved one after another.
        for (int span = 280; span >= 200; span -= 20) {
            clock.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_MOVE, span));
        }
        clock.dispatchTouchEvent(pinchEvent(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        float after = clock.getTextSize();
        // Closing the fingers shrinks the clock text, and the new size is saved as clock_size.
        assertTrue(after < before);
        assertEquals(after, PreferenceManager.getDefaultSharedPreferences(mContext).getFloat("clock_size", 0), 0.01);

        // The first activity is torn down by hand. launch then replaces mController, so tearDown
        // finishes the second activity.
        mController.pause().stop().destroy();
        clock = launch().findViewById(R.id.clockView);
        // The relaunched clock reads clock_size back.
        assertEquals(after, clock.getTextSize(), 0.01);
    }

    /**
     * Writes a 4x4 PNG of one colour as wallpaper.img in the app's files directory, the file the
     * activity shows behind its root pane.
     */
    private void writeWallpaper(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), "wallpaper.img"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * True only for a bitmap background that is not recycled and whose first pixel has the colour.
     */
    private static boolean showsWallpaper(View root, int color) {
        Drawable background = root.getBackground();
        return background instanceof BitmapDrawable && !((BitmapDrawable) background).getBitmap().isRecycled()
                && ((BitmapDrawable) background).getBitmap().getPixel(0, 0) == color;
    }

    @Test
    public void wallpaperFileIsShownAndReloadedOnBroadcast() throws Exception {
        Feeds.setFeeds(mContext);
        writeWallpaper(Color.RED);
        Activity activity = launch();
        View root = activity.findViewById(R.id.rootPane);
        // Polled, as the background can be set after launch returns.
        waitFor(10, () -> showsWallpaper(root, Color.RED));
        writeWallpaper(Color.BLUE);
        // This broadcast makes the activity load the file again, now blue.
        activity.sendBroadcast(new Intent("com.zennolio.newsticker.broadcast.WALLPAPER_CHANGED"));
        waitFor(10, () -> showsWallpaper(root, Color.BLUE));
    }
}

/*
 * Opens the settings screen under Robolectric and checks its preference list, the storing of
 * seek-bar values as ints, the activities its feed entries start, and the live ticker demo. Values
 * are read and written through the default SharedPreferences, and the clock activity picks up the
 * size stored on this screen, as the first test checks. The demo test changes preferences while
 * the screen stays open and checks that the demo view follows each change. Native graphics mode
 * makes drawing produce real pixels for Frames to inspect.
 */
package com.zennolio.newsticker.common.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennolio.newsticker.Feeds;
import com.zennolio.newsticker.Frames;
import com.zennolio.newsticker.clock.NewsTickerClockActivity;
import com.zennolio.newsticker.common.NTGLSurfaceView;
import com.zennolio.newsticker.common.NTStyle;
import com.zennolio.newsticker.common.NTView;
import com.zennolio.newsticker.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NTPreferenceActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

    /** Opens the settings as the clock's menu does. */
    private NTPreferenceActivity open() {
        // An explicit intent and setup() take the screen through create, start and resume, so its
        // list is built when it is returned.
        return Robolectric.buildActivity(NTPreferenceActivity.class,
                new Intent(mContext, NTPreferenceActivity.class)).setup().get();
    }

    /** The view of a preference, made by the real preference as the list makes it. */
    private static View viewOf(NTPreferenceActivity activity, Preference preference) {
        // Passing no convertView builds a fresh row view bound to the preference; it is not one of
        // the list's children, so callers that draw it must measure and lay it out themselves.
        return preference.getView(null, activity.getListView());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void screenListsSettingsStoresSeekBarIntsAndStartsFeedScreens() throws Exception {
        NTPreferenceActivity activity = open();

        ListPreference style = (ListPreference) activity.findPreference(NTDefaults.TICKER_STYLE);
        // Entries equal entry values, so each of the 22 styles is shown by its own name, in
        // NTStyle's order.
        assertEquals(22, style.getEntryValues().length);
        assertEquals(NTStyle.getStyles().get(21).getName(), style.getEntryValues()[21]);
        assertArrayEquals(style.getEntryValues(), style.getEntries());
        assertEquals(NTDefaults.TICKER_STYLE_DEFAULT_VALUE, style.getValue());
        ListPreference limit = (ListPreference) activity.findPreference(NTDefaults.RSS_ITEMS_LIMIT);
        // Value "0" is shown as "unlimited"; every other value is shown as its number, up to "100"
        // at index 12.
        assertArrayEquals(new String[] {"0", "1", "2", "3", "5", "10", "15", "20", "30", "45", "60", "80", "100"},
                limit.getEntryValues());
        assertEquals("unlimited", limit.getEntries()[0]);
        assertEquals("100", limit.getEntries()[12]);
        for (String key : new String[] {NTDefaults.TICKER_SIZE, NTDefaults.TICKER_SPEED, NTDefaults.TICKER_ALPHA,
                NTDefaults.TICKER_VIEW_TYPE, NTDefaults.CLOCK_VISIBLE, NTDefaults.TRANSPARENT_WINDOW,
                NTDefaults.FULLSCREEN_WINDOW}) {
            // The key doubles as the failure message, naming the missing preference.
            assertNotNull(key, activity.findPreference(key));
        }
        // The default is already stored once the screen is open; an absent key would give -1.
        assertEquals(NTDefaults.TICKER_SIZE_DEFAULT_VALUE, mPreferences.getInt(NTDefaults.TICKER_SIZE, -1));

        // One step right on the size bar, as a key press moves it.
        View size = viewOf(activity, activity.findPreference(NTDefaults.TICKER_SIZE)).findViewById(R.id.seekbar);
        size.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int stored = mPreferences.getInt(NTDefaults.TICKER_SIZE, -1);
        assertTrue(stored > NTDefaults.TICKER_SIZE_DEFAULT_VALUE);
        Feeds.setFeeds(mContext);
        // The clock, built after the change, must size its ticker's first child to the stored int.
        ActivityController<NewsTickerClockActivity> clock = Robolectric.buildActivity(NewsTickerClockActivity.class).setup();
        ViewGroup pane = clock.get().findViewById(com.zennolio.rssticker.base.R.id.newsTickerPane);
        assertEquals(stored, pane.getChildAt(0).getLayoutParams().height);
        clock.pause().stop().destroy();

        // The three feed entries start their screens through their intent actions.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // Only preferences carrying an intent are clicked; each click must start an activity with
        // the same action.
        for (int i = 0; i < adapter.getCount(); i++) {
            Intent intent = ((Preference) adapter.getItem(i)).getIntent();
            if (intent != null) {
                list.performItemClick(null, i, adapter.getItemId(i));
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(intent.getAction(), started.getAction());
                // Resolving through the package manager checks the manifest: an action ending in
                // MANAGE_FEEDS must reach NTManageFeedsActivity, any other NTImportFeedsActivity.
                String target = mContext.getPackageManager().resolveActivity(started, 0).activityInfo.name;
                assertEquals(started.getAction().endsWith("MANAGE_FEEDS") ? NTManageFeedsActivity.class.getName()
                        : NTImportFeedsActivity.class.getName(), target);
            }
        }
    }

    @Test
    public void demoScrollsTheSampleForeverAndFollowsChanges() {
        // Stored before opening so the demo starts as an NTView at speed 400; commit writes
        // synchronously, unlike apply.
        mPreferences.edit().putBoolean(NTDefaults.TICKER_VIEW_TYPE, false).putInt(NTDefaults.TICKER_SPEED, 400).commit();
        NTPreferenceActivity activity = open();
        // The demo preference's view holds the ticker as its only child.
        ViewGroup demo = (ViewGroup) viewOf(activity, activity.findPreference("ticker_demo"));
        View ticker = demo.getChildAt(0);
        assertTrue(ticker instanceof NTView);
        // The view has no window to size it, so it gets 320 by 60 by hand before it can draw.
        ticker.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        ticker.layout(0, 0, 320, 60);

        // Sample headlines scroll in; long after the three have passed, they still do.
        Frames.draw(ticker);
        Frames.draw(ticker);
        for (int i = 0; i < 40; i++) {
            assertTrue("frame " + i, Frames.hasInk(Frames.draw(ticker), Color.BLACK));
        }

        // At speed 0 one frame is drawn first; after it, two consecutive frames must be identical.
        mPreferences.edit().putInt(NTDefaults.TICKER_SPEED, 0).commit();
        Frames.draw(ticker);
        assertTrue(Frames.draw(ticker).sameAs(Frames.draw(ticker)));
        // Back at 400, two consecutive frames must differ.
        mPreferences.edit().putInt(NTDefaults.TICKER_SPEED, 400).commit();
        assertFalse(Frames.draw(ticker).sameAs(Frames.draw(ticker)));

        mPreferences.edit().putString(NTDefaults.TICKER_STYLE, "Inverted B&W").commit();
        // The style change applies while the screen stays open: the corner pixel turns black.
        assertEquals(Color.BLACK, Frames.draw(ticker).getPixel(0, 0));
        mPreferences.edit().putInt(NTDefaults.TICKER_ALPHA, 100).commit();
        // Alpha 100 leaves an alpha of 255 - 100 = 155 at the corner.
        assertEquals(155, Color.alpha(Frames.draw(ticker).getPixel(0, 0)));
        mPreferences.edit().putInt(NTDefaults.TICKER_SIZE, 90).commit();
        // The new size becomes the ticker's layout height.
        assertEquals(90, ticker.getLayoutParams().height);
        mPreferences.edit().putBoolean(NTDefaults.TICKER_VIEW_TYPE, true).commit();
        // Switching the view type replaces the demo's only child with an NTGLSurfaceView.
        assertEquals(1, demo.getChildCount());
        assertTrue(demo.getChildAt(0) instanceof NTGLSurfaceView);
    }
}

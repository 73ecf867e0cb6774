/*
 * A clock screen that shows a digital clock, an RSS title, a progress bar, an optional ad banner
 * and a scrolling news ticker over an optional wallpaper decoded from the app's files directory.
 * onCreate chooses the theme and window flags from preferences, inflates the layout, and builds
 * the model, the adapter and the ticker view. onResume rereads preferences and rebuilds the ticker
 * if the renderer choice changed. It also starts a new refresh thread, a wallpaper decoder thread
 * and a wallpaper-changed receiver. onPause stops or releases each of these. Refresh callbacks
 * hand their view work to the UI thread.
 */
package com.zennolio.newsticker.clock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennolio.newsticker.common.NTGLSurfaceView;
import com.zennolio.newsticker.common.NTModel;
import com.zennolio.newsticker.common.NTRefreshThread;
import com.zennolio.newsticker.common.NTStyle;
import com.zennolio.newsticker.common.NTView;
import com.zennolio.newsticker.common.NTViewAdapter;
import com.zennolio.newsticker.common.NTViewInterface;
import com.zennolio.newsticker.common.SystemUtils;
import com.zennolio.newsticker.common.preference.NTDefaults;
import com.zennolio.newsticker.common.preference.NTPreferenceActivity;
import com.zennolio.rssticker.base.R;

import java.io.File;

public class NewsTickerClockActivity extends Activity implements NTRefreshThread.NTRefreshThreadEventsListener {

    @SuppressWarnings("unused")
    protected static final String TAG = NewsTickerClockActivity.class.getSimpleName();
    /**
     * Either a GL surface view or a plain view; the code casts it to View throughout, so each
     * implementation must also be a View.
     */
    private NTViewInterface mNewsTickerView;
    private ProgressBar mProgressBarView;
    private LinearLayout mNewsTickerPane;
    private NTModel mModel;
    private NTRefreshThread mRefreshThread;
    private TextView mRSSTitleView;
    private SharedPreferences mSharedPreferences;
    /**
     * The renderer currently in use; onResume compares it with the preference to decide whether to
     * rebuild the ticker.
     */
    private boolean mHardwareRendering;
    private ViewGroup mRootPane;
    private NTDigitalClock mClockView;
    /**
     * Holds the preference value minus one. It starts at 0, so a preference of "1" on the first
     * resume matches and the model is not cleared.
     */
    private int mRSSItemsLimit;
    /**
     * The wallpaper decoding thread. A new one is started in each onResume and quit in each
     * onPause.
     */
    private HandlerThread mHandlerThread;
    private BroadcastReceiver mWallpaperChangedReceiver;
    /**
     * Assigned on the UI thread, but also read by the decoder thread to skip redundant loads.
     */
    private BitmapDrawable mBitmapDrawable;
    /**
     * Read once in onCreate. When true, the system wallpaper theme shows through and the file
     * wallpaper is never loaded or recycled.
     */
    private boolean mTransparentWindow;
    private boolean mFullscreenWindow;
    /**
     * Stays null below Honeycomb, where no action bar is set up.
     */
    private ActionBarSupport mActionBarSupport;
    private NTViewAdapter mViewAdapter;
    private AdView mAdView;

    /**
     * Builds a ticker view on the shared adapter and appends it to the pane at full width, with
     * its height taken from the ticker size preference. Any previous ticker must already be
     * removed, as onResume does.
     */
    private void addNewsTicker() {
        if (mHardwareRendering) {
            mNewsTickerView = new NTGLSurfaceView(this, mViewAdapter);
        } else {
            mNewsTickerView = new NTView(this, mViewAdapter);
        }
        ((View) mNewsTickerView).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Only the horizontal tap position is passed to the adapter, which returns
                        // the link under it, or null when there is none.
                        int x = (int) event.getX();
                        String uri = mViewAdapter.getUri(x);
                        if (uri != null) {
                            Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW);
                            openBrowserIntent.setData(Uri.parse(uri));
                            try {
                                startActivity(openBrowserIntent);
                            } catch (ActivityNotFoundException e) {
                                // No installed app opens this link's scheme; the tap does nothing.
                            }
                        }
                        break;
                }
                // Returning true for every action also claims ACTION_DOWN, which a view must do to
                // receive the later ACTION_UP.
                return true;
            }
        });
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                mSharedPreferences.getInt(NTDefaults.TICKER_SIZE, NTDefaults.TICKER_SIZE_DEFAULT_VALUE));
        mNewsTickerPane.addView((View) mNewsTickerView, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches that no child view consumed; it shows the bar on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mActionBarSupport != null) {
                mActionBarSupport.showActionBar();
            }
        }
        return super.onTouchEvent(event);
    }

    private void hideProgressBar() {
       mProgressBarView.setVisibility(View.GONE);
    }

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is chosen before super.onCreate and setContentView so it applies to the
        // window. That is why preferences are read first.
        mTransparentWindow = mSharedPreferences.getBoolean(NTDefaults.TRANSPARENT_WINDOW,
                NTDefaults.TRANSPARENT_WINDOW_DEFAULT_VALUE);
        if (mTransparentWindow) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
            } else {
                setTheme(android.R.style.Theme_Holo_Wallpaper);
            }
        } else {
            // On Honeycomb and later, a non-transparent window keeps the theme it already has.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setTheme(android.R.style.Theme_NoTitleBar);
            }
        }
        super.onCreate(savedInstanceState);

        // The ActionBarSupport constructor requests the overlay feature, so it must come before
        // setContentView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            mActionBarSupport = new ActionBarSupport(this);
        }
        mFullscreenWindow = mSharedPreferences.getBoolean(NTDefaults.FULLSCREEN_WINDOW,
                NTDefaults.FULLSCREEN_WINDOW_DEFAULT_VALUE);
        if (mFullscreenWindow) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.main);
        if (mActionBarSupport != null) {
            mActionBarSupport.init();
        }
        mRootPane = (ViewGroup) findViewById(R.id.rootPane);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Ads are added only under this exact package name, and only when no "amazon_version"
        // string resource exists. getIdentifier returns 0 when the resource is absent. Every other
        // case inflates the no_ad layout.
        if (getPackageName().equals("com.zennolio.newsticker.clock")) {
            // check that ads should be installed or not
            int amazonStringId = getResources().getIdentifier("amazon_version", "string", getPackageName());
            if (amazonStringId == 0) {
                layoutInflater.inflate(R.layout.ad, mRootPane, true);
            } else {
                layoutInflater.inflate(R.layout.no_ad, mRootPane, true);
            }
        } else {
            // other packages show no ads
            layoutInflater.inflate(R.layout.no_ad, mRootPane, true);
        }
        // Create an ad.
        int resourceIdentifier = getResources().getIdentifier("adView", "id", getPackageName());
        if (resourceIdentifier != 0) {
            mAdView = (AdView) findViewById(resourceIdentifier);
            if (mAdView != null) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // In debug mode this device is registered as an ad test device.
                if (SystemUtils.isDebugModeEnabled(getApplicationContext())) {
                    adRequestBuilder.addTestDevice(SystemUtils.getDeviceId(getApplicationContext()));
                }
                AdRequest adRequest = adRequestBuilder.build();
                mAdView.loadAd(adRequest);
            }
        }
        mProgressBarView = (ProgressBar) findViewById(R.id.progressBar);
        mClockView = (NTDigitalClock) findViewById(R.id.clockView);
        // May pass null, which NTDigitalClock accepts.
        mClockView.setActionBar(mActionBarSupport);
        mRSSTitleView = (TextView) findViewById(R.id.rssTitle);
        mNewsTickerPane = (LinearLayout) findViewById(R.id.newsTickerPane);
        mModel = new NTModel();
        // The adapter outlives ticker view rebuilds; each new ticker view is built on this same
        // adapter and model.
        mViewAdapter = new NTViewAdapter(this, mModel, true);
        // Read before addNewsTicker, which picks the view class from it.
        mHardwareRendering = mSharedPreferences.getBoolean(NTDefaults.TICKER_VIEW_TYPE,
                NTDefaults.TICKER_VIEW_TYPE_DEFAULT_VALUE);
        addNewsTicker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void recycleWallpaperBitmap() {
        // The bitmap is detached from the root pane and from the drawable's callback before it is
        // recycled, so nothing draws a recycled bitmap. Clearing the field lets
        // loadWallpaperBitmap load it again.
        if (!mTransparentWindow && (mBitmapDrawable != null && mBitmapDrawable.getBitmap() != null)) {
            mRootPane.setBackgroundDrawable(null);
            mBitmapDrawable.setCallback(null);
            mBitmapDrawable.getBitmap().recycle();
            mBitmapDrawable = null;
        }
    }

    private void loadWallpaperBitmap() {
        if (!mTransparentWindow) {
            if (mBitmapDrawable == null || mBitmapDrawable.getBitmap() == null) {
                // The decode is posted to the decoder thread, which must already be started;
                // onResume starts it before the first call.
                new Handler(mHandlerThread.getLooper()).post(new Runnable() {
                    public void run() {
                        // Rechecked here because an earlier post may already have loaded the
                        // bitmap.
                        // Read once: the UI thread may drop the drawable between the two checks.
                        final BitmapDrawable drawable = mBitmapDrawable;
                        if (drawable == null || drawable.getBitmap() == null) {
                            File dir = getFilesDir();
                            File wallpaperFile = new File(dir, "wallpaper.img");
                            String path = wallpaperFile.getAbsolutePath();
                            // A missing file, or one that BitmapFactory cannot decode (decodeFile
                            // returns null), leaves the background unchanged.
                            if (new File(path).exists()) {
                                final Bitmap wallpaperBitmap = BitmapFactory.decodeFile(path);
                                if (wallpaperBitmap != null) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The drawable is created and installed on the UI
                                            // thread, the only thread that touches views.
                                            mBitmapDrawable = new BitmapDrawable(getResources(), wallpaperBitmap);
                                            mRootPane.setBackgroundDrawable(mBitmapDrawable);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.menuSettings) {
            // The preference activity opens over this one, so onResume applies whatever the user
            // changed there on return.
            Intent intent = new Intent(getApplicationContext(), NTPreferenceActivity.class);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onMenuItemSelected(featureId, item);
        }
        return handled;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        // Unregistering first keeps wallpaper-change broadcasts from queuing decode work on the
        // thread that is quit next.
        unregisterReceiver(mWallpaperChangedReceiver);
        mHandlerThread.quit();
        recycleWallpaperBitmap();
        // The refresh thread is stopped here; onResume creates a new one each time.
        mRefreshThread.stop();
        ((View) mNewsTickerView).setKeepScreenOn(false);
        // A GL surface view has to be paused and resumed along with the activity.
        if (mNewsTickerView instanceof GLSurfaceView) {
            ((GLSurfaceView) mNewsTickerView).onPause();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRefreshFinished() {
        // Refresh callbacks touch views, so they go through runOnUiThread, which runs at once when
        // already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
            }
        });
    }

    @Override
    public void onRefreshStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A renderer change made in the settings takes effect here: the old view is removed and a
        // new one is built on the same adapter.
        boolean hardwareRendering = mSharedPreferences.getBoolean(NTDefaults.TICKER_VIEW_TYPE,
                NTDefaults.TICKER_VIEW_TYPE_DEFAULT_VALUE);
        if (mHardwareRendering != hardwareRendering) {
            mHardwareRendering = hardwareRendering;
            mNewsTickerPane.removeView((View) mNewsTickerView);
            addNewsTicker();
        }

        boolean clockVisibilityEnabled = mSharedPreferences.getBoolean(NTDefaults.CLOCK_VISIBLE,
                NTDefaults.CLOCK_VISIBLE_DEFAULT_VALUE);
        if (clockVisibilityEnabled) {
            mClockView.setVisibility(View.VISIBLE);
        } else {
            mClockView.setVisibility(View.GONE);
        }

        if (mNewsTickerView instanceof GLSurfaceView) {
            ((GLSurfaceView) mNewsTickerView).onResume();
        }

        ((View) mNewsTickerView).setKeepScreenOn(true);

        // The cast holds because addNewsTicker created LinearLayout.LayoutParams. The height is
        // changed in place and applied by the requestLayout below.
        LayoutParams layoutParams = (LayoutParams) ((View) mNewsTickerView).getLayoutParams();
        layoutParams.height = mSharedPreferences.getInt(NTDefaults.TICKER_SIZE,
                NTDefaults.TICKER_SIZE_DEFAULT_VALUE);
        mViewAdapter.setOffsetWeight(mSharedPreferences.getInt(NTDefaults.TICKER_SPEED,
                NTDefaults.TICKER_SPEED_DEFAULT_VALUE));
        ((View) mNewsTickerView).requestLayout();

        // The limit is stored as a string. parseInt throws on a non-numeric value, and "10"
        // becomes 9. A changed limit clears the model before the new refresh thread starts.
        int rssItemsLimit = Integer.parseInt(mSharedPreferences.getString(NTDefaults.RSS_ITEMS_LIMIT,
                NTDefaults.RSS_ITEMS_LIMIT_DEFAULT_VALUE)) - 1;
        if (mRSSItemsLimit != rssItemsLimit) {
            mModel.clear();
            mRSSItemsLimit = rssItemsLimit;
        }

        // A fresh thread on each resume, since onPause stopped the previous one.
        mRefreshThread = new NTRefreshThread(this, mModel, this, mRSSItemsLimit);
        mRefreshThread.start();

        NTStyle style = NTStyle.getStyle(mSharedPreferences.getString(NTDefaults.TICKER_STYLE,
                NTDefaults.TICKER_STYLE_DEFAULT_VALUE));
        mViewAdapter.setStyle(style);
        // The title bar swaps the style's colors: splitter color as background and background
        // color as text.
        mRSSTitleView.setBackgroundColor(style.getSplitter());
        mRSSTitleView.setTextColor(style.getBackground());
        mProgressBarView.setBackgroundColor(style.getSplitter());

        // Started before loadWallpaperBitmap, which needs this thread's looper.
        mHandlerThread = new HandlerThread("wallpaper decoder");
        mHandlerThread.start();

        loadWallpaperBitmap();

        // When this app-defined broadcast arrives, the current bitmap is dropped and the wallpaper
        // file is decoded again.
        IntentFilter filter = new IntentFilter("com.zennolio.newsticker.broadcast.WALLPAPER_CHANGED");
        mWallpaperChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recycleWallpaperBitmap();
                loadWallpaperBitmap();
            }
        };
        registerReceiver(mWallpaperChangedReceiver, filter);

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onRSSTitleChanged(final String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A title that is empty or only whitespace hides the title view instead of showing
                // a blank bar.
                String s = title.trim();
                if (s.length() > 0) {
                    mRSSTitleView.setVisibility(View.VISIBLE);
                    mRSSTitleView.setText(s);
                } else {
                    mRSSTitleView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showProgressBar() {
        mProgressBarView.setVisibility(View.VISIBLE);
    }

}

/*
 * A digital clock view whose text size the user sets with a pinch, kept in the default shared
 * preferences and restored when the view is constructed. Construction sets a floor of 24 sp and
 * applies the saved size. onFinishInflate tries two system clock fonts in turn. Touches first show
 * the attached action bar, if there is one, and then go to a scale detector. onScaleBegin
 * snapshots the span and size, onScale scales from that snapshot, and onScaleEnd saves the result.
 * onScale and onMeasure both check the rendered time against 80% of the display width.
 */
package com.zennolio.newsticker.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.WindowManager;
import android.widget.DigitalClock;

import com.zennolio.newsticker.common.preference.NTDefaults;

public class NTDigitalClock extends DigitalClock implements OnScaleGestureListener {

    private Display mDisplay;
    /**
     * Scratch rectangle that onScale and onMeasure fill on each text measurement instead of
     * allocating a new one.
     */
    Rect mTextBounds = new Rect();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Span and size captured in onScaleBegin. Each onScale step scales from these, so the size
     * follows the total finger spread rather than adding up per-event factors.
     */
    private float mInitialSpan;
    private float mInitialTextSize;
    private SharedPreferences mSharedPreferences;
    private ActionBarSupport mActionBar;
    /**
     * The floor in pixels, 24 sp scaled by the display's scaledDensity; for example, 48 px at a
     * scaledDensity of 2.0.
     */
    private float mSmallestAllowedTextSize;

    public NTDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns null whenever createFromFile throws anything, so the caller can try another file.
     */
    private Typeface getTypeface(String path) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(path);
        } catch (Throwable t) {
            // Nah, ignore
        }
        return typeface;
    }

    private void init() {
        mSmallestAllowedTextSize = spToPixels(getContext(), 24);
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            mDisplay = wm.getDefaultDisplay();
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The size is stored in pixels, as written by onScaleEnd, and falls back to the current
        // size when nothing is saved. A saved 30 px with a 48 px floor is applied as 48 px.
        float textSize = mSharedPreferences.getFloat(NTDefaults.CLOCK_SIZE, getTextSize());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(mSmallestAllowedTextSize, textSize));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If neither font file loads, the view keeps the typeface it already had.
        Typeface typeface = getTypeface("/system/fonts/AndroidClock.ttf");
        if (typeface == null) {
            typeface = getTypeface("/system/fonts/Clockopia.ttf");
        }
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mActionBar != null) {
            // Runs for every touch event, moves included, so the bar stays up while the user keeps
            // touching.
            mActionBar.showActionBar();
        }
        return mScaleDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float oldTextSize = getTextSize();
        // Example: a gesture that starts at a 200 px span and 60 px text, now at a 300 px span,
        // gives 300/200 × 60 = 90 px.
        float newSize = (detector.getCurrentSpan() / mInitialSpan) * mInitialTextSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        if (mDisplay != null) {
            CharSequence time = getText();
            // The bounds are measured with the new size just set. On a 1080 px wide display the
            // limit is 864 px.
            getPaint().getTextBounds(time.toString(), 0, time.length(), mTextBounds);
            if (mTextBounds.width() > mDisplay.getWidth() * 0.8f) {
                // When the text is too wide, only growth is undone; shrinking still goes through,
                // so an oversized clock can be pinched smaller.
                if (newSize > oldTextSize) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, oldTextSize);
                }
            } else {
                // The floor is checked only when the text fits the width limit.
                if (newSize < mSmallestAllowedTextSize) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, oldTextSize);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The snapshot for this gesture; onScale divides by this span.
        mInitialSpan = detector.getCurrentSpan();
        mInitialTextSize = getTextSize();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After each measure pass, a time string wider than 80% of the display is dropped straight
        // to the floor size rather than to the largest size that fits.
        if (mDisplay != null) {
            CharSequence time = getText();
            getPaint().getTextBounds(time.toString(), 0, time.length(), mTextBounds);
            if (mTextBounds.width() > mDisplay.getWidth() * 0.8f) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmallestAllowedTextSize);
            }
        }

    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // commit writes synchronously on the UI thread. The value is in pixels, matching what init
        // reads back.
        mSharedPreferences.edit().putFloat(NTDefaults.CLOCK_SIZE, getTextSize()).commit();
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity includes the user's font scale, so these conversions follow that setting
        // as well as screen density.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public static float spToPixels(Context context, float sp) {
        // Example: 24 sp with a scaledDensity of 3.0 gives 72 px.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return sp * scaledDensity;
    }

    public NTDigitalClock(Context context) {
        super(context);
        init();
    }

    /**
     * Null is accepted, as the activity passes on platforms without an action bar; onTouchEvent
     * checks for it.
     */
    public void setActionBar(ActionBarSupport actionBar) {
        mActionBar = actionBar;

    }

}

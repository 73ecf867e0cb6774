/*
 * Each feed item title polled from the model is rendered once into its own strip bitmap, a
 * splitter mark followed by the text. The strips are kept in order along with their link URIs, and
 * each frame draws them side by side starting at a horizontal offset that moves left at the speed
 * setting. renderFrame runs the cycle: advance the offset, drop strips that have left the view on
 * the left, render new strips until the right edge is covered, then draw the visible slices.
 * onSizeChanged must run before any frame so that width, height, text size and padding are set.
 */
package com.zennolio.newsticker.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.Html;

import com.zennolio.newsticker.common.preference.NTDefaults;

import java.util.ArrayList;
import java.util.List;

import org.mcsoxford.rss.RSSItem;

/**
 * Renders feed item titles into a horizontally scrolling ticker.
 */
public class NTViewAdapter {

    private int mBackground;
    private int mHeight;
    private long mLastFrameUpdateMillis;
    private final NTModel mModel;
    private final Paint mPaint;
    private int mPadding;
    private final RenderedItemsList<Bitmap> mBitmaps;
    private int mWidth;
    private int mXOffset;
    private final int mTextVerticalPadding;
    /**
     * Per-frame step factor: each frame the offset drops by weight * 0.25, so a speed of 8 moves
     * the strips 2 px per frame.
     */
    private float mXOffsetWeight;
    /**
     * When true a fresh ticker starts at offset mWidth, just past the right edge; otherwise it
     * starts at 0.
     */
    private final boolean mInitialOffsetOffscreen;
    private final Paint mSplitterPaint;

    public NTViewAdapter(Context context, NTModel model, boolean initialOffsetOffscreen) {
        mModel = model;
        mInitialOffsetOffscreen = initialOffsetOffscreen;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mSplitterPaint = new Paint();
        mSplitterPaint.setAntiAlias(true);
        final float scale = context.getResources().getDisplayMetrics().density;
        mXOffsetWeight = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                NTDefaults.TICKER_SPEED, NTDefaults.TICKER_SPEED_DEFAULT_VALUE);
        // 4 dp converted to pixels and rounded; at density 2.0 this is (int) 8.5 = 8 px.
        mTextVerticalPadding = (int) (4 * scale + 0.5f);
        mPadding = 20;
        mBitmaps = new RenderedItemsList<Bitmap>();
    }

    /**
     * Recycles every strip and clears the strips together with their URIs; the next frame then
     * finds the view uncovered and renders fresh strips from the model.
     */
    public void dispose() {
        for (Bitmap bitmap : mBitmaps) {
            bitmap.recycle();
        }
        mBitmaps.clear();
    }

    /**
     * x is each strip's screen position and area is where the next slice starts. intersect clips
     * the strip's span to the range starting at area, then src is turned back into strip-local
     * coordinates. Example: offset -30, strips 100 and 200 wide, width 240: the first strip draws
     * its columns 30..100 at 0..70, and the second draws 0..200 at 70..270.
     */
    private void drawBitmaps(int xOffset, Canvas canvas) {

        int x = xOffset;
        int area = 0;
        final Rect src = new Rect(0, 0, 0, mHeight);
        final Rect dst = new Rect(0, 0, 0, mHeight);

        for (int i = 0; i < mBitmaps.size(); i++) {
            final Bitmap bmp = mBitmaps.get(i);
            final int width = bmp.getWidth();
            final int linkx = x;

            src.left = linkx;
            src.right = linkx + width;

            dst.left = area;
            dst.right = area + mWidth;

            x += width;

            if (dst.intersect(src)) {
                src.left = dst.left - linkx;
                src.right = src.left + dst.width();

                if (!bmp.isRecycled()) {
                    canvas.drawBitmap(bmp, src, dst, null);
                }

                area += src.right - src.left;
            }
        }
    }

    /**
     * Returns the width left uncovered to the right of the last strip, or 0 once the strips reach
     * past the edge. Example: width 480, offset 100, strips 150 and 100 give 480 - 100 - 250 =
     * 130.
     */
    private int getMissingOffset(int xOffset) {

        int missingOffset = mWidth - xOffset;

        for (int i = 0; i < mBitmaps.size(); i++) {
            final Bitmap bmp = mBitmaps.get(i);
            missingOffset -= bmp.getWidth();
            if (missingOffset < 0) {
                missingOffset = 0;
                break;
            }
        }

        return missingOffset;
    }

    public NTModel getModel() {
        return mModel;
    }

    /**
     * The first call only records a timestamp; every later call moves the offset left by weight *
     * 0.25 and truncates it to int. The timestamp is only checked for being set.
     */
    private int getOffset() {

        if (mLastFrameUpdateMillis > 0) {
            mXOffset = (int) (mXOffset - mXOffsetWeight * 0.25f);
        }

        mLastFrameUpdateMillis = System.currentTimeMillis();

        return mXOffset;
    }

    /**
     * Strip positions are walked from the stored offset. The argument is a view x coordinate, and
     * the URI of the strip spanning it is returned, or null if none does.
     */
    public String getUri(int xOffset) {
        int x = mXOffset;
        final Rect area = new Rect(0, 0, 0, mHeight);

        for (int i = 0; i < mBitmaps.size(); i++) {
            final Bitmap bmp = mBitmaps.get(i);
            final int width = bmp.getWidth();
            area.left = x;
            x += width;
            area.right = x;

            if (area.contains(xOffset, 0)) {
                return mBitmaps.getUri(bmp);
            }
        }

        return null;
    }

    public void onSizeChanged(int w, int h, int physicalWidth, int physicalHeight) {
        mWidth = w;
        mHeight = h;

        setInitialXOffset();

        float textSize = 0;

        int textHeight;
        // The text size grows in steps of 0.3 until ascent plus descent plus the vertical padding
        // above and below reaches physicalHeight; the first size that does is kept. The loop
        // always runs at least once.
        do {
            textSize += 0.3;
            mPaint.setTextSize(textSize);
            final int top = (int) Math.ceil(-mPaint.ascent());
            final int bottom = (int) Math.ceil(mPaint.descent());
            textHeight = top + bottom + mTextVerticalPadding * 2;

        } while (textHeight < physicalHeight);

        mPaint.setTextSize(textSize);

        final float[] spaceWidth = new float[1];
        mPaint.getTextWidths(" ", 0, 1, spaceWidth);
        // One padding unit equals the width of a space at the chosen text size.
        mPadding = (int) Math.floor(spaceWidth[0]);

        // drop rendered items so they are drawn again with the new size
        dispose();
    }

    /**
     * A strip whose right edge is left of 0 is dropped, and its width is added to the offset so
     * the remaining strips keep their place on screen. Example: offset -130 and a first strip 120
     * wide give offset -10. Strips already recycled are dropped too.
     */
    private int removeUnusedBitmaps(int xOffset) {
        final List<Bitmap> list = new ArrayList<Bitmap>();

        int x = xOffset;

        // check bitmaps
        for (int i = 0; i < mBitmaps.size(); i++) {
            final Bitmap bmp = mBitmaps.get(i);
            final int width = bmp.getWidth();

            x += width;

            if (x < 0) {
                xOffset += width;
                list.add(bmp);
            } else if (bmp.isRecycled()) {
                list.add(bmp);
            }
        }

        // remove unused bitmaps
        if (!list.isEmpty()) {
            // Removal happens after the scan so the indices used in the loop are not shifted
            // mid-walk.
            for (Bitmap bmp : list) {
                mBitmaps.remove(bmp);
                bmp.recycle();
            }
        }

        return xOffset;
    }

    /**
     * Polls and renders strips until their total width covers missingOffset or the model returns
     * nothing. New strips are appended to the right, so the offset comes back unchanged.
     */
    private int renderBitmaps(int xOffset, int missingOffset) {
        int width = 0;

        // render items until the missing width is covered
        while (missingOffset > width) {
            final int next = renderNextBitmap();
            if (next == 0) {
                break;
            }
            width += next;
        }

        return xOffset;
    }

    public boolean renderFrame(Canvas canvas) {

        int xOffset = getOffset();

        canvas.drawColor(mBackground);

        xOffset = removeUnusedBitmaps(xOffset);

        int missingOffset = getMissingOffset(xOffset);
        if (missingOffset > 0) {
            // A gap wider than the view means no strips are left and the offset has drifted below
            // 0 (e.g. empty list, offset -50, width 480 gives 530), so the ticker restarts from
            // its initial offset.
            if (missingOffset > mWidth) {
                // drop rendered items and start over
                dispose();
                xOffset = setInitialXOffset();
                missingOffset = getMissingOffset(xOffset);
            }

            // render next part
            xOffset = renderBitmaps(xOffset, missingOffset);
        }

        if (xOffset < mWidth) {
            drawBitmaps(xOffset, canvas);
        }

        // With no strips, for example while the model is empty, the offset is reset so the next
        // item enters from the initial position.
        if (mBitmaps.isEmpty()) {
            setInitialXOffset();
        } else {
            mXOffset = xOffset;
        }

        return true;
    }

    /**
     * Returns the new strip's width, or 0 when the model has nothing to give. The strip layout is
     * one padding unit, the splitter square, one unit of gap, one more unit, the text, then half a
     * unit, so its width is text width + 3.5 units.
     */
    private int renderNextBitmap() {
        final RSSItemEntry entry = mModel.poll();
        if (entry == null || entry.getItem() == null) {
            return 0;
        }

        final RSSItem item = entry.getItem();
        String title = item.getTitle();

        if (title == null) {
            title = "";
        }

        // HTML in the title is decoded to plain text before it is measured, so the measured width
        // matches what is drawn.
        title = Html.fromHtml(title.trim()).toString().trim();

        final Rect rcPaint = new Rect(); // tmp object
        mPaint.getTextBounds(title, 0, title.length(), rcPaint);
        final int width = (int) (rcPaint.width() + mPadding * 3.5);
        final Bitmap bitmap = Bitmap.createBitmap(width, mHeight, Bitmap.Config.RGB_565);

        bitmap.eraseColor(mBackground);

        final Canvas canvas = new Canvas(bitmap);

        int x = mPadding;

        canvas.drawRect(x, mHeight + mPaint.ascent() - mTextVerticalPadding, x + mPadding, mHeight
                - mPaint.descent() - mTextVerticalPadding, mSplitterPaint);

        x += mPadding;

        canvas.drawText(title, x + mPadding, mHeight - mPaint.descent() - mTextVerticalPadding,
                mPaint);

        // The strip's URI is the item's link if present, else the entry's URI, else a fixed
        // fallback string.
        if (item.getLink() != null) {
            mBitmaps.add(bitmap, item.getLink().toString());
        } else if (entry.getUri() != null) {
            mBitmaps.add(bitmap, entry.getUri());
        } else {
            mBitmaps.add(bitmap, "www.google.com");
        }

        return width;
    }

    private int setInitialXOffset() {

        if (mInitialOffsetOffscreen) {
            mXOffset = mWidth;
        } else {
            mXOffset = 0;
        }

        return mXOffset;
    }

    public void setOffsetWeight(float weight) {
        mXOffsetWeight = weight;
    }

    public void setStyle(NTStyle style) {
        mPaint.setColor(style.getForeground());
        mSplitterPaint.setColor(style.getSplitter());
        mBackground = style.getBackground();

        // drop rendered items so they are drawn again with the new colors
        dispose();
    }

    @SuppressWarnings("serial")
    private static class RenderedItemsList<T> extends ArrayList<T> {

        List<String> mUris = new ArrayList<String>();

        public boolean add(T object, String uri) {
            mUris.add(uri);
            return add(object);
        }

        @Override
        public void clear() {
            mUris.clear();
            super.clear();
        }

        public String getUri(T object) {
            final int index = indexOf(object);
            return mUris.get(index);
        }

        @Override
        public boolean remove(Object object) {
            final int index = indexOf(object);
            mUris.remove(index);
            return super.remove(object);
        }
    }

    /**
     * Shifts the stored offset; a positive value moves the strips to the right.
     */
    public void translateOffset(int offset) {
        mXOffset += offset;
    }
}

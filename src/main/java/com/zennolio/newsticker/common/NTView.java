/*
 * NTView draws the ticker through an off-screen RGB_565 bitmap that is the same size as the view.
 * onSizeChanged allocates the bitmap and its canvas and passes the size to the adapter. onDraw
 * asks the adapter to render a frame into that bitmap, copies it to the screen, then posts another
 * invalidate, so frames keep coming. Attaching registers the view for the model's property events,
 * which also trigger redraws. Detaching unregisters it, disposes the adapter's rendered strips and
 * recycles the bitmap.
 */
package com.zennolio.newsticker.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.beans.PropertyChangeEvent;

public class NTView extends View implements NTViewInterface {

    @SuppressWarnings("unused")
    private static final String TAG = NTView.class.getSimpleName();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final NTModel mModel;
    private final Paint mPaint;
    private final NTViewAdapter mViewAdapter;

    public NTView(Context context, NTViewAdapter viewAdapter) {
        super(context);
        mViewAdapter = viewAdapter;
        mModel = mViewAdapter.getModel();

        setPadding(0, 0, 0, 0);

        // The adapter gets its colours here, before its first frame; setStyle also discards any
        // strips already rendered.
        mViewAdapter.setStyle(NTStyle.getDefault());

        // This paint is used only to copy the frame bitmap to the screen, so the alpha set through
        // setTickerAlpha fades the whole ticker at once.
        mPaint = new Paint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at the same size, the view gets no onSizeChanged, so the bitmap recycled
        // at detach is made again here; a view not yet laid out has width 0 and is skipped.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        mModel.addDataAvailableListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mModel.removeDataAvailableListener(this);
        mViewAdapter.dispose();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // not ready to draw?
        if (mCanvas == null || mBitmap == null) {
            return;
        }

        mViewAdapter.renderFrame(mCanvas);

        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        // Asking for the next frame at the end of every draw keeps the ticker scrolling; without
        // it the view would redraw only on data events.
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if ((w == 0) || (h == 0)) {
            return;
        }

        if (mBitmap != null) {
            mBitmap.recycle();
        }

        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmap);

        // w and h go in as both the layout size and the physical size, so the adapter fits its
        // text to this view's height.
        mViewAdapter.onSizeChanged(w, h, w, h);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (NTModel.DATA_AVAILABLE_PROPERTY_NAME.equals(evt.getPropertyName())) {
            postInvalidate();
        }
    }

    public void setTickerAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }
}

/*
 * Stand-in for the drag-and-drop list com.commonsware.cwac.tlv.TouchListView, which no registry
 * here serves: only the members this app calls, written from those calls.
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zennolio.newsticker.common.R;

/**
 * A ListView whose rows are reordered by dragging their grabber view (the "grabber" attribute):
 * drag(from, to) is called as the touch passes other rows, drop(from, to) when it is released
 * over a row. Every other touch is handled as by any ListView.
 */
public class TouchListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    private final int mGrabberId;
    private DropListener mDropListener;
    private DragListener mDragListener;
    private int mFrom = INVALID_POSITION;
    private int mOver = INVALID_POSITION;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
        mGrabberId = a.getResourceId(R.styleable.TouchListView_grabber, View.NO_ID);
        a.recycle();
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = pointToPosition(x, y);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && isOnGrabber(position, x, y)) {
            mFrom = mOver = position;
            return true;
        }
        if (mFrom == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (position != INVALID_POSITION && position != mOver) {
                    if (mDragListener != null) {
                        mDragListener.drag(mOver, position);
                    }
                    mOver = position;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (position != INVALID_POSITION && mDropListener != null) {
                    mDropListener.drop(mFrom, position);
                }
                mFrom = mOver = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                mFrom = mOver = INVALID_POSITION;
                break;
        }
        return true;
    }

    private boolean isOnGrabber(int position, int x, int y) {
        if (position == INVALID_POSITION) {
            return false;
        }
        View grabber = getChildAt(position - getFirstVisiblePosition()).findViewById(mGrabberId);
        if (grabber == null) {
            return false;
        }
        Rect bounds = new Rect();
        grabber.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(grabber, bounds);
        return bounds.contains(x, y);
    }
}

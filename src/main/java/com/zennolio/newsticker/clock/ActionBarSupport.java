/*
 * Shows an overlaid action bar on request and hides it again 1.5 seconds later. The constructor
 * requests the overlay window feature, so it has to run before the activity sets its content view.
 * init then paints the bar black and hides it. Each showActionBar call cancels any pending hide
 * and schedules a new one, so repeated touches keep the bar up until 1.5 seconds after the last
 * one.
 */
package com.zennolio.newsticker.clock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActionBarSupport implements Handler.Callback {

    private static final int MSG_HIDE_ACTION_BAR = 1;

    private Activity mActivity;
    private Handler mHandler;

    public ActionBarSupport(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        mActivity = activity;
        mHandler = new Handler(this);
    }

    public void showActionBar() {
        mActivity.getActionBar().show();
        // Dropping the earlier message first means only the most recent touch sets the hide time.
        mHandler.removeMessages(MSG_HIDE_ACTION_BAR);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_ACTION_BAR, 1500);
    }

    public void init() {
        mActivity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        hideActionBar();
    }

    public void hideActionBar() {
        mActivity.getActionBar().hide();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_ACTION_BAR:
                hideActionBar();
                break;
        }
        return true;
    }

}

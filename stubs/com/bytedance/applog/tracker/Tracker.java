/*
 * Each hook only logs one line, ids in hex, where the SDK's tracker records analytics events.
 */
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

/**
 * Stand-in for the analytics SDK's auto-tracker: no analytics service here, each call is logged.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    public static void onClick(View view) {
        Log.d(TAG, "click view 0x" + Integer.toHexString(view.getId()));
    }

    public static void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "click dialog button " + which);
    }

    public static void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d(TAG, "check 0x" + Integer.toHexString(checkedId) + " in 0x" + Integer.toHexString(group.getId()));
    }

    public static void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "seek 0x" + Integer.toHexString(seekBar.getId()) + " to " + seekBar.getProgress());
    }

    public static void dispatchTouchEvent(MotionEvent event) {
        Log.v(TAG, "touch " + MotionEvent.actionToString(event.getActionMasked()));
    }
}

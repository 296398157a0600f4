/*
 * Consumes move events so recordList cannot be dragged while the timer scrolls it; down, up and
 * other events are passed on, so taps still reach the list.
 */
package com.dorrevik.fragment;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {
    final BaseLotteryFragment fragment;

    TouchBlocker(BaseLotteryFragment lotteryfragment) {
        fragment = lotteryfragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return false;
        }
    }
}

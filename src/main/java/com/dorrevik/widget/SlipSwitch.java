/*
 * Toggle view that starts off, flips on each tap, swaps its background drawable and then tells the
 * listener the new state.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevik.util.ResourceIds;

/**
 * 开关：点一下切换开/关，并通知监听器。
 */
public class SlipSwitch extends View implements View.OnClickListener {

    public interface OnSwitchListener {
        void onSwitch(boolean on);
    }

    private boolean on;
    private OnSwitchListener listener;

    public SlipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setBackgroundResource(ResourceIds.DrawableIds.slipSwitchOff);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The background is changed before the listener is called, so the listener already sees
        // the new look.
        on = !on;
        setBackgroundResource(on ? ResourceIds.DrawableIds.slipSwitchOn : ResourceIds.DrawableIds.slipSwitchOff);
        if (listener != null) {
            listener.onSwitch(on);
        }
    }
}

package com.dorrevik.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws a drawable resource in place of the text it spans, sized to the text. init() must run
 * before the span is laid out.
 */
public class IconSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private Drawable drawable;

    public IconSpan(Context context, int resourceId) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        this.context = context;
        this.resourceId = resourceId;
    }

    /**
     * Loads the drawable and gives it a square size of 16dp.
     */
    public final void init() {
        drawable = context.getResources().getDrawable(resourceId);
        int size = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, size, size);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}

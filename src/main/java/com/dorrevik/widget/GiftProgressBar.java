package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar that fills the given percent (0 to 100) of its width; the rest stays grey.
 */
public class GiftProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percent;

    public GiftProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.parseColor("#F76A09"));
        canvas.drawRect(0, 0, w * percent / 100f, h, paint);
    }
}

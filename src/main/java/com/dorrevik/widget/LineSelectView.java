package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin line across the view with a thicker marker under the selected item; moveTo sets the
 * marker's left edge in px.
 */
public class LineSelectView extends View {

    private final Paint linePaint = new Paint();
    private final Paint markerPaint = new Paint();
    private int markerX;

    public LineSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        markerPaint.setColor(Color.parseColor("#CC9638"));
    }

    public void moveTo(int x) {
        markerX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        int h = getHeight();
        canvas.drawRect(0, h - density, getWidth(), h, linePaint);
        canvas.drawRect(markerX, h - 3 * density, markerX + 50 * density, h, markerPaint);
    }
}

package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button followed by a right-pointing chevron.
 */
public class ArrowButton extends TextView {

    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int arrowLength;

    public ArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    /** Colour of the chevron, its gap from the text and the length of its strokes, in px. */
    public void setArrowStyle(int color, int space, int length) {
        arrowPaint.setColor(color);
        arrowLength = length;
        setPadding(getPaddingLeft(), getPaddingTop(), space + length, getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrowLength <= 0) {
            return;
        }
        float half = arrowLength * 0.7f;
        float tipX = getWidth() - arrowLength * 0.3f;
        float midY = getHeight() / 2f;
        canvas.drawLine(tipX - half, midY - half, tipX, midY, arrowPaint);
        canvas.drawLine(tipX - half, midY + half, tipX, midY, arrowPaint);
    }
}

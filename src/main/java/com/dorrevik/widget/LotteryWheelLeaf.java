package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner prize wheel: one equal sector per product, clockwise from the pointer at the top.
 * rotateTo spins it several turns and slows down until the given sector is under the pointer.
 */
public class LotteryWheelLeaf extends View {

    /** Called when a spin has ended. */
    public interface OnSpinFinishedListener {
        void onSpinFinished();
    }

    private static final int TURNS = 5;
    private static final int DURATION = 4000;
    private static final int FRAME = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> images = new ArrayList<Bitmap>();
    private OnSpinFinishedListener listener;
    private int productCount;
    /** Products with an image of their own; the others show the placeholder. */
    private int prizeCount;
    private boolean spinning;
    /** Clockwise rotation of the wheel in degrees. */
    private float angle;
    private float startAngle;
    private float endAngle;
    private int elapsed;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            elapsed = Math.min(elapsed + FRAME, DURATION);
            float t = 1f - (float) elapsed / DURATION;
            angle = endAngle - (endAngle - startAngle) * t * t * t;
            invalidate();
            if (elapsed < DURATION) {
                postDelayed(this, FRAME);
            } else if (listener != null) {
                listener.onSpinFinished();
            }
        }
    };

    public LotteryWheelLeaf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSpinFinishedListener(OnSpinFinishedListener listener) {
        this.listener = listener;
    }

    public void setProductCount(int count) {
        productCount = count;
        invalidate();
    }

    public void setPrizeCount(int count) {
        prizeCount = count;
    }

    /** The product images in sector order; a null entry leaves its sector empty. */
    public void setImages(List<Bitmap> bitmaps) {
        images.clear();
        images.addAll(bitmaps);
        invalidate();
    }

    /**
     * Spins until sector {@code index} is under the pointer, then calls the listener. An index
     * outside the wheel spins the turns only.
     */
    public void rotateTo(int index) {
        removeCallbacks(frame);
        spinning = true;
        startAngle = angle % 360;
        float target = startAngle;
        if (productCount > 0 && index >= 0 && index < productCount) {
            float sweep = 360f / productCount;
            target = 360f - (index + 0.5f) * sweep;
        }
        endAngle = startAngle + TURNS * 360f + ((target - startAngle) % 360f + 360f) % 360f;
        angle = startAngle;
        elapsed = 0;
        postDelayed(frame, FRAME);
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void stopSpinning() {
        removeCallbacks(frame);
        spinning = false;
    }

    public void resetPosition() {
        angle = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (productCount <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float sweep = 360f / productCount;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < productCount; i++) {
            paint.setColor(i % 2 == 0 ? Color.rgb(255, 243, 214) : Color.rgb(255, 204, 128));
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
            Bitmap bitmap = i < images.size() ? images.get(i) : null;
            if (bitmap != null) {
                canvas.save();
                canvas.rotate((i + 0.5f) * sweep, cx, cy);
                int half = (int) (radius * Math.min(0.22f, Math.sin(Math.PI / productCount) * 0.5f));
                int top = (int) (cy - radius * 0.62f);
                canvas.drawBitmap(bitmap, null,
                        new Rect((int) cx - half, top - half, (int) cx + half, top + half), paint);
                canvas.restore();
            }
        }
        canvas.restore();
    }
}

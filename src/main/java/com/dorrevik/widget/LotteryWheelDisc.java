/*
 * Draws a red disc ringed by 16 lights and alternates which half of the lights is lit.
 * startRotation posts a self-reposting step that flips phase between 0 and 1 and redraws. A
 * pending step is dropped when the view leaves its window, and the rotating flag brings it back
 * when the view is attached again.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The outer ring of the prize wheel: a ring of lights that chase round without end. The delay
 * between two steps sets the speed.
 */
public class LotteryWheelDisc extends View {

    private static final int LIGHTS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rotationDelay = 500;
    private boolean rotating;
    private int phase;

    /**
     * Each run flips phase, redraws and posts itself again, so one chain runs until its callbacks
     * are removed.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            phase = (phase + 1) % 2;
            invalidate();
            postDelayed(this, rotationDelay);
        }
    };

    public LotteryWheelDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotation() {
        rotating = true;
        // Dropping a pending step first keeps a second call from starting a second chain, which
        // would make the lights step twice as often.
        removeCallbacks(step);
        postDelayed(step, rotationDelay);
    }

    /** Milliseconds between two steps of the lights; smaller is faster. */
    public void setRotationDelay(int ms) {
        // The new delay applies from the next time step is posted, not to the one already waiting.
        rotationDelay = ms;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotating) {
            startRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // For a 140 px radius, each light has a 10 px radius and its centre sits 120 px from the
        // middle.
        float light = radius / 14f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(214, 48, 49));
        canvas.drawCircle(cx, cy, radius, paint);
        for (int i = 0; i < LIGHTS; i++) {
            double a = 2 * Math.PI * i / LIGHTS;
            // With phase 0 the even lights are yellow and the odd ones white; phase 1 swaps them.
            paint.setColor(i % 2 == phase ? Color.rgb(255, 234, 0) : Color.WHITE);
            canvas.drawCircle(cx + (float) Math.sin(a) * (radius - light * 2),
                    cy - (float) Math.cos(a) * (radius - light * 2), light, paint);
        }
    }
}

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
 * The 3 x 3 board of the grid lottery. The eight outer cells hold the product images, the centre
 * is left free for the draw button. A highlight runs clockwise round the ring while rolling and
 * slows down onto the cell given to stopAt.
 */
public class LotteryNineSquared extends View {

    /** Called when the highlight has stopped. */
    public interface OnLotteryListener {
        void onLotteryStopped();
    }

    /** Column and row of each ring cell, clockwise from the top left. */
    private static final int[][] RING = { {0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1} };
    /** Ring cell of each image, the images being in row order without the centre. */
    private static final int[] IMAGE_CELL = { 0, 1, 2, 7, 3, 6, 5, 4 };
    private static final int FAST_DELAY = 60;
    private static final int SLOW_STEP = 30;

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Bitmap> images = new ArrayList<Bitmap>();
    private OnLotteryListener listener;
    private boolean running;
    /** Whether the current cell is drawn lit. */
    private boolean lit;
    private int current;
    /** Steps left before stopping, or -1 while rolling freely. */
    private int stepsLeft = -1;
    private int delay = FAST_DELAY;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (stepsLeft == 0) {
                running = false;
                invalidate();
                if (listener != null) {
                    listener.onLotteryStopped();
                }
                return;
            }
            current = (current + 1) % RING.length;
            if (stepsLeft > 0) {
                stepsLeft--;
                delay += SLOW_STEP;
            }
            invalidate();
            postDelayed(this, delay);
        }
    };

    public LotteryNineSquared(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnLotteryListener listener) {
        this.listener = listener;
    }

    /**
     * The images in row order without the centre: top left, top, top right, left, right, bottom
     * left, bottom, bottom right. A null entry leaves its cell empty; entries past eight are not
     * shown.
     */
    public void setImages(List<Bitmap> bitmaps) {
        images.clear();
        images.addAll(bitmaps);
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void startRolling() {
        removeCallbacks(step);
        running = true;
        lit = true;
        stepsLeft = -1;
        delay = FAST_DELAY;
        postDelayed(step, delay);
    }

    /**
     * Slows down for one more round and stops on ring cell {@code cell} (clockwise from the top
     * left), then calls the listener. A cell outside the ring stops where the highlight is, unlit.
     */
    public void stopAt(int cell) {
        if (cell >= 0 && cell < RING.length) {
            stepsLeft = RING.length + (cell - current + RING.length) % RING.length;
        } else {
            stepsLeft = 0;
            lit = false;
        }
        if (!running) {
            running = true;
            postDelayed(step, delay);
        }
    }

    /** Ends the rolling and turns the light off; the stopped cell is kept. */
    public void reset() {
        removeCallbacks(step);
        running = false;
        stepsLeft = -1;
        lit = false;
        invalidate();
    }

    /** Lights the stopped cell. */
    public void highlight() {
        lit = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = Math.min(getWidth(), getHeight()) / 3f;
        float gap = cellSize / 20f;
        for (int i = 0; i < RING.length; i++) {
            RectF cell = new RectF(RING[i][0] * cellSize + gap, RING[i][1] * cellSize + gap,
                    (RING[i][0] + 1) * cellSize - gap, (RING[i][1] + 1) * cellSize - gap);
            cellPaint.setColor(lit && i == current ? Color.rgb(255, 179, 0) : Color.rgb(255, 243, 214));
            canvas.drawRoundRect(cell, gap * 2, gap * 2, cellPaint);
        }
        for (int i = 0; i < images.size() && i < IMAGE_CELL.length; i++) {
            Bitmap bitmap = images.get(i);
            if (bitmap == null) {
                continue;
            }
            int[] pos = RING[IMAGE_CELL[i]];
            int inset = (int) (gap * 4);
            Rect dst = new Rect((int) (pos[0] * cellSize) + inset, (int) (pos[1] * cellSize) + inset,
                    (int) ((pos[0] + 1) * cellSize) - inset, (int) ((pos[1] + 1) * cellSize) - inset);
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
        }
    }
}

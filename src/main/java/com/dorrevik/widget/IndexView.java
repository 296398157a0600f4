package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: a row of dots, the one of the current page drawn with the selected drawable.
 */
public class IndexView extends View {

    /** Gap between two dots in px; read when measuring and drawing. */
    public int dotPadding;

    private int pageCount;
    private int currentPage;
    private Drawable normalDot;
    private Drawable selectedDot;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the number of dots and starts again at page 0. */
    public void setPageCount(int count) {
        pageCount = count;
        currentPage = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    public void setNormalDotResource(int resId) {
        normalDot = getResources().getDrawable(resId);
        requestLayout();
        invalidate();
    }

    public void setSelectedDotResource(int resId) {
        selectedDot = getResources().getDrawable(resId);
        requestLayout();
        invalidate();
    }

    private int dotWidth() {
        return normalDot == null ? 0 : Math.max(normalDot.getIntrinsicWidth(), 0);
    }

    private int dotHeight() {
        return normalDot == null ? 0 : Math.max(normalDot.getIntrinsicHeight(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = pageCount * dotWidth() + Math.max(pageCount - 1, 0) * dotPadding
                + getPaddingLeft() + getPaddingRight();
        int h = dotHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = dotWidth();
        int h = dotHeight();
        int total = pageCount * w + Math.max(pageCount - 1, 0) * dotPadding;
        int left = (getWidth() - total) / 2;
        int top = (getHeight() - h) / 2;
        for (int i = 0; i < pageCount; i++) {
            Drawable d = i == currentPage && selectedDot != null ? selectedDot : normalDot;
            if (d != null) {
                d.setBounds(left, top, left + w, top + h);
                d.draw(canvas);
            }
            left += w + dotPadding;
        }
    }
}

/*
 * Horizontal title bar built in code, with a back button that is hidden until showBackButton and a
 * single-line white title that fills the rest of the row.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;

/**
 * 标题栏：左边是返回按钮（默认隐藏），其右是标题。
 */
public class TitleLayer extends LinearLayout {

    private final Button backButton;
    private final TextView titleView;

    public TitleLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setText(ResourceIds.MessageRes.title_back);
        // GONE, not INVISIBLE, so the hidden button takes no room and the title spans the whole
        // bar.
        backButton.setVisibility(GONE);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all space left after the button, and its centred
        // text moves when the button appears.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitleBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitle(int stringRes) {
        titleView.setText(stringRes);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * No method hides the button again once it is shown.
     */
    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }
}

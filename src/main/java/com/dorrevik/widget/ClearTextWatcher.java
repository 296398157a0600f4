package com.dorrevik.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框有内容时显示清除按钮；点清除按钮清空输入框，再调用 onClear（可为 null）。
 */
public final class ClearTextWatcher implements TextWatcher {

    private final View clearButton;

    public ClearTextWatcher(final EditText input, View clearButton, final View.OnClickListener onClear) {
        this.clearButton = clearButton;
        clearButton.setVisibility(TextUtils.isEmpty(input.getText()) ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
                if (onClear != null) {
                    onClear.onClick(v);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}

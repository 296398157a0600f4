package com.dorrevik.util;

import android.app.Activity;
import android.widget.TextView;

/**
 * 倒计时：发送验证码后，目标文字在60秒内不可点，显示剩余秒数，结束后恢复原文字。
 */
public final class CountdownTextView implements Runnable {

    private static final int SECONDS = 60;

    private final Activity activity;
    private final TextView target;
    private final String prefix;
    private final CharSequence originalText;
    private int remaining;

    /** text 显示在秒数之前 */
    public CountdownTextView(Activity activity, TextView target, String text) {
        this.activity = activity;
        this.target = target;
        this.prefix = text;
        this.originalText = target.getText();
    }

    public void start() {
        remaining = SECONDS;
        target.setEnabled(false);
        run();
    }

    @Override
    public void run() {
        if (remaining <= 0 || activity == null || activity.isFinishing()) {
            target.setText(originalText);
            target.setEnabled(true);
            return;
        }
        target.setText(prefix + remaining + "s");
        remaining--;
        target.postDelayed(this, 1000);
    }
}

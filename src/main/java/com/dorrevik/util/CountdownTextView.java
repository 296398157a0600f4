/*
 * Disables a TextView and shows the prefix followed by the remaining seconds, counting down from
 * 60 once a second through postDelayed on the view itself. At the end, or when the activity is
 * finishing, it restores the view's text and enables it again. The view's tag points to its
 * current countdown, so a new countdown on the same view cancels the earlier one.
 */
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
        // 同一视图上还在走的倒计时先停下，结束时恢复的仍是它最初的文字
        Object earlier = target.getTag();
        if (earlier instanceof CountdownTextView) {
            target.removeCallbacks((CountdownTextView) earlier);
            // The earlier countdown's original text is used rather than the current text, so a
            // mid-count label like "prefix42s" never becomes the text that gets restored.
            this.originalText = ((CountdownTextView) earlier).originalText;
        } else {
            this.originalText = target.getText();
        }
        target.setTag(this);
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
        // The view shows 60 first and 1 last. After 1 is shown, remaining is 0, so the next run
        // restores the text and enables the view.
        remaining--;
        target.postDelayed(this, 1000);
    }
}

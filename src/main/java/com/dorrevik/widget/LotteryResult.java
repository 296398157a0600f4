package com.dorrevik.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.ImageUtil;
import com.dorrevik.util.ResourceIds.DrawableIds;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.MessageRes;

/**
 * The panel that shows the outcome of a draw. Its children come from the screen's layout: the
 * text {@code lottery_result_text}, the prize image {@code lottery_result_prize} and the buttons
 * of the grid (camelCase ids) or of the wheel (lottery_result_* ids). Result codes: 10001 prize
 * claimed, 10002 no prize, 10003 prize won (see showPrize), 10004 failure, 10005 phone binding
 * required.
 */
public class LotteryResult extends FrameLayout {

    public LotteryResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAgainListener(View.OnClickListener l) {
        listen(IdRes.lotteryResultAgain, l);
    }

    public void setOkListener(View.OnClickListener l) {
        listen(IdRes.lotteryResultOk, l);
    }

    public void setContinueListener(View.OnClickListener l) {
        listen(IdRes.lotteryResultContinue, l);
    }

    public void setMoreListener(View.OnClickListener l) {
        listen(IdRes.lotteryGetMore, l);
    }

    public void setBindPhoneListener(View.OnClickListener l) {
        listen(IdRes.bindPhone, l);
    }

    public void setOnBackClickListener(View.OnClickListener l) {
        listen(IdRes.lottery_result_back, l);
    }

    public void setOnAgainClickListener(View.OnClickListener l) {
        listen(IdRes.lottery_result_again, l);
    }

    public void setOnCloseClickListener(View.OnClickListener l) {
        listen(IdRes.lottery_result_close, l);
    }

    public void setOnServiceClickListener(View.OnClickListener l) {
        listen(IdRes.lottery_result_service, l);
    }

    public void setOnPrizeClickListener(View.OnClickListener l) {
        listen(IdRes.lottery_result_prize, l);
    }

    /** Shows the text for the code (its default when text is empty) and the code's buttons. */
    public void showResult(int code, String text) {
        int defaultText = 0;
        if (code == 10001) {
            defaultText = MessageRes.lottery_result_claimed;
        } else if (code == 10002) {
            defaultText = MessageRes.lottery_result_none;
        } else if (code == 10004) {
            defaultText = MessageRes.lottery_result_failed;
        }
        TextView textView = (TextView) findViewById(IdRes.lottery_result_text);
        if (!TextUtils.isEmpty(text) || defaultText == 0) {
            textView.setText(text);
        } else {
            textView.setText(defaultText);
        }
        boolean again = code == 10001 || code == 10002;
        show(IdRes.lotteryResultAgain, again);
        show(IdRes.lottery_result_again, again);
        show(IdRes.lotteryGetMore, code == 10003);
        show(IdRes.lottery_result_prize, code == 10003);
        show(IdRes.bindPhone, code == 10005);
    }

    /** Loads the prize image by URL and shows the text under it. */
    public void showPrize(String imageUrl, String text) {
        NetworkImageView image = (NetworkImageView) findViewById(IdRes.lottery_result_prize);
        image.setDefaultImageResId(DrawableIds.lottery_placeholder);
        image.setErrorImageResId(DrawableIds.lottery_placeholder);
        image.setImageUrl(imageUrl, ImageUtil.getImageLoader(getContext()));
        ((TextView) findViewById(IdRes.lottery_result_text)).setText(text);
    }

    private void listen(int id, View.OnClickListener l) {
        View child = findViewById(id);
        if (child != null) {
            child.setOnClickListener(l);
        }
    }

    private void show(int id, boolean visible) {
        View child = findViewById(id);
        if (child != null) {
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Fills the platform operation panel from a WelFareTO. Count and reward amounts are shortened by
 * formatCount. A positive value is shown in red with a value label. Otherwise a cost string is
 * shown whose last four characters are smaller and grey, with a cost label. A rate of exactly 1.0
 * hides the progress text; other rates are shown as a percent, with multiples of ten divided by
 * ten. The three buttons share one click listener.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.data.to.WelFareTO;
import com.dorrevik.util.ResourceIds;

/**
 * 平台运营module中所有view的集合
 *
 */
public class WelFareOperationView extends RelativeLayout {
    private TextView countText;
    private TextView rewardText;
    private TextView valueText;
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private TextView progressText;
    private TextView labelText;

    public WelFareOperationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WelFareOperationView(Context context) {
        this(context, null);
    }

    public WelFareOperationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(
                ResourceIds.LayoutRes.welfareOperationView, this);
        initViews();
    }

    private void initViews() {
        countText = (TextView) findViewById(ResourceIds.IdRes.operationCount);
        rewardText = (TextView) findViewById(ResourceIds.IdRes.operationReward);
        valueText = (TextView) findViewById(ResourceIds.IdRes.operationValue);
        firstButton = (TextView) findViewById(ResourceIds.IdRes.operationFirstButton);
        secondButton = (TextView) findViewById(ResourceIds.IdRes.operationSecondButton);
        thirdButton = (TextView) findViewById(ResourceIds.IdRes.operationThirdButton);
        progressText = (TextView) findViewById(ResourceIds.IdRes.operationProgress);
        labelText = (TextView) findViewById(ResourceIds.IdRes.operationLabel);
    }

    public final void bind(WelFareTO welFare) {

        // The count is turned into its decimal digits before shortening, so formatCount only looks
        // at string length and characters.
        countText.setText(formatCount(String.valueOf(welFare.getCount())));

        rewardText.setText(formatCount(String.valueOf(welFare.getRewardAmount())));
        if (welFare.getValue() > 0) {
            valueText.setText(String.valueOf(welFare.getValue()));
            valueText.setTextColor(Color.parseColor("#F3163A"));
            labelText.setText(getResources().getString(ResourceIds.MessageRes.operationValueLabel));
        } else {
            // 显示成本
            String cost = String.format(getResources().getString(ResourceIds.MessageRes.operationCostFormat),                    String.valueOf(welFare.getCost()));
            SpannableString costAndPrice = new SpannableString(cost);
            // The last four characters get a 30-pixel size and grey colour. The formatted cost
            // must be at least four characters long, or setSpan throws.
            costAndPrice.setSpan(new AbsoluteSizeSpan(30), cost.length() - 4,
                    cost.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            costAndPrice.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#7b7b7b")),
                    cost.length() - 4, cost.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            valueText.setText(costAndPrice);
            labelText.setText(getResources().getString(ResourceIds.MessageRes.operationCostLabel));
        }
        // This is exact float equality, so a rate that is only close to 1.0 still shows the
        // progress text.
        if (welFare.getRate() == 1.0f) {
            // 为1时不显示
            progressText.setVisibility(RelativeLayout.GONE);
        } else {
            progressText.setVisibility(RelativeLayout.VISIBLE);
            // The cast truncates. For example, 0.85f gives 85 and 0.8f gives 80.
            int percent = (int) (welFare.getRate() * 100);
            // A multiple of ten is divided by ten, so 80 becomes 8, while 85 stays 85.
            if (percent % 10 == 0) {
                percent = percent / 10;
            }
            progressText.setText(String.format(
                    getResources().getString(ResourceIds.MessageRes.operationProgressFormat),
                    percent));
        }
    }

    /**
     * All three buttons get the same listener, so it must tell them apart by the view it receives.
     */
    public final void setButtonsClickListener(OnClickListener l) {
        firstButton.setOnClickListener(l);
        secondButton.setOnClickListener(l);
        thirdButton.setOnClickListener(l);
    }

    /**
     * 转换金额 1234567————>123.4W，不足1w的直接显示，如8000显示为8000
     */
    private static String formatCount(String count) {
        if (count.length() > 4) {
            String prefix = count.substring(0, count.length() - 4);
            char c = count.charAt(count.length() - 4);
            if (c != '0') {
                prefix += "." + c;
            }
            count = prefix + "W";
        }
        return count;
    }
}

/*
 * Shows one mission as a list row. bind writes the title, builds a reward line of icon spans
 * followed by amounts, and switches controls on the mission type. Type 1 shows only a status icon.
 * Type 4 shows a countdown and an action button whose stroke, text and text colour are grey when
 * activity status is 1 and orange otherwise. The parent list creates rows, binds them, hides the
 * last divider, can grey a button later with showPending, and receives action-button taps through
 * setActionClickListener.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.data.to.WelFareMissionTO;
import com.dorrevik.data.to.WelFareRewardTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.widget.IconSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 每一个任务的view
 *
 */
public class WelFareMissionItem extends RelativeLayout {
    private TextView titleText;
    private TextView rewardText;
    private ImageView statusIcon;
    private TextView actionButton;
    private TextView countdownText;
    private View divider;

    public WelFareMissionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public WelFareMissionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WelFareMissionItem(Context context) {
        super(context);
        initViews();
    }

    /**
     * All three constructors call this, so every row inflates its layout into itself and resolves
     * its child views before bind can run.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutRes.welfareMissionItem, this);
        titleText = (TextView) findViewById(ResourceIds.IdRes.missionItemTitle);
        rewardText = (TextView) findViewById(ResourceIds.IdRes.missionItemReward);
        statusIcon = (ImageView) findViewById(ResourceIds.IdRes.missionItemStatusIcon);
        actionButton = (TextView) findViewById(ResourceIds.IdRes.missionItemAction);
        countdownText = (TextView) findViewById(ResourceIds.IdRes.missionItemCountdown);
        divider = findViewById(ResourceIds.IdRes.missionItemDivider);
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's space, so the last row stays the same height
     * as the others.
     */
    public final void hideDivider() {
        divider.setVisibility(RelativeLayout.INVISIBLE);
    }

    /**
     * The mission and its reward list must not be null. Types other than 1 and 4 leave the
     * controls' visibility as the layout declares it.
     */
    public final void bind(WelFareMissionTO mission) {
        titleText.setText(mission.getName());
        List<WelFareRewardTO> rewardList = mission.getRewardList();
        SpannableStringBuilder rewardBuilder = new SpannableStringBuilder();
        // Example: rewards (type 1, amount 50) then (type 3, amount 2) give icon, "+ 50  ", icon,
        // "2  ".
        for (int i = 0; i < rewardList.size(); i++) {
            rewardBuilder.append(createRewardSpan(getContext(),
                    rewardList.get(i).getType()));
            // Types 3 and 6 get no plus sign between icon and amount.
            if (rewardList.get(i).getType() != 3
                    && rewardList.get(i).getType() != 6) {
                rewardBuilder.append("+ ");
            }
            rewardBuilder.append(rewardList.get(i).getAmount()
                    + "  ");
        }
        rewardText.setText(rewardBuilder);

        if (mission.getType() == 1) {
            statusIcon.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        } else if (mission.getType() == 4) {
            statusIcon.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.VISIBLE);
            // formatTime returns null if formatting fails, and String.format then prints the word
            // null.
            countdownText.setText(String.format(
                    getResources()
                            .getString(
                                    ResourceIds.MessageRes.missionCountdownFormat),
                    formatTime(mission.getEndDate())));

            // The cast requires the layout to give the button a shape drawable. Stroke and fill
            // are then changed on this row's own copy of that drawable.
            GradientDrawable bg = (GradientDrawable) actionButton.getBackground().mutate();
            // Stroke width is 1 pixel. Grey marks activity status 1 and orange marks any other
            // status; the text colour below follows the same rule.
            bg.setStroke(
                    1,
                    Color.parseColor(mission.getActivityStatus() == 1 ? "#A7A8A9"
                            : "#F97D31"));
            bg.setColor(Color.WHITE);
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionButton.setBackgroundDrawable(bg);
            } else {
                actionButton.setBackground(bg);
            }

            actionButton.setText(getResources()
                    .getString(
                            mission.getActivityStatus() == 1 ? ResourceIds.MessageRes.missionActionInactive : ResourceIds.MessageRes.missionActionActive));
            actionButton.setTextColor(Color.parseColor(mission
                    .getActivityStatus() == 1 ? "#A7A8A9" : "#F97D31"));
        }
    }

    /**
     * Repeats the visibility and button styling from bind without touching the title or reward
     * text. This version edits the background as returned by getBackground, with no mutate call.
     */
    private void updateStatus(WelFareMissionTO mission) {
        if (mission.getType() == 1) {
            statusIcon.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        } else if (mission.getType() == 4) {
            statusIcon.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(String.format(
                    getResources()
                            .getString(
                                    ResourceIds.MessageRes.missionCountdownFormat),
                    formatTime(mission.getEndDate())));

            GradientDrawable bg = (GradientDrawable) actionButton.getBackground();
            bg.setStroke(
                    1,
                    Color.parseColor(mission.getActivityStatus() == 1 ? "#A7A8A9"
                            : "#F97D31"));
            bg.setColor(Color.WHITE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionButton.setBackgroundDrawable(bg);
            } else {
                actionButton.setBackground(bg);
            }

            actionButton.setText(getResources()
                    .getString(
                            mission.getActivityStatus() == 1 ? ResourceIds.MessageRes.missionActionInactive : ResourceIds.MessageRes.missionActionActive));
            actionButton.setTextColor(Color.parseColor(mission
                    .getActivityStatus() == 1 ? "#A7A8A9" : "#F97D31"));
        }
    }

    /**
     * 将操作按钮显示为灰色状态
     */
    public final void showPending() {
        // The background must be a GradientDrawable. Only its stroke changes here; the fill set by
        // bind stays.
        GradientDrawable bg = (GradientDrawable) actionButton.getBackground();
        bg.setStroke(1, Color.parseColor("#A7A8A9"));
        // Unlike bind, this calls setBackgroundDrawable on every API level.
        actionButton.setBackgroundDrawable(bg);
        actionButton.setText(getResources().getString(ResourceIds.MessageRes.missionActionInactive));
        actionButton.setTextColor(Color.parseColor("#A7A8A9"));
    }

    /**
     * Places an icon in front of each reward amount. The IconSpan is initialised before it is
     * attached, and it covers the whole placeholder so the icon is drawn instead of the text.
     */
    private static SpannableString createRewardSpan(Context context, int type) {
        IconSpan iconSpan = new IconSpan(context,
                rewardIconRes(type));
        iconSpan.init();
        // The placeholder is four characters long, which matches the span end of 4 below.
        SpannableString spanString = new SpannableString("type");
        spanString.setSpan(iconSpan, 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Any unknown type, such as 0 or 7, falls back to the same icon as type 6.
     */
    private static int rewardIconRes(int rewardType) {
        switch (rewardType) {
            case 1:
                return ResourceIds.DrawableIds.rewardIconType1;
            case 2:
                return ResourceIds.DrawableIds.rewardIconType2;
            case 3:
                return ResourceIds.DrawableIds.rewardIconType3;
            case 4:
                return ResourceIds.DrawableIds.rewardIconType4;
            case 5:
                return ResourceIds.DrawableIds.rewardIconType5;
            case 6:
                return ResourceIds.DrawableIds.rewardIconType6;
            default:
                return ResourceIds.DrawableIds.rewardIconType6;
        }
    }

    /**
     * The timestamp is in epoch milliseconds. It is formatted as month, day, hour and minute in
     * the device's default time zone. Any exception is printed and null is returned.
     */
    private static String formatTime(long timeStamp) {

        try {

            Date date = new Date(timeStamp);
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MM月dd日 HH:mm");

            return formatter.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * This covers only the action button. A click listener set on the row itself is separate and
     * fires for taps elsewhere in the row.
     */
    public final void setActionClickListener(View.OnClickListener l) {
        actionButton.setOnClickListener(l);
    }
}

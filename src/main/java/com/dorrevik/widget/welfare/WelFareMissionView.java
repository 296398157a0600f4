/*
 * Builds the mission section. bind hides the whole view when the mission count is zero. Otherwise
 * it sets the title and an HTML description holding the count, and adds one WelFareMissionItem per
 * mission to both the container and items. For type 1, a row tap shows a dialog, posts a request
 * and, on status 200, reports onMissionClick. Rows of other types report onMissionClick directly,
 * except type 4 rows. The action button always reports onMissionReceive.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareMissionModelTO;
import com.dorrevik.data.to.WelFareMissionStatusTO;
import com.dorrevik.data.to.WelFareMissionTO;
import com.dorrevik.fragment.DialogHostFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务module所有的view的集合
 *
 */
public class WelFareMissionView extends LinearLayout {
    private TextView titleView;
    private TextView descView;
    private LinearLayout missionContainer;

    /**
     * Kept in the same order as the container's children and the module's missions, so callback
     * indexes and showPendingItem refer to the same row.
     */
    private List<WelFareMissionItem> items = new ArrayList<WelFareMissionItem>();
    /**
     * The listener may be null and is checked before each use. dialogHost is set only by the
     * two-argument constructor, yet a type 1 row tap uses it without a check.
     */
    MissionListener listener;
    DialogHostFragment dialogHost;

    public WelFareMissionView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The delegated constructor has already inflated the layout, so dialogHost is assigned after
     * the views exist.
     */
    public WelFareMissionView(DialogHostFragment dialogHost, Context context) {
        this(context, null);
        this.dialogHost = dialogHost;
    }

    public WelFareMissionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(
                ResourceIds.LayoutRes.welfareMissionView, this);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(ResourceIds.IdRes.missionTitle);
        descView = (TextView) findViewById(ResourceIds.IdRes.missionDesc);
        missionContainer = (LinearLayout) findViewById(ResourceIds.IdRes.missionContainer);
    }

    /**
     * Rows are appended; neither missionContainer nor items is cleared first, so each call adds to
     * what is already there.
     */
    public final void bind(WelFareMissionModelTO module) {
        // Visibility depends on getMissionCount, not on the size of the missions list.
        if (module.getMissionCount() == 0) {
            // 没有任务就不显示
            this.setVisibility(View.GONE);
            return;
        }
        titleView.setText(module.getTitle());

        // Html.fromHtml lets the format resource carry markup around the count.
        descView.setText(Html.fromHtml(String.format(
                getResources().getString(ResourceIds.MessageRes.missionCountFormat),
                module.getMissionCount())));

        for (int i = 0; i < module.getMissions().size(); i++) {
            // Copied into finals so the anonymous listeners below capture this row's position and
            // mission.
            final int index = i;
            final WelFareMissionTO mission = module.getMissions().get(i);
            WelFareMissionItem item = new WelFareMissionItem(getContext());
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The user is read at tap time, and the type 1 branch uses its id and token
                    // without a null check.
                    UserTO user = Util.getUserTO(getContext());
                    if (mission.getType() == 1) {
                        // The dialog is shown before the request is queued, and each of the two
                        // callbacks dismisses it.
                        dialogHost.showSizedDialog();
                        Uri uri = UrlBuilder.buildDelSessionUrl(getContext(),
                                user.getUserId(), user.getToken(),
                                mission.getMissionId());
                        ApiRequest<WelFareMissionStatusTO> request = new ApiRequest<WelFareMissionStatusTO>(
                                Request.Method.POST,
                                uri.toString(),
                                new Response.Listener<WelFareMissionStatusTO>() {
                                    @Override
                                    public void onResponse(
                                            WelFareMissionStatusTO response) {
                                        dialogHost.dismissDialog();
                                        // Only status 200 reports the click. Any other status only
                                        // shows a toast.
                                        if (response.getStatusCode() == 200L) {
                                            if (listener != null&& mission.getType() != 4) {
                                                listener.onMissionClick(index);
                                            }
                                        } else {
                                            Toast.makeText(
                                                            getContext(),
                                                            "您已完成任务，奖励将在五分钟内完成发放！",
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                dialogHost.dismissDialog();
                                // A network failure prints the error, closes the dialog and shows
                                // a toast; the listener is not told.
                                Toast.makeText(getContext(), "查看任务信息失败，请检查网络！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }, null, WelFareMissionStatusTO.class);

                        RequestQueueHelper.add(
                                getContext(), request);
                    } else {
                        // Type 4 rows report nothing on a row tap; their interaction goes through
                        // the action button.
                        if (listener != null&& mission.getType() != 4) {
                            listener.onMissionClick(index);
                        }
                    }
                }
            });
            item.setActionClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The action button reports onMissionReceive whatever the mission type.
                    if (listener != null) {
                        listener.onMissionReceive(index);
                    }
                }
            });
            item.bind(mission);
            // Only the final row hides its divider.
            if (i == module.getMissions().size() - 1) {
                item.hideDivider();
            }
            items.add(item);
            missionContainer.addView(item);
        }
    }

    /**
     * 将指定条目的操作按钮显示为灰色状态
     */
    public final void showPendingItem(int index) {
        // The index must lie within items, or List.get throws IndexOutOfBoundsException.
        items.get(index).showPending();
    }

    public final void setDescClickListener(OnClickListener l) {
        descView.setOnClickListener(l);
    }

    public final void setMissionListener(MissionListener listener) {
        this.listener = listener;
    }

    /**
     * Each idx is the row's position in the bound module's missions list.
     */
    public interface MissionListener {
        void onMissionClick(int idx);

        void onMissionReceive(int idx);
    }
}

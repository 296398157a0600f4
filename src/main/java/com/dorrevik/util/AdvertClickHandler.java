package com.dorrevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.LotteryInfoTO;
import com.dorrevik.data.to.LotteryTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.util.ResourceIds.MessageRes;

/**
 * Opens what an advert or a page points to: a game's zone page, or a lottery screen, and shares
 * the welfare page.
 */
public final class AdvertClickHandler {

    /** SdkActivity position of the lottery screens. */
    public static final int POSITION_LOTTERY = 23;

    private AdvertClickHandler() {
    }

    /**
     * An advert's target: opens the zone page of game {@code target}.
     */
    public static void handleClick(Context context, ServiceMenuFragment host, long target,
            long advertId) {
        Util.openWebView(context, UrlBuilder.buildLink("/gameZone?gameId=" + target
                + "&advertId=" + advertId), null);
    }

    /**
     * A page's lottery: loads lottery {@code id} for its style, rule and draw, then opens its
     * screen in SdkActivity, the wheel for styles 1 to 3 and the grid for 4 to 6.
     * {@code displayPos} is where it was shown, passed on as KEY_LOTTERY_FROM.
     */
    public static void handleClick(final Context context, ServiceMenuFragment host, final long id,
            int type, String title, String extra, final int displayPos, long appId) {
        UserTO user = Util.getUserTO(context);
        String url = UrlBuilder.buildLotteryInfoUrl(context, user.getToken(), id).toString();
        ApiRequest<LotteryTO> request = new ApiRequest<LotteryTO>(Request.Method.POST, url,
                new Response.Listener<LotteryTO>() {
                    @Override
                    public void onResponse(LotteryTO response) {
                        if (response.getResultCode() != 1 || response.getLotteryInfo() == null
                                || response.getLotteryInfo().getInfo() == null) {
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        openLottery(context, id, response.getLotteryInfo().getInfo(), displayPos);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, context.getString(MessageRes.lottery_load_failed),
                                Toast.LENGTH_LONG).show();
                    }
                }, null, LotteryTO.class);
        RequestQueueHelper.add(context, request);
    }

    private static void openLottery(Context context, long id, LotteryInfoTO info, int from) {
        Intent intent = new Intent(context, SdkActivity.class);
        intent.putExtra("KEY_POSITION", POSITION_LOTTERY);
        intent.putExtra("KEY_LOTTERY_ID", id);
        intent.putExtra("KEY_LOTTERY_STYLE", info.getStyle());
        intent.putExtra("KEY_LOTTERY_RULE", info.getRule());
        intent.putExtra("KEY_LOTTERY_FROM", from);
        intent.putExtra("KEY_LOTTERY_DRAW_ID", info.getDrawId());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shares a page through the system's share sheet: the title as subject, the content and the
     * page's address as text.
     */
    public static void share(Context context, ServiceMenuFragment host, String title,
            String content, String url, String shareId, int source, String imageUrl) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? content : content + " " + url);
        Intent chooser = Intent.createChooser(send, title);
        Activity activity = host != null ? host.getActivity() : null;
        if (activity != null) {
            activity.startActivity(chooser);
        } else {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }
}

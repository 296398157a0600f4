/*
 * Runs a lottery screen and leaves drawing, layout details and result display to subclasses.
 * onCreateView reads the arguments, inflates the layout once and calls loadLotteryInfo.
 * LotteryInfoCallback then fills productInfo and the counters, marks products without images,
 * starts loadProductImages and shows the scrolling win records. requestReward posts a draw; its
 * RewardCallback stores rewardInfo and calls onRewardReady, after which collectPrize either opens
 * a web page or posts an accept request handled by LotteryGetCallback. Outcomes reach subclasses
 * through onLotteryResult, and updateLayout re-applies the orientation-dependent layout and
 * background.
 */
package com.dorrevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.activity.SdkActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.LotteryGetTO;
import com.dorrevik.data.to.LotteryHistoryTO;
import com.dorrevik.data.to.LotteryInfoTO;
import com.dorrevik.data.to.LotteryProductInfo;
import com.dorrevik.data.to.LotteryRecordTO;
import com.dorrevik.data.to.LotteryRewardInfoTO;
import com.dorrevik.data.to.LotteryRewardTO;
import com.dorrevik.data.to.LotteryTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.ui.DialogHelper;
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ImageUtil;
import com.dorrevik.util.ResourceIds.DrawableIds;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;
import com.dorrevik.util.ResourceIds.MessageRes;
import com.dorrevik.util.ResourceIds.StyleIds;
import com.dorrevik.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 抽奖界面基类
 * 
 */
public abstract class BaseLotteryFragment extends DialogHostFragment {
    /**
     * 美洽的链接
     */
    protected final String serviceUrl = "https://static.meiqia.com/dist/standalone.html?eid=YOUR_EID&groupid=YOUR_GROUP_ID";
    /**
     * Read from the arguments in onCreateView and sent with each lottery request built here.
     */
    protected long lotteryId;
    /**
     * Only passed on, unchanged, into the prize page URLs built in collectPrize.
     */
    protected long drawId;
    /**
     * Set by LotteryInfoCallback. markPlaceholderImages, collectProductBitmaps and
     * loadProductImages all read its product list, so none of them may run before it is set.
     */
    protected LotteryInfoTO productInfo;
    /**
     * Keyed by image URL, or by TEMP_PIC_KEY for products that had no URL, so
     * collectProductBitmaps can find each product's bitmap through getImageUrl.
     */
    protected Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Inflated once and kept across view recreation; onCreateView detaches it from any earlier
     * parent before returning it.
     */
    protected View rootView;
    /**
     * Values 1 to 3 are the wheel styles and 4 to 6 the grid styles. The product-count check and
     * the background choice both depend on it; for example styles 2 and 5 share the second
     * background set.
     */
    protected int style;
    /**
     * Copied from the lottery info reply by LotteryInfoCallback, as is remainingCount below.
     */
    protected int participantCount = 0;
    protected int remainingCount = 0;
    /**
     * Size of the whole product list, placeholders included.
     */
    protected int productCount;
    /**
     * Raised by markPlaceholderImages once for each product without an image URL.
     */
    protected int placeholderCount = 0;
    /**
     * Products with an image of their own, productCount minus placeholderCount. Set by
     * LotteryInfoCallback after the placeholders are marked.
     */
    protected int prizeCount;
    // 领奖
    public static final int REQUEST_CODE_LOTTERY = 2000;
    /**
     * HTML text shown by showRules; a null or empty rule gives a toast instead.
     */
    private String rule;
    /**
     * Passed through unchanged into the prize page URLs built in collectPrize.
     */
    private int from;
    /**
     * One entry per product in product order, rebuilt by collectProductBitmaps; an entry is null
     * when no bitmap was cached for that URL.
     */
    protected List<Bitmap> productBitmaps = new ArrayList<Bitmap>();
    /**
     * Its token and user id go into each request URL, and the request methods read them without a
     * null check.
     */
    protected UserTO user;
    /**
     * Set by RewardCallback on a successful draw. collectPrize and claimPrize need it and its reward
     * to be non-null.
     */
    protected LotteryRewardInfoTO rewardInfo;
    /**
     * Extra key for a boolean in the intent handed back to onActivityResult.
     */
    public static final String GET_REWARD_KEY = "GET_REWARD_KEY";
    /**
     * Network loads are added (a failed one as the placeholder), placeholder products are not.
     * That is why loadProductImages waits for productCount minus placeholderCount entries.
     */
    protected List<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();
    /**
     * True from requestReward until its success or error callback runs.
     */
    protected boolean rewarding = false;

    /**
     * Receives the style and orientation background in updateBackground.
     */
    protected ViewGroup backgroundView;
    /**
     * 中奖纪录外层容器
     */
    protected RelativeLayout recordContainer;
    /**
     * 礼品外层容器layout
     */
    protected RelativeLayout bottomLayout;
    /**
     * 标题imageview
     */
    protected ImageView prizeImage;
    /**
     * “正在开奖”textview
     */
    protected TextView titleText;

    /**
     * 中奖纪录listview
     */
    protected ListView recordList;
    /**
     * 加载中奖纪录后如果没有中奖纪录显示的view
     */
    protected TextView emptyView;
    /**
     * Created in showRecords only when there are at least two records, and cancelled in onDestroy
     * so the task stops posting scrolls to the list.
     */
    Timer scrollTimer;
    /**
     * Hidden while lottery info loads and shown by LotteryInfoCallback on success. loadLotteryInfo
     * uses it at once, so initViews must have set it.
     */
    protected ViewGroup contentView;

    /**
     * Written into products that have no image URL and used as the bitmapCache key of
     * placeholderBitmap.
     */
    protected static final String TEMP_PIC_KEY = "TEMP_PIC";

    /**
     * 占位图
     */
    protected Bitmap placeholderBitmap;

    /**
     * 中奖纪录
     * 
     */
    private static final class LotteryRecordAdapter extends BaseAdapter {
        /**
         * 重复数量
         */
        private static final int REPEAT_COUNT = 3;
        /**
         * Shown three times in a row so the auto-scroll in ScrollRunnable can jump back to the top
         * without a visible change.
         */
        private List<LotteryRecordTO> records;
        private Context context;

        public LotteryRecordAdapter(Context ctx, List<LotteryRecordTO> records) {
            super();
            this.context = ctx;
            this.records = records;
        }

        /**
         * Three rows per record, so 4 records give 12 rows. Null or empty gives 0, which lets the
         * list's empty view appear.
         */
        @Override
        public final int getCount() {
            if (records == null || records.isEmpty()) {
                return 0;
            }
            return records.size() * REPEAT_COUNT;
        }

        /**
         * Maps a row back to its record by the row modulo the record count; with 4 records, row 9
         * shows record 1. It is only called for rows below getCount, so the divisor is not zero.
         */
        private LotteryRecordTO getRecordAt(int position) {
            return records.get(position % (getCount() / REPEAT_COUNT));
        }

        @Override
        public final Object getItem(int position) {
            return getRecordAt(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Both text views are looked up on every call, whether the row is new or recycled.
         */
        @Override
        public final View getView(int position, View convertView,
                ViewGroup parent) {
            TextView nickTextView = null;
            TextView timeTextView = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        LayoutRes.item_lottery_record, null, false);
                nickTextView = (TextView) convertView
                        .findViewById(IdRes.lottery_record_nick);
                timeTextView = (TextView) convertView
                        .findViewById(IdRes.lottery_record_time);
            } else {
                nickTextView = (TextView) convertView.findViewById(IdRes.lottery_record_nick);
                timeTextView = (TextView) convertView.findViewById(IdRes.lottery_record_time);
            }
            LotteryRecordTO record = getRecordAt(position);
            String nick = record.getNickName();
            // A missing nickname falls back to a fixed default name, so the next step always has
            // text.
            if (TextUtils.isEmpty(nick)) {
                nick = "星河用户";
            }
            if (!TextUtils.isEmpty(nick)) {
                // Cuts the nickname to 100 dp of the nick view's text width, ending in an
                // ellipsis.
                nick = (String) TextUtils.ellipsize(nick,
                        nickTextView.getPaint(), Util.dip2px(context, 100f),
                        TextUtils.TruncateAt.END);
            }
            String time = record.getTime();
            nickTextView.setText(nick);
            timeTextView.setText(time);
            return convertView;
        }

        private static String formatRecordDate(long msTimestamp) {
            try {
                Date date = new Date(msTimestamp);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                return sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the arguments, user and placeholder bitmap on every call, but inflates the layout and
     * runs initViews only the first time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        lotteryId = arguments.getLong("KEY_LOTTERY_ID");
        style = arguments.getInt("KEY_LOTTERY_STYLE");
        rule = arguments.getString("KEY_LOTTERY_RULE");
        from = arguments.getInt("KEY_LOTTERY_FROM");
        drawId = arguments.getLong("KEY_LOTTERY_DRAW_ID");
        user = Util.getUserTO(appContext);

        // Decoded before loadLotteryInfo so loadProductImages can cache it under TEMP_PIC_KEY.
        placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                DrawableIds.lottery_placeholder);
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
            initViews();
        }
        // A kept rootView may still sit in an earlier container; an Android view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Lottery info is requested again each time the view is created, not only the first time.
        loadLotteryInfo();
        EventTracker.onEvent(appContext, "PA", lotteryId + "");
        return rootView;
    }

    /**
     * Binds the records to recordList, shows the record section, blocks drag moves and, with two
     * or more records, starts the auto-scroll. A null list is treated as empty, so the adapter has
     * 0 rows and emptyView shows.
     */
    void showRecords(List<LotteryRecordTO> records) {
        if (records == null) {
            records = new ArrayList<LotteryRecordTO>();
        }
        LotteryRecordAdapter adapter = new LotteryRecordAdapter(appContext,
                records);
        recordList.setAdapter(adapter);
        emptyView.setText(Html.fromHtml(appContext
                .getString(MessageRes.lottery_no_record)));
        // ListView shows emptyView in place of the rows while the adapter reports 0 items.
        recordList.setEmptyView(emptyView);
        rootView.findViewById(IdRes.lottery_record_layout).setVisibility(
                View.VISIBLE);
        // Drag moves are consumed so the user cannot scroll the list that the timer drives.
        recordList.setOnTouchListener(new TouchBlocker(this));
        // A single record would only give 3 identical rows, so no scrolling starts. Otherwise the
        // task runs at once and then every 1500 ms, each time moving one row.
        if (records.size() > 1) {
            scrollTimer = new Timer();
            scrollTimer.schedule(new ScrollTimerTask(this, records), 0, 1500);
        }

    }

    /**
     * Cancelling the timer stops its thread from posting further scrolls to recordList once the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        lotteryId = arguments.getLong("KEY_LOTTERY_ID");
        style = arguments.getInt("KEY_LOTTERY_STYLE");
        rule = arguments.getString("KEY_LOTTERY_RULE");
        from = arguments.getInt("KEY_LOTTERY_FROM");
        drawId = arguments.getLong("KEY_LOTTERY_DRAW_ID");
        user = Util.getUserTO(appContext);
        placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                DrawableIds.lottery_placeholder);
    }

    /**
     * LotteryInfoCallback uses this to route styles 1 to 3 through isValidProductCount.
     */
    boolean isWheelStyle() {
        if (style == 1 || style == 2 || style == 3) {
            return true;
        }
        return false;
    }

    /**
     * LotteryInfoCallback uses this to route styles 4 to 6 through isValidEightProducts.
     */
    boolean isGridStyle() {
        if (style == 4 || style == 5 || style == 6) {
            return true;
        }
        return false;
    }

    /**
     * Wheel styles need an even product count from 4 to 10; for example 6 passes while 5 and 12
     * fail. Any missing level of the response, or a style outside 1 to 3, gives false.
     */
    boolean isValidProductCount(LotteryTO response) {
        if (response == null || response.getLotteryInfo() == null
                || response.getLotteryInfo().getInfo() == null
                || response.getLotteryInfo().getInfo().getProducts() == null) {
            return false;
        }
        if (style == 1 || style == 2 || style == 3) {
            // 偶数个4~10
            if (response.getLotteryInfo().getInfo().getProducts().size() % 2 != 0) {
                return false;
            }
            if (response.getLotteryInfo().getInfo().getProducts().size() < 4
                    || response.getLotteryInfo().getInfo().getProducts().size() > 10) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts only styles 4 to 6 with exactly 8 products. Any missing level of the response gives
     * false.
     */
    boolean isValidEightProducts(LotteryTO response) {
        if (response == null || response.getLotteryInfo() == null
                || response.getLotteryInfo().getInfo() == null
                || response.getLotteryInfo().getInfo().getProducts() == null) {
            return false;
        }
        if (style == 4 || style == 5 || style == 6) {
            // 必须正好是8个
            if (response.getLotteryInfo().getInfo().getProducts().size() != 8) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 初始化界面布局
     * */
    protected abstract void initViews();

    /**
     * Writes TEMP_PIC_KEY into each product with a null or empty image URL and counts it, so
     * loadProductImages skips it and collectProductBitmaps finds placeholderBitmap. It must run
     * before prizeCount is derived and before loadProductImages, since both rely on
     * placeholderCount and the replaced URLs.
     */
    protected final void markPlaceholderImages() {
        List<LotteryProductInfo> products = productInfo.getProducts();
        for (int index = 0; index < products.size(); index++) {
            if (TextUtils.isEmpty(products.get(index).getImageUrl())) {
                placeholderCount++;
                products.get(index).setImageUrl(TEMP_PIC_KEY);
            }
        }
    }

    /**
     * Looks up each product's bitmap by image URL, in product order, replacing the previous list.
     * It should run after the images have loaded.
     */
    protected final void collectProductBitmaps() {
        List<LotteryProductInfo> products = productInfo.getProducts();
        productBitmaps.clear();
        for (int index = 0; index < products.size(); index++) {
            // A URL missing from the cache adds null at that index, keeping list positions aligned
            // with products.
            Bitmap bitmap = bitmapCache.get(products.get(index).getImageUrl());
            productBitmaps.add(bitmap);
        }
    }

    /**
     * Requests each real image at 90 by 90 and maps placeholder products to placeholderBitmap. For
     * example, 8 products with 2 placeholders wait for 6 loads; a failed one shows the placeholder.
     */
    protected final void loadProductImages() {
        ImageLoader imageLoader = ImageUtil.getImageLoader(appContext);
        // Only products with a real URL are requested, so only their responses count toward
        // completion.
        int totalPicCount = productCount - placeholderCount;
        // Cached before any request so placeholder products resolve at once.
        bitmapCache.put(TEMP_PIC_KEY, placeholderBitmap);
        // With no real images no listener would ever fire, so completion is signalled here; the
        // loop below then requests nothing.
        if (totalPicCount == 0) {
            onImagesLoaded();
        }
        for (int i = 0; i < productInfo.getProducts().size(); i++) {
            // Copied into a final local so the anonymous listener can compare the loaded count
            // against it.
            final int count = totalPicCount;
            final String url = productInfo.getProducts().get(i).getImageUrl();
            // Empty URLs were already replaced by markPlaceholderImages, so getImageUrl is not null
            // here. Placeholder products are already in bitmapCache.
            if (!url.equals(TEMP_PIC_KEY)) {
                imageLoader.get(productInfo.getProducts().get(i).getImageUrl(),
                        new ImageLoader.ImageListener() {
                            @Override
                            public final void onResponse(ImageLoader.ImageContainer response,
                                    boolean isImmediate) {
                                // Volley's ImageLoader can call onResponse first with isImmediate
                                // true and a null bitmap when the image is not cached yet; the
                                // null check keeps that call from being counted.
                                if (response != null && response.getBitmap() != null) {
                                    // Keyed by the request URL, which is the product URL passed to
                                    // get, so collectProductBitmaps can find it.
                                    bitmapCache.put(response.getRequestUrl(), response.getBitmap());
                                    loadedBitmaps.add(response.getBitmap());
                                }
                                // Fires once every real image has loaded or failed.
                                if (loadedBitmaps.size() == count) {
                                    onImagesLoaded();
                                }
                            }

                            @Override
                            public final void onErrorResponse(
                                    VolleyError error) {
                                // A failed image shows the placeholder.
                                bitmapCache.put(url, placeholderBitmap);
                                loadedBitmaps.add(placeholderBitmap);
                                if (loadedBitmaps.size() == count) {
                                    onImagesLoaded();
                                }
                            }
                        }, 90, 90, ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    /**
     * Layout inflated once into rootView by onCreateView.
     */
    protected abstract int getLayoutResId();

    /**
     * Hides the content and shows a loading dialog that LotteryInfoCallback or the error listener
     * dismisses. A network error reports 10004 with an empty message and then shows a load-failed
     * toast.
     */
    protected final void loadLotteryInfo() {
        contentView.setVisibility(View.GONE);
        showLoadingDialog();

        Uri uri = UrlBuilder.buildLotteryInfoUrl(appContext, user.getToken(),
                lotteryId);
        ApiRequest<LotteryTO> request = new ApiRequest<LotteryTO>(
                Request.Method.POST, uri.toString(), new LotteryInfoCallback(this),
                new Response.ErrorListener() {

                    @Override
                    public final void onErrorResponse(
                            VolleyError error) {
                        onLotteryResult(10004, "");
                        Toast.makeText(appContext,
                                getResources().getString(MessageRes.lottery_load_failed),
                                Toast.LENGTH_LONG).show();
                        dismissDialog();
                    }
                }, null, LotteryTO.class);
        RequestQueueHelper.add(appContext, request);
    }

    /**
     * Called by LotteryInfoCallback right after loadProductImages returns; onImagesLoaded may
     * already have run, as when no product has a real image, or may come later.
     */
    protected abstract void onDataLoaded();

    /**
     * Called when loadedBitmaps reaches the number of real images, or at once when there are none;
     * by then bitmapCache holds what collectProductBitmaps reads.
     */
    protected abstract void onImagesLoaded();

    /**
     * Receives the outcome codes used across this class and its callbacks: 10001 after a
     * successful claim, 10004 for the failure paths and 10005 for the phone-binding reply in
     * RewardCallback. The message may be empty.
     */
    protected abstract void onLotteryResult(int resultCode, String message);

    /**
     * 请求领奖
     */
    protected final void requestReward() {
        // Cleared again by RewardCallback or by the error listener below.
        rewarding = true;
        Uri uri = UrlBuilder.buildLotteryDrawUrl(appContext, user.getToken(),
                lotteryId, user.getUserId());
        ApiRequest<LotteryRewardTO> request = new ApiRequest<LotteryRewardTO>(
                Request.Method.POST, uri.toString(), new RewardCallback(this),
                new Response.ErrorListener() {

                    @Override
                    public final void onErrorResponse(
                            VolleyError error) {
                        rewarding = false;
                        onLotteryResult(10004, "");
                        Toast.makeText(appContext,
                                getResources().getString(MessageRes.lottery_load_failed),
                                Toast.LENGTH_LONG).show();

                    }
                }, null, LotteryRewardTO.class);
        RequestQueueHelper.add(appContext, request);
        EventTracker.onEvent(appContext, "PB", lotteryId + "");
    }

    /**
     * 领取奖品
     */
    private void claimPrize() {
        showLoadingDialog();
        Uri uri = UrlBuilder.buildAcceptLotteryUrl(appContext, user.getUserId(),
                user.getToken(), lotteryId, rewardInfo.getReward().getId(),
                rewardInfo.getRewardCode());
        ApiRequest<LotteryGetTO> request = new ApiRequest<LotteryGetTO>(
                Request.Method.POST, uri.toString(), new LotteryGetCallback(this),
                new LotteryGetErrorListener(this), null, LotteryGetTO.class);
        RequestQueueHelper.add(appContext, request);

    }

    /**
     * Opens the URL in SdkActivity at position 5 with the web theme; a null or empty URL does
     * nothing. GiftPageClickListener and WinDetailClickListener open their pages through it.
     */
    protected final void openLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getActivity(), SdkActivity.class);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_POSITION", 5);
        intent.putExtra("KEY_THEME", StyleIds.web_theme);
        startActivity(intent);
    }

    private void openLinkPrivately(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getActivity(), SdkActivity.class);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_POSITION", 5);
        intent.putExtra("KEY_THEME", StyleIds.web_theme);
        startActivity(intent);
    }

    private void openPageLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getActivity(), SdkActivity.class);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_POSITION", 5);
        intent.putExtra("KEY_THEME", StyleIds.web_theme);
        startActivity(intent);
    }

    /**
     * Opens serviceUrl at position 22, the same position collectPrize uses.
     */
    protected final void openServiceChat() {
        // Unlike openLink, this has no empty check, because the link is the fixed serviceUrl
        // field.
        Intent intent = new Intent(getActivity(), SdkActivity.class);
        intent.putExtra("KEY_LINK", serviceUrl);
        intent.putExtra("KEY_POSITION", 22);
        intent.putExtra("KEY_THEME", StyleIds.web_theme);
        startActivity(intent);
    }

    /**
     * Opens a fixed account page at position 22 with the web theme.
     */
    protected final void openBindPhone() {
        Intent intent = new Intent(getActivity(), SdkActivity.class);
        intent.putExtra("KEY_LINK",
                "http://account.portal.example/security/phone/goBind.html");
        intent.putExtra("KEY_POSITION", 22);
        intent.putExtra("KEY_THEME", StyleIds.web_theme);
        startActivity(intent);
    }

    /**
     * 领取奖品
     */
    protected final void collectPrize() {
        // Needs rewardInfo and its reward, set by RewardCallback; the reward type picks one of
        // three routes.
        String rType = rewardInfo.getReward().getType();
        // Physical and data-traffic prizes open a page built from the reward details, started for
        // a result under REQUEST_CODE_LOTTERY.
        if (rType.equals("REAL") || rType.equals("Mobile_Data_Traffic")) {
            Intent intent = new Intent(getActivity(), SdkActivity.class);
            intent.putExtra(
                    "KEY_LINK",
                    UrlBuilder.buildGoEntityUrl(
                            appContext,
                            lotteryId,
                            user.getToken(),
                            style,
                            from,
                            rewardInfo.getPrize().getId(),
                            drawId,
                            rewardInfo.getReward().getType(),
                            rewardInfo.getRewardCode(),
                            user.getUserId()));
            intent.putExtra("KEY_POSITION", 22);
            intent.putExtra("KEY_THEME", StyleIds.web_theme);
            startActivityForResult(intent, REQUEST_CODE_LOTTERY);
        } else if (rType.equals("RED_PACKET")) {
            Intent intent = new Intent(getActivity(), SdkActivity.class);
            intent.putExtra(
                    "KEY_LINK",
                    UrlBuilder.buildGoWeixinUrl(
                            appContext,
                            lotteryId,
                            user.getToken(),
                            style,
                            from,
                            rewardInfo.getPrize().getId(),
                            drawId,
                            rewardInfo.getReward().getType(),
                            rewardInfo.getRewardCode(),
                            user.getUserId()));
            intent.putExtra("KEY_POSITION", 22);
            intent.putExtra("KEY_THEME", StyleIds.web_theme);
            startActivityForResult(intent, REQUEST_CODE_LOTTERY);
        } else {
            // Any other type is accepted directly; the loading dialog stays up until
            // LotteryGetCallback or LotteryGetErrorListener dismisses it.
            showLoadingDialog();
            Uri uri = UrlBuilder.buildAcceptLotteryUrl(appContext,
                    user.getUserId(), user.getToken(), lotteryId,
                    rewardInfo.getReward().getId(), rewardInfo.getRewardCode());
            ApiRequest<LotteryGetTO> request = new ApiRequest<LotteryGetTO>(
                    Request.Method.POST, uri.toString(), new LotteryGetCallback(this),
                    new LotteryGetErrorListener(this), null, LotteryGetTO.class);
            RequestQueueHelper.add(appContext, request);

        }

    }

    /**
     * Shows rule, rendered as HTML, in a dialog with a fixed rules title; with no rule it shows a
     * toast instead.
     */
    protected final void showRules() {
        if (!TextUtils.isEmpty(rule)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View dialogView = inflater.inflate(LayoutRes.dialog_text,
                    null);
            ((TextView) dialogView.findViewById(IdRes.dialog_title))
                    .setText("抽奖规则");
            ((TextView) dialogView.findViewById(IdRes.dialog_content))
                    .setText(Html.fromHtml(rule));
            DialogHelper.showDialog(getActivity(), dialogView, false);
        } else {
            Toast.makeText(appContext,
                    getResources().getString(MessageRes.lottery_no_rule),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shown by RewardCallback when the reply message equals lottery_need_action. Each button opens
     * its URL through a listener that ignores a null or empty URL.
     */
    void showConfirmDialog(final String firstUrl,
            final String secondUrl) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(LayoutRes.dialog_lottery_confirm, null);
        TextView firstButton = (TextView) dialogView
                .findViewById(IdRes.lottery_confirm_first);
        TextView secondButton = (TextView) dialogView
                .findViewById(IdRes.lottery_confirm_second);
        firstButton.setOnClickListener(new FirstLinkClickListener(this, firstUrl));
        secondButton.setOnClickListener(new SecondLinkClickListener(this, secondUrl));
        DialogHelper.showDialog(getActivity(), dialogView, false);
    }

    /**
     * Called after RewardCallback has stored rewardInfo for a draw with result code 1.
     */
    protected abstract void onRewardReady();

    /**
     * Shows a loading dialog and posts for the user's win records; HistoryCallback dismisses it
     * and shows the result. On a network error it reports 10004, shows a network-failure toast and
     * dismisses the dialog.
     */
    protected final void loadWinHistory() {
        showLoadingDialog();

        Uri uri = UrlBuilder.buildMyLotteryRecordUrl(appContext,
                user.getToken(), lotteryId);
        StringRequest stringRequest = new StringRequest(uri.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("xdx", response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        ApiRequest<LotteryHistoryTO> request = new ApiRequest<LotteryHistoryTO>(
                Request.Method.POST, uri.toString(), new HistoryCallback(this),
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(
                            VolleyError error) {
                        onLotteryResult(10004, "");
                        Toast.makeText(appContext, "网络连接失败",
                                Toast.LENGTH_LONG).show();
                        dismissDialog();
                    }
                }, null, LotteryHistoryTO.class);
        RequestQueueHelper.add(appContext, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case REQUEST_CODE_LOTTERY:
            if (data != null) {
                boolean result = data.getBooleanExtra(GET_REWARD_KEY, false);
                if (result) {
                    onLotteryResult(10001, "");
                } else {
                    onLotteryResult(10004,
                            getResources().getString(MessageRes.lottery_reward_failed));
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * 按屏幕方向设置标题图片的大小和位置
     */
    private void updateImageLayout() {
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: the title image is 100 dp tall and centred horizontally.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    Util.dip2px(appContext, 100f));
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            prizeImage.setLayoutParams(imageParams);
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: 130 dp tall, offset 50 dp from the left and 18 dp from the top. Any other
            // orientation value leaves the params unchanged.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    Util.dip2px(appContext, 130f));
            imageParams.setMargins(Util.dip2px(appContext, 50f), Util.dip2px(appContext, 18f), 0, 0);
            prizeImage.setLayoutParams(imageParams);
        }
    }

    /**
     * 设置背景动态变化和切换礼品不同图标
     */
    private void updateBackground() {

        // Styles n and n+3 share one background and title image set; for example style 5 in
        // landscape uses the second landscape set. A style outside 1 to 6 leaves both views
        // unchanged.
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (style) {
            case 1:
            case 4:
                backgroundView.setBackgroundResource(DrawableIds.lottery_bg_portrait_1);
                prizeImage.setImageResource(DrawableIds.lottery_title_portrait_1);
                break;
            case 2:
            case 5:
                backgroundView.setBackgroundResource(DrawableIds.lottery_bg_portrait_2);
                prizeImage.setImageResource(DrawableIds.lottery_title_portrait_2);
                break;
            case 3:
            case 6:
                backgroundView.setBackgroundResource(DrawableIds.lottery_bg_portrait_3);
                prizeImage.setImageResource(DrawableIds.lottery_title_portrait_3);
                break;
            }
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (style) {
            case 1:
            case 4:
                backgroundView.setBackgroundResource(DrawableIds.lottery_bg_landscape_1);
                prizeImage.setImageResource(DrawableIds.lottery_title_landscape_1);
                break;
            case 2:
            case 5:
                backgroundView.setBackgroundResource(DrawableIds.lottery_bg_landscape_2);
                prizeImage.setImageResource(DrawableIds.lottery_title_landscape_2);
                break;
            case 3:
            case 6:
                backgroundView.setBackgroundResource(DrawableIds.lottery_bg_landscape_3);
                prizeImage.setImageResource(DrawableIds.lottery_title_landscape_3);
                break;
            }
        }
    }


    /**
     * Applies one visibility to the title image, the title text, the record container and that
     * container's parent.
     */
    protected final void setVisibilityAll(int visibility) {
        prizeImage.setVisibility(visibility);
        // 正在开奖设置visibility
        titleText.setVisibility(visibility);
        // 中奖纪录设置visibility
        recordContainer.setVisibility(visibility);
        // 中奖纪录外层容器的visibility
        ((View) recordContainer.getParent()).setVisibility(visibility);
    }

    /**
     * Re-applies each orientation-dependent piece, then lets the subclass finish in
     * onLayoutUpdated. It needs initViews to have set recordList, recordContainer, prizeImage and
     * backgroundView.
     */
    protected final void updateLayout() {
        updateRecordListMargin();
        updateRecordContainerLayout();
        updateImageLayout();
        updateBackground();
        onLayoutUpdated();
    }

    /**
     * Portrait gives the record list a 10 dp bottom margin, landscape none; the existing params
     * object is changed in place.
     */
    private void updateRecordListMargin() {
        LinearLayout.LayoutParams recordListParams = (LinearLayout.LayoutParams) recordList
                .getLayoutParams();
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recordListParams.bottomMargin = Util.dip2px(
                    appContext,
                    10f);
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recordListParams.bottomMargin = 0;
        }
    }

    /**
     * Portrait puts the record section below the prize layout; landscape puts it below the header
     * and to the left of the prize layout. New params replace the old ones, so earlier rules are
     * dropped.
     */
    private void updateRecordContainerLayout() {
        ViewGroup contentView = (ViewGroup) recordContainer.getParent();
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.addRule(RelativeLayout.BELOW,
                    IdRes.lottery_prize_layout);
            contentView.setLayoutParams(contentParams);
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.addRule(RelativeLayout.BELOW,
                    IdRes.lottery_header);
            contentParams.addRule(RelativeLayout.LEFT_OF,
                    IdRes.lottery_prize_layout);
            contentView.setLayoutParams(contentParams);
        }

    }

    /**
     * Last step of updateLayout, after the shared layout changes are applied.
     */
    protected abstract void onLayoutUpdated();

    /**
     * Formats epoch milliseconds as year/month/day in the default time zone; HistoryAdapter uses
     * it for the time column. It returns null if formatting throws.
     */
    static String formatDate(long msTimestamp) {
        try {
            Date date = new Date(msTimestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

/*
 * Builds the exit prompt shown when the player leaves the game. On the first onCreateView it picks
 * at most one stored advert whose 0x0004 flag bit is set and whose saved next trigger time has
 * come, inflates the layout once and wires it in initViews; later calls reuse the same rootView.
 * initViews fills either an ad image or a default hall image, up to three bottom menu buttons from
 * database menu items, and, when ActivityChecker reports not checked, an animated guide image
 * placed by screen orientation. onClick routes menu, cancel, confirm and ad-close taps. Closing
 * the ad stores a trigger time two days ahead, which the next creation reads.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.activity.SdkActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.common.ActivityChecker;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.AdvertClickHandler;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ExitCleaner;
import com.dorrevik.util.ImageUtil;
import com.dorrevik.util.PackageChecker;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.SessionCache;
import com.dorrevik.util.Util;

import java.util.List;

/**
 * 退出游戏对话框
 */
public class ExitDialogFragment extends DialogHostFragment implements
        OnClickListener {
    private NetworkImageView adImage;
    /**
     * The ad-close tap swaps these two: promptPanel becomes visible and adPanel is hidden.
     */
    private View promptPanel, adPanel;

    /* 底部的3个功能按钮 */
    private int menuButtonIds[] = new int[] { ResourceIds.IdRes.exitMenu1,
            ResourceIds.IdRes.exitMenu2, ResourceIds.IdRes.exitMenu3 };
    /**
     * Filled in initViews in the same order as menuButtonIds, so menuButtons[i] pairs with menu
     * item i from the database.
     */
    private View menuButtons[];
    private LinearLayout guideContainer;
    private ImageView guideImage;
    private ViewGroup contentContainer;

    /**
     * Inflated once and kept across onCreateView calls, so the advert choice and all view wiring
     * happen only for the first view.
     */
    private View rootView;

    /**
     * Chosen in onCreateView; null means no advert qualified and the image falls back to the hall
     * entry. It is also read when the ad is closed, to build the key for its trigger time.
     */
    private AdvTO advert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            // 判断是否需要广告
            // 我们显示的是可以显示广告，则进行提取广告
            List<AdvTO> advList = DatabaseUtil.getInstance(appContext).getAdvList();
            long currentTime = System.currentTimeMillis();
            // Takes the first advert in list order that qualifies; the break stops the loop there
            // even if later adverts also qualify.
            for (AdvTO adv : advList) {
                // 是否显示|off|exit|
                if ((adv.getShowFlags() & 0x0004) != 0) {
                    // 再检查显示时间是否OK
                    long triggerTime = Util.getFromSharedPreferences(
                            "dj_key_exit_next_trigger_time_" + adv.getId(),
                            appContext, currentTime);
                    // When nothing was saved, the stored value defaults to currentTime, so an
                    // advert that was never closed qualifies at once; a negative stored value
                    // excludes the advert. Example: closed at time T, so T+172800000 is saved and
                    // the advert is skipped until two days later.
                    if (triggerTime < 0) {
                        continue;
                    }
                    if (currentTime >= triggerTime) {
                        advert = adv;
                        break;
                    }
                }
            }

            // Inflated with a null parent. initViews runs next and needs both rootView and advert
            // already set.
            rootView = inflater.inflate(ResourceIds.LayoutRes.exitDialog, null);
            initViews();
        }
        // A View can have only one parent, so a reused rootView still attached to an old container
        // is detached before it is returned; adding it again while attached would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private boolean firstShown = true;

    /**
     * Sets rootView's width from a dimension resource: exitWidthWithGuide when ActivityChecker
     * reports not checked, otherwise exitWidth. Height stays wrap_content and gravity is centred.
     */
    private void showSizedDialogLocal() {
        // 3:获得宽度
        int dialogWidth;
        if (!ActivityChecker.isChecked(appContext)) {
            dialogWidth = (int) appContext.getResources().getDimension(
                    ResourceIds.DimenRes.exitWidthWithGuide);
        } else {
            dialogWidth = (int) appContext.getResources().getDimension(
                    ResourceIds.DimenRes.exitWidth);
        }

        // 4:应用宽度
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // The layout params type must match the parent: LinearLayout params for any
        // non-FrameLayout parent, and FrameLayout params otherwise, including when rootView has no
        // parent yet, as on the first call from initViews.
        if (parent != null && !(parent instanceof FrameLayout)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = dialogWidth;
            params.gravity = Gravity.CENTER;
            rootView.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = dialogWidth;
            params.gravity = Gravity.CENTER;
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Wires the freshly inflated rootView and reads advert, so onCreateView must choose the advert
     * before calling it. Sizing runs first, then the cancel and confirm buttons, the ad image, the
     * menu buttons, the dividers, the login item and the guide.
     */
    private void initViews() {
        showSizedDialogLocal();
        rootView.findViewById(ResourceIds.IdRes.exitCancel).setOnClickListener(this);
        rootView.findViewById(ResourceIds.IdRes.exitConfirm).setOnClickListener(this);

        adImage = (NetworkImageView) rootView
                .findViewById(ResourceIds.IdRes.exitAdImage);
        // With an advert, the image loads from the advert's URL with defaultAd as the placeholder.
        if (advert != null) {
            // 加载图片
            ImageUtil.loadImage(appContext, adImage, advert.getImageUrl(),
                    ResourceIds.DrawableIds.defaultAd, false);
            // A tap counts KA with the advert id, then picks the first that applies: the game
            // handler when gameId is positive, a web view when the URL is non-empty, otherwise a
            // no-link toast.
            adImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 统计
                    EventTracker.onEvent(appContext, "KA", advert.getId() + "");
                    // 点击简介
                    if (advert.getGameId() > 0) {
                        // 有专区游戏链接
                        AdvertClickHandler.handleClick(appContext, host,
                                advert.getGameId(), advert.getId());
                    } else if (!TextUtils.isEmpty(advert.getUrl())) {
                        // 有图文简介
                        Util.openWebView(appContext, advert.getUrl(),
                               advert.getTitle());
                    } else {
                        Util.showToast(appContext,
                                appContext.getString(ResourceIds.MessageRes.noLink));
                    }
                }
            });
        } else {
            // 不需要广告
            adImage.setImageResource(ResourceIds.DrawableIds.exitHallAd);
            // Without an advert, the same view acts as a hall entry: the image comes from a local
            // drawable, and a tap counts E001 and opens a fixed scheme through PackageChecker.
            adImage.setDefaultImageResId(ResourceIds.DrawableIds.exitHallAd);
            // 初始化游戏大厅
            adImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 统计
                    EventTracker.onEvent(appContext, "E001");
                    // 进入游戏大厅
                    PackageChecker.openScheme(appContext,
                            "dlapp://com.diguayouxi/");
                }
            });
        }

        promptPanel = rootView.findViewById(ResourceIds.IdRes.exitPrompt);
        adPanel = rootView.findViewById(ResourceIds.IdRes.exitAdPanel);
        rootView.findViewById(ResourceIds.IdRes.exitAdClose).setOnClickListener(this);

        // 初始化底部按钮
        menuButtons = new View[menuButtonIds.length];
        // Looks up all three buttons first; the loop below decides which of them stay visible.
        for (int i = 0; i < menuButtonIds.length; i++) {
            menuButtons[i] = rootView.findViewById(menuButtonIds[i]);
        }

        List<FloatMenuItemTO> data = DatabaseUtil.getInstance(appContext).getMenuItems(
                2);
        int dataSize = data.size();
        int maxButtonCount = menuButtonIds.length;
        // validCount caps the shown buttons at both the array length and the data size. Example: 2
        // items give validCount 2, so buttons 0 and 1 are filled and button 2 is set to GONE.
        int validCount = Math.min(maxButtonCount, dataSize);
        for (int i = 0; i < maxButtonCount; i++) {
            if (i >= validCount) {
                menuButtons[i].setVisibility(View.GONE);
                continue;
            }
            // 数据初始化
            FloatMenuItemTO menuItem = data.get(i);
            // A null item leaves its button as laid out: it is not hidden and gets no tag or
            // listener.
            if (menuItem == null) {
                continue;
            }
            View menu = menuButtons[i];
            menu.setVisibility(View.VISIBLE);
            menu.setEnabled(true);
            // 绑定参数
            menu.setTag(menuItem);
            // onClick reads the menu item back from this tag, so only buttons with a tag receive
            // the click listener.
            menu.setOnClickListener(this);
            // 1:绑定图标
            NetworkImageView iconView = (NetworkImageView) menu
                    .findViewById(android.R.id.icon);
            // The icon and title are found by the platform ids android.R.id.icon and
            // android.R.id.title, so each button's layout must contain views with those ids.
            ImageUtil.loadImage(appContext, iconView, menuItem.getIconUrl(),
                    ResourceIds.DrawableIds.defaultMenuIcon, false);
            // 2:绑定标题
            TextView titleView = (TextView) menu
                    .findViewById(android.R.id.title);
            titleView.setText(menuItem.getName());
        }

        /* 3 设置最后一个菜单分割线不可见 */
        if (validCount == 1) {
            // Divider visibility follows the count: 1 item hides both dividers, 2 items hide only
            // divider2, and 0 or 3 items leave both as laid out.
            rootView.findViewById(ResourceIds.IdRes.exitDivider1).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.IdRes.exitDivider2).setVisibility(
                    View.GONE);
        } else if (validCount == 2) {
            rootView.findViewById(ResourceIds.IdRes.exitDivider2).setVisibility(
                    View.GONE);
        }

        /* 4 未登录时隐藏该菜单项 */
        if (!Util.isLogined(appContext)) {
            // INVISIBLE rather than GONE hides the item when no user is logged in but keeps its
            // space in the layout.
            rootView.findViewById(ResourceIds.IdRes.exitLoginItem)
                    .setVisibility(View.INVISIBLE);
        }

		// Looked up even when no guide is added, because onConfigurationChanged reads it.
		guideContainer = (LinearLayout) rootView
				.findViewById(ResourceIds.IdRes.exitGuideLayout);
        // 4 如果需要显示引导图
        if (!ActivityChecker.isChecked(appContext)) {
            // The guide image is built in code rather than inflated, and is inserted at a child
            // index that depends on orientation.
            guideImage = new ImageView(appContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Landscape: a horizontal row with the image at child index 1, a 60dp top margin, and
            // 40dp left padding on the container. The drawable must be an AnimationDrawable,
            // because it is cast and started right after being added.
            if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                guideContainer.setOrientation(LinearLayout.HORIZONTAL);
                lp.topMargin = Util.dip2px(appContext, 60);
                guideImage
                        .setImageResource(ResourceIds.DrawableIds.guideLandscape);
                guideImage.setLayoutParams(lp);
                guideContainer.setPadding(Util.dip2px(appContext, 40), 0, 0, 0);
                // 将guideImage添加到索引为1的位置
                guideContainer.addView(guideImage, 1);
                ((AnimationDrawable) guideImage.getDrawable()).start();
            } else {
                // Portrait: a vertical column centred horizontally, with the image first at index
                // 0 and pinned left by a 120dp margin.
                guideContainer.setOrientation(LinearLayout.VERTICAL);
                guideContainer.setGravity(Gravity.CENTER_HORIZONTAL);

                lp.gravity = Gravity.LEFT;
                lp.leftMargin = Util.dip2px(appContext, 120);
                guideImage
                        .setImageResource(ResourceIds.DrawableIds.guidePortrait);
                guideImage.setLayoutParams(lp);
                guideContainer.addView(guideImage, 0);
                ((AnimationDrawable) guideImage.getDrawable()).start();
            }
            // Tapping the guide shows a long toast and writes three preference values (-1, 0L, 0).
            // It then clears ActivityChecker.hintFlag, removes the image, resets padding and
            // gravity while keeping the orientation that matches the screen, and finally counts
            // A008.
            guideImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(
                            appContext,
                            appContext.getResources().getString(
                                    ResourceIds.MessageRes.guideHidden),
                            Toast.LENGTH_LONG).show();
                    Util.sharedPreferencesSave("dcn_hideSelectTag", -1,
                            appContext);
                    Util.sharedPreferencesSave("dcn_hideTimeTag", 0l,
                            appContext);
                    Util.sharedPreferencesSave("dcn_hideHintTag", 0,
                            appContext);
                    ActivityChecker.hintFlag = false;
                    // 消除引导图
                    if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        guideContainer.removeView(guideImage);
                        guideContainer.setPadding(0, 0, 0, 0);
                        guideContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                        guideContainer.setOrientation(LinearLayout.VERTICAL);
                    } else {
                        guideContainer.removeView(guideImage);
                        guideContainer.setPadding(0, 0, 0, 0);
                        guideContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                        guideContainer.setOrientation(LinearLayout.HORIZONTAL);
                    }
                    EventTracker.onEvent(appContext, "A008");
                }
            });
        }

    }

    /**
     * One handler serves the menu buttons, cancel, confirm and ad-close; any other id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceIds.IdRes.exitMenu1
                || viewId == ResourceIds.IdRes.exitMenu2
                || viewId == ResourceIds.IdRes.exitMenu3) {
            // 底部按钮
            FloatMenuItemTO item = (FloatMenuItemTO) v.getTag();
            // Only buttons filled in initViews get this listener, so the tag always holds a
            // FloatMenuItemTO here.
            EventTracker.onEvent(appContext, "ED", "" + item.getId());

            // Types 3 and 6 open SdkActivity with positions 13 and 14 and the SDK theme.
            // FLAG_ACTIVITY_NEW_TASK is added when appContext is not an Activity, as the platform
            // requires for starting an activity from such a context.
            if (3 == item.getType()) {
                Intent intent = new Intent();
                intent.putExtra("KEY_POSITION",
                        13);
                intent.putExtra("KEY_THEME",
                        ResourceIds.StyleIds.sdkTheme);
                intent.setClass(appContext, SdkActivity.class);
                if (!(appContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                appContext.startActivity(intent);
            } else if (6 == item.getType()) {
                Intent intent = new Intent();
                intent.putExtra("KEY_POSITION",
                        14);
                intent.putExtra("KEY_THEME",
                        ResourceIds.StyleIds.sdkTheme);
                intent.setClass(appContext, SdkActivity.class);
                if (!(appContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                appContext.startActivity(intent);
            } else {
                // 网页跳转
                Uri uri = Uri.parse(TextUtils.isEmpty(item.getUrl()) ? "" : item.getUrl());
                // Any other type opens the item's URL with common parameters appended by
                // UrlBuilder; an item without a URL shows the no-link toast instead.
                Uri.Builder builder = uri.buildUpon();
                UrlBuilder.appendParams(appContext, builder);
                String query = builder.toString();
                if (!TextUtils.isEmpty(item.getUrl())) {
                    Util.openWebView(appContext, query, item.getTitle());
                } else {
                    Util.showToast(appContext,
                            appContext.getString(ResourceIds.MessageRes.noLink));
                }
            }
            // Every menu tap closes the host activity after its action has been started.
            finishActivity();
        } else if (viewId == ResourceIds.IdRes.exitCancel) {
            // 取消按钮
            // 统计
            EventTracker.onEvent(appContext, "E007");
            // 关闭退出界面
            finishActivity();
            // 事件回调
            if (CallbackHolder.exitListener != null) {
                // The cancel callback, code 2002, runs after the dialog is closed; with no
                // listener set, it is simply skipped.
                CallbackHolder.exitListener.callback(2002, "cancel exit.");
            }

        } else if (viewId == ResourceIds.IdRes.exitConfirm) {
            // 确定按钮

            // 统计
            EventTracker.onEvent(appContext, "E006");
            // 清除用户信息
            Util.cleanUserTO(appContext);
            // Confirm counts E006 first, clears user data, resets UrlBuilder to HTTPS and non-test
            // mode, runs ExitCleaner, clears SessionCache and releases EventTracker, then reports
            // code 2000 to the exit listener.
            UrlBuilder.useHttps = true;
            UrlBuilder.setTestMode(false);
            ExitCleaner.cleanUp(appContext);
            SessionCache.clear();
            EventTracker.release();
            if (CallbackHolder.exitListener != null) {
                CallbackHolder.exitListener.callback(2000, "exit game.");
            }

        } else if (viewId == ResourceIds.IdRes.exitAdClose) {
            // Closing the ad swaps in the prompt panel. Only when an advert was shown does it save
            // that advert's next trigger time, which makes onCreateView skip it until then.
            promptPanel.setVisibility(View.VISIBLE);
            adPanel.setVisibility(View.GONE);
            if (advert != null) {
                long triggerTime = computeNextTriggerTime();
                Util.sharedPreferencesSave(
                        "dj_key_exit_next_trigger_time_"
                                + advert.getId(), triggerTime, appContext);
            }
        }
    }

    /**
     * 计算下次的触发时间
     */
    private static long computeNextTriggerTime() {
        // 下次触发时间为两天后
        long nextTriggerTime = System.currentTimeMillis()
                + 172800000L;
        // 48 h × 3,600,000 ms/h = 172,800,000 ms, added to the current wall-clock time.
        return nextTriggerTime;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the host window's decor view on resume, and onPause hides it, so the host window
        // is visible only while this fragment is resumed.
        getActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().getDecorView().setVisibility(View.GONE);
    }

    /**
     * 当前屏幕方向改变的时候调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the guide is rebuilt on rotation: the width is reapplied, then the guide image is
        // removed and re-added with the new orientation's params. Removing it first means it is
        // never attached twice.
        if (!ActivityChecker.isChecked(appContext)) {
            showSizedDialogLocal();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏 进入大厅引导
                guideContainer.removeView(guideImage);
                guideContainer.setPadding(0, 0, 0, 0);
                guideContainer.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                guideContainer.setOrientation(LinearLayout.VERTICAL);
                params.gravity = Gravity.LEFT;
                params.leftMargin = Util.dip2px(appContext, 120);
                guideImage
                        .setImageResource(ResourceIds.DrawableIds.guidePortrait);
                guideImage.setLayoutParams(params);
                guideContainer.addView(guideImage, 0);
                ((AnimationDrawable) guideImage.getDrawable()).start();
            } else {
                // 横屏 进入大厅引导
                guideContainer.removeView(guideImage);
                guideContainer.setPadding(0, 0, 0, 0);
                guideContainer.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                guideContainer.setOrientation(LinearLayout.HORIZONTAL);
                params.topMargin = Util.dip2px(appContext, 60);
                guideImage
                        .setImageResource(ResourceIds.DrawableIds.guideLandscape);
                guideImage.setLayoutParams(params);
                guideContainer.setPadding(Util.dip2px(appContext, 40), 0, 0, 0);
                // 将guideImage添加到索引为1的位置
                guideContainer.addView(guideImage, 1);
                ((AnimationDrawable) guideImage.getDrawable()).start();
            }
        }
    }
}

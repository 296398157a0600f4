/*
 * Runs a spin-the-wheel draw screen on top of the data and request methods inherited from
 * BaseLotteryFragment. initViews binds the views, starts the outer disc and sends every click,
 * including those on the result panel, to onClick. START goes through startDraw, which calls
 * requestReward only when the inherited rewarding flag is false and the inner leaf is not
 * spinning. onRewardReady uses up one chance, finds the won product's position and spins the leaf
 * there with START and the title disabled. When the leaf reports the end of the spin, the result
 * panel replaces the wheel until one of its back, again or close buttons restores it.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.LotteryResult;
import com.dorrevik.widget.LotteryWheelDisc;
import com.dorrevik.widget.LotteryWheelLeaf;

/**
 * Lottery page with a rotating prize wheel
 * <p>
 * 转盘抽奖页面
 */
public class LotteryFragment2 extends BaseLotteryFragment implements
        View.OnClickListener, LotteryWheelLeaf.OnSpinFinishedListener {

    /** Wheel disc **/
    /** 外圈转盘 **/
    private LotteryWheelDisc wheelDisc;
    /** Wheel leaf **/
    /** 内圈转盘 **/
    private LotteryWheelLeaf wheelLeaf;
    /** START button (lottery button) **/
    /** START按钮(抽奖按钮) **/
    private ImageView startButton;
    /** CLOSE button **/
    /** 关闭按钮 **/
    private ImageView closeButton;
    /** Bind phone button **/
    /** 显示关联手机button **/
    private TextView bindPhoneButton;
    /** Simple specification button **/
    /** 简单规则说明button **/
    private TextView ruleButton;
    /** Winning records button **/
    /** 中奖记录button **/
    private TextView winHistoryButton;
    /** Result panel (after lottery) **/
    /** 放结果的面板(抽完奖后) **/
    private LotteryResult resultView;

    /** Wheel area, hidden while a result is shown **/
    private View wheelPanel;

    @Override
    protected final int getLayoutResId() {
        return ResourceIds.LayoutRes.lottery_fragment;
    }

    @Override
    protected final void initViews() {
        // Looks up every view in rootView; the lookups after wheelPanel fill inherited fields used
        // elsewhere in this class, such as titleText and bottomLayout.
        wheelDisc = (LotteryWheelDisc) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_wheel_disc);
        wheelLeaf = (LotteryWheelLeaf) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_wheel_leaf);
        startButton = (ImageView) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_start);
        closeButton = (ImageView) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_close);
        bindPhoneButton = (TextView) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_bind_phone);
        ruleButton = (TextView) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_rule);
        winHistoryButton = (TextView) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_win_history);
        resultView = (LotteryResult) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_result);
        wheelPanel = rootView.findViewById(ResourceIds.IdRes.lottery_wheel_panel);
        recordContainer = (RelativeLayout) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_record_container);
        bottomLayout = (RelativeLayout) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_bottom_layout);
        prizeImage = (ImageView) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_prize_image);
        titleText = (TextView) this.rootView.findViewById(ResourceIds.IdRes.lottery_title);
        backgroundView = (ViewGroup) this.rootView
                .findViewById(ResourceIds.IdRes.lottery_background);
        recordList = (ListView) this.rootView.findViewById(ResourceIds.IdRes.lottery_record_list);
        emptyView = (TextView) this.rootView.findViewById(ResourceIds.IdRes.lottery_empty);
        contentView = (ViewGroup) this.rootView.findViewById(ResourceIds.IdRes.lottery_content);

        // The outer disc starts rotating as soon as the views are bound; the inner leaf calls
        // onSpinFinished on this fragment when a spin ends.
        wheelDisc.startRotation();
        wheelLeaf.setOnSpinFinishedListener(this);

        closeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        bindPhoneButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        winHistoryButton.setOnClickListener(this);

        // All five result-panel buttons share onClick, which tells them apart by view id.
        resultView.setOnBackClickListener(this);
        resultView.setOnAgainClickListener(this);
        resultView.setOnCloseClickListener(this);
        resultView.setOnServiceClickListener(this);
        resultView.setOnPrizeClickListener(this);

        // titleText has just been assigned, so onDataLoaded can now write the chances text;
        // updateLayout then runs for the current orientation.
        onDataLoaded();
        updateLayout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 旋转奖品轮块,显示抽奖结果
     *
     * @param index 奖品位置
     */
    private void spinTo(int index) {
        // 旋转奖品轮盘,显示抽奖结果
        wheelLeaf.rotateTo(index);
        // 旋转外部轮盘
        wheelDisc.setRotationDelay(100);
        // 禁用抽奖按钮及抽奖说明按钮
        startButton.setEnabled(false);
        // The wheel leaf is told to rotate before these are disabled. They stay disabled until
        // onSpinFinished enables them again.
        titleText.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch except START, close and the three return buttons first logs its event code
        // to EventTracker and then runs its action.
        if (id == ResourceIds.IdRes.lottery_start) {
            // START (lottery button)
            // START按钮(抽奖按钮)
            startDraw();
        } else if (id == ResourceIds.IdRes.lottery_close) {
            // CLOSE button
            // 关闭按钮
            finishActivity();
        } else if (id == ResourceIds.IdRes.lottery_result_back
                || id == ResourceIds.IdRes.lottery_result_again
                || id == ResourceIds.IdRes.lottery_result_close) {
            // 转盘页面
            backToGame();
        } else if (id == ResourceIds.IdRes.lottery_result_service) {
            // 联系客服
            EventTracker.onEvent(appContext, "P007");
            openServiceChat();
        } else if (id == ResourceIds.IdRes.lottery_bind_phone) {
            // 显示关联手机button
            EventTracker.onEvent(appContext, "P002");
            openBindPhone();
        } else if (id == ResourceIds.IdRes.lottery_rule) {
            // 简单规则说明button
            EventTracker.onEvent(appContext, "P004");
            showRules();
        } else if (id == ResourceIds.IdRes.lottery_win_history) {
            // 中奖记录button
            EventTracker.onEvent(appContext, "P003");
            loadWinHistory();
        }else if (id == ResourceIds.IdRes.lottery_result_prize) {
            // 图片点击
            EventTracker.onEvent(appContext, "P006");
            collectPrize();
        }
    }

    /**
     * 请求中奖信息
     */
    private void startDraw() {
        // Three guards keep a second draw from starting: a fast double tap, the rewarding flag,
        // and a leaf that is still spinning, which gets a short toast instead.
        if (Util.isFastDoubleClick()) {
            return;
        }
        if (rewarding) {
            return;
        }
        if (!wheelLeaf.isSpinning()) {
            // The spin itself is started from onRewardReady, not from here.
            requestReward();
        } else {
            Toast.makeText(
                    appContext,
                    getResources().getString(
                            ResourceIds.MessageRes.lottery_spinning),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Undoes what spinTo changed: START and the title are enabled again, and the disc delay goes
     * from 100 back to 500.
     */
    @Override
    public final void onSpinFinished() {
        // 启用抽奖按钮及抽奖说明按钮
        startButton.setEnabled(true);
        titleText.setEnabled(true);
        // 重置外圈转盘
        wheelDisc.setRotationDelay(500);
        // A zero delay still queues the runnable on the view's message queue, so it runs after
        // this callback returns rather than inside it.
        wheelPanel.postDelayed(new Runnable() {

            public void run() {
                // 重置内圈转盘
                wheelLeaf.stopSpinning();
                // A product id above 0 counts as a win and shows code 10003 with the prize image
                // and name; any other id shows code 10002 with no prize.
                if (rewardInfo.getResult().getProductId() > 0) {
                    onLotteryResult(10003, "");
                    resultView.showPrize(rewardInfo.getPrize().getImageUrl(),
                            "获得 "+rewardInfo.getPrize().getName());
                } else {
                    onLotteryResult(10002, "");
                }
            }
        }, 0);
    }

    /**
     * Undoes onLotteryResult: hides the result panel, shows the wheel again and resets the leaf so the
     * next spin starts from its start position.
     */
    private void backToGame() {
        resultView.setVisibility(View.GONE);
        wheelPanel.setVisibility(View.VISIBLE);
        wheelLeaf.resetPosition();
        wheelLeaf.invalidate();
        // This is the same call onLotteryResult makes with GONE, so the two methods switch the
        // same set of views.
        setVisibilityAll(View.VISIBLE);
    }

    @Override
    protected final void onImagesLoaded() {
        // The leaf gets the product and prize counts before its images, and collectProductBitmaps
        // fills productBitmaps before they are handed over; postInvalidate then asks for a redraw
        // with the new images.
        dismissDialog();
        wheelLeaf.setProductCount(productCount);
        wheelLeaf.setPrizeCount(prizeCount);
        collectProductBitmaps();
        wheelLeaf.setImages(productBitmaps);

        startButton.setVisibility(View.VISIBLE);
        wheelDisc.setVisibility(View.VISIBLE);
        wheelLeaf.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        wheelLeaf.postInvalidate();
        dismissDialog();
    }

    @Override
    protected final void onRewardReady() {
        // 显示抽奖结果
        participantCount--;
        // participantCount has just dropped by one for this draw, so the refreshed title shows one
        // fewer chance, for example 2 where it showed 3.
        onDataLoaded();
        // If the won id matches no product, findPrizeIndex gives -1 and that value goes to
        // rotateTo as is.
        int productIndex = findPrizeIndex();
        spinTo(productIndex);
    }

    @Override
    protected final void onLotteryResult(int errorCode, String msg) {
        // The wheel area and the other views stay hidden until backToGame shows them again.
        wheelPanel.setVisibility(View.GONE);
        // showResult receives the code and message as given; onSpinFinished always passes an empty
        // message.
        resultView.setVisibility(View.VISIBLE);
        resultView.showResult(errorCode, msg);
        setVisibilityAll(View.GONE);
    }

    /**
     * 查找中奖商品在列表中的位置, 未找到返回 -1
     */
    private int findPrizeIndex() {
        // Searches the loaded product list by id; the first match wins, so with duplicate ids the
        // lower index is used.
        for (int i = 0; i < productInfo.getProducts().size(); i++) {
            if (rewardInfo.getResult().getProductId() == productInfo.getProducts().get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected final void onDataLoaded() {
        // Does nothing until initViews has assigned titleText, so calls made before the views are
        // bound are ignored.
        if (titleText == null) {
            return;
        }
        // Html.fromHtml lets the format strings carry markup. With chances left the count shown is
        // participantCount; at zero or below, the other message is formatted with remainingCount
        // instead.
        if (participantCount > 0) {
            titleText.setText(Html.fromHtml(String.format(
                            getString(ResourceIds.MessageRes.lottery_chances_left),
                            participantCount)));
        } else {
            titleText.setText(Html.fromHtml(String.format(
                            getString(ResourceIds.MessageRes.lottery_no_chances),
                            remainingCount)));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs updateLayout after a configuration change such as a rotation.
        updateLayout();
    }

    @Override
    protected final void onLayoutUpdated() {
        // Portrait is checked on rootView's resources and landscape on appContext's; if neither
        // matches, bottomLayout keeps its current params.
        if (rootView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the bottom area spans the full width below the prize image.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, ResourceIds.IdRes.lottery_prize_image);
            bottomLayout.setLayoutParams(lp);
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape it wraps its content at the right edge, below the close button and
            // vertically centred, with 20 dp converted to pixels on each side.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, ResourceIds.IdRes.lottery_close);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins(Util.dip2px(appContext, 20), 0, Util.dip2px(appContext, 20), 0);
            bottomLayout.setLayoutParams(lp);
        }
    }

}

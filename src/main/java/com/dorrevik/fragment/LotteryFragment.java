/*
 * Runs a nine-square lottery screen on top of BaseLotteryFragment, whose inherited fields and
 * methods hold the reward, product and count data. A draw tap passes throttling checks and calls
 * requestReward. When onRewardReady is called, it spends one participation, refreshes the title,
 * starts the wheel and, three seconds later, stops it on the cell for the won product. When the
 * wheel reports it has stopped, the result view replaces the game panel with a prize or no-prize
 * code, and the result buttons bring the game panel back. Tabs open service chat, win history,
 * rules or phone binding, each counted by EventTracker.
 */
package com.dorrevik.fragment;

import android.content.res.Configuration;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.LotteryNineSquared;
import com.dorrevik.widget.LotteryResult;

/**
 * Listens for clicks on its own buttons and the result view's buttons, and for stop events from
 * the nine-square view.
 */
public class LotteryFragment extends BaseLotteryFragment implements View.OnClickListener,
        LotteryNineSquared.OnLotteryListener {
    private Button drawButton;
    private TextView awardsTab, helpTab, contactTab;
    private ImageView closeButton;

    private LotteryResult resultView;
    private View gamePanel;
    LotteryNineSquared nineSquaredView;

    @Override
    protected final int getLayoutResId() {
        return ResourceIds.LayoutRes.lotteryFragment;
    }

    /**
     * Binds views into local and inherited fields and registers this fragment on every button.
     * Then it shows the counts and applies the orientation layout; those last two calls need the
     * views already bound.
     */
    @Override
    protected final void initViews() {
        gamePanel = rootView.findViewById(ResourceIds.IdRes.lotteryGamePanel);
        resultView = (LotteryResult) rootView.findViewById(ResourceIds.IdRes.lotteryResult);
        drawButton = (Button) rootView.findViewById(ResourceIds.IdRes.lotteryDraw);
        nineSquaredView = (LotteryNineSquared) rootView.findViewById(ResourceIds.IdRes.lotteryNineSquared);
        titleText = (TextView) rootView.findViewById(ResourceIds.IdRes.lotteryTitle);
        closeButton = (ImageView) rootView.findViewById(ResourceIds.IdRes.lotteryClose);
        contactTab = (TextView) rootView.findViewById(ResourceIds.IdRes.lotteryTabContact);
        awardsTab = (TextView) rootView.findViewById(ResourceIds.IdRes.lotteryTabAwards);
        helpTab = (TextView) rootView.findViewById(ResourceIds.IdRes.lotteryTabHelp);
        recordContainer = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.lotteryRecordLayout);
        prizeImage = (ImageView) rootView.findViewById(ResourceIds.IdRes.lotteryPrizeImage);
        titleText = (TextView) rootView.findViewById(ResourceIds.IdRes.lotteryTitle);
        backgroundView = (ViewGroup) rootView.findViewById(ResourceIds.IdRes.lotteryBackground);
        recordList = (ListView) rootView.findViewById(ResourceIds.IdRes.lotteryRecordList);
        emptyView = (TextView) rootView.findViewById(ResourceIds.IdRes.lotteryRecordEmpty);
        bottomLayout = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.lotteryBottom);
        contentView = (ViewGroup) rootView.findViewById(ResourceIds.IdRes.lotteryContent);
        
        drawButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        nineSquaredView.setListener(this);
        helpTab.setOnClickListener(this);
        awardsTab.setOnClickListener(this);
        contactTab.setOnClickListener(this);
        // The result view's again, ok, continue, more and bind-phone buttons all route to onClick
        // here.
        resultView.setAgainListener(this);
        resultView.setOkListener(this);
        resultView.setContinueListener(this);
        resultView.setMoreListener(this);
        resultView.setBindPhoneListener(this);
        titleText.setOnClickListener(this);
        onDataLoaded();
        updateLayout();
    }

    @Override
    public void onClick(View clickedView) {
        int viewId = clickedView.getId();
        if(viewId == ResourceIds.IdRes.lotteryDraw) {
            startDraw();
        } else if(viewId == ResourceIds.IdRes.lotteryClose) {
            finishActivity();
        } else if(viewId == ResourceIds.IdRes.lotteryResultAgain || viewId == ResourceIds.IdRes.lotteryResultOk || viewId == ResourceIds.IdRes.lotteryResultContinue) {
            backToGame();
        } else if (viewId == ResourceIds.IdRes.lotteryGetMore){
            EventTracker.onEvent(appContext, "P007");
            // The more button counts P007 and then collects the prize.
            collectPrize();
        }
        else if(viewId ==ResourceIds.IdRes.lotteryResultContinue) {
            loadLotteryInfo();
        } else if(viewId ==ResourceIds.IdRes.lotteryTabContact) {
            EventTracker.onEvent(appContext, "P002");
            openServiceChat();
        } else if(viewId ==ResourceIds.IdRes.lotteryTabAwards) {
            EventTracker.onEvent(appContext, "P004");
            loadWinHistory();
        } else if(viewId ==ResourceIds.IdRes.lotteryTabHelp) {
            EventTracker.onEvent(appContext, "P003");
            showRules();
        } else if(viewId == ResourceIds.IdRes.bindPhone) {
            EventTracker.onEvent(appContext, "P006");
            openBindPhone();
        } 
    }

    /**
     * Ignores a tap that comes too soon after the previous one or while a reward is still being
     * processed. A tap while the wheel still spins shows a busy toast. Only when none of these
     * apply is requestReward called.
     */
    private void startDraw() {
        if(Util.isFastDoubleClick()) {
            return;
        }
        if(rewarding) {
            return;
        }
        if(nineSquaredView.isRunning()) {
            Toast.makeText(appContext, getResources().getString(ResourceIds.MessageRes.lotteryBusy), Toast.LENGTH_SHORT).show();
            return;
        }
        requestReward();
    }

    /**
     * Reverses onLotteryResult: hides the result view and shows the game panel and the views that
     * setVisibilityAll toggles.
     */
    private void backToGame() {
        resultView.setVisibility(View.GONE);
        gamePanel.setVisibility(View.VISIBLE);
        setVisibilityAll(View.VISIBLE);
    }

    @Override
    public final void onLotteryStopped() {
        // Posted with zero delay, so the reset and the result run after this listener callback
        // returns. A positive product id marks a win, giving result code 10003, the highlighted
        // cell, and the product's icon and name; otherwise the code is 10002.
        gamePanel.postDelayed(new Runnable() {

            @Override
            public void run() {
                nineSquaredView.reset();
                if (rewardInfo.getPrize().getProductId() > 0) {
                    onLotteryResult(10003, "");
                    nineSquaredView.highlight();
                    resultView.showPrize(rewardInfo.getProduct().getIcon(), "获得 " + rewardInfo.getProduct().getName());
                    return;
                }
                onLotteryResult(10002, "");
            }
        }, 0);
    }

    @Override
    protected final void onImagesLoaded() {
        // After the loading dialog is dismissed, the product bitmaps go to the nine-square view
        // and the game panel and title appear.
        collectProductBitmaps();
        dismissDialog();
        gamePanel.setVisibility(View.VISIBLE);
        nineSquaredView.setImages(productBitmaps);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onLotteryResult(int resultCode, String resultText) {
        gamePanel.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultView.showResult(resultCode, resultText);
        // Hides the same views that backToGame shows again.
        setVisibilityAll(View.GONE);
    }

    /**
     * Searches the product list in order for the won product's id and returns its position, or -1
     * when no product matches.
     */
    private int findPrizeIndex() {
        for(int i=0; i<productInfo.getProducts().size(); i++) {
            if(rewardInfo.getPrize().getProductId() == productInfo.getProducts().get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    private void scheduleStop() {
        // 三秒后让九宫格停在中奖商品对应的格子上
        gamePanel.postDelayed(new Runnable() {

            @Override
            public void run() {
                int index = findPrizeIndex();
                // List positions 0–2 map to the same cell, while 3–7 are remapped (3→7, 4→3, 5→6,
                // 6→5, 7→4); any other index passes through unchanged. Example: a won product at
                // position 5 stops the wheel on cell 6.
                if (index == 3) {
                    nineSquaredView.stopAt(7);
                } else if (index == 4) {
                    nineSquaredView.stopAt(3);
                } else if (index == 5) {
                    nineSquaredView.stopAt(6);
                } else if (index == 6) {
                    nineSquaredView.stopAt(5);
                } else if (index == 7) {
                    nineSquaredView.stopAt(4);
                } else {
                    nineSquaredView.stopAt(index);
                }
            }
        }, 3 * 1000);
    }

    @Override
    protected final void onRewardReady() {
        // One participation is used before the wheel starts, and the title is refreshed at once to
        // show the new count.
        participantCount--;
        onDataLoaded();
        nineSquaredView.startRolling();
        // Scheduled after rolling starts, so the wheel spins for three seconds before stopAt is
        // called.
        scheduleStop();
    }

    @Override
    protected final void onDataLoaded() {
        // Returns early when the views are not yet bound; initViews calls this again once
        // titleText exists.
        if (null == titleText) {
            return;
        } else if (participantCount > 0) {
            titleText.setText(Html.fromHtml(String.format(getString(ResourceIds.MessageRes.lotteryTimesLeft), participantCount)));
        } else {
            titleText.setText(Html.fromHtml(String.format(getString(ResourceIds.MessageRes.lotteryNoTimes), remainingCount)));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the inherited updateLayout so the bottom bar follows the new orientation.
        updateLayout();
    }

    @Override
    protected final void onLayoutUpdated() {
        // Portrait puts the bottom bar full width below the prize image. Landscape pins it to the
        // right, vertically centred, below the close button with 20dp side margins. Any other
        // orientation value leaves its params unchanged.
        if (rootView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, ResourceIds.IdRes.lotteryPrizeImage);
            bottomLayout.setLayoutParams(params);
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, ResourceIds.IdRes.lotteryClose);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(Util.dip2px(appContext, 20), 0, Util.dip2px(appContext, 20), 0);
            bottomLayout.setLayoutParams(params);
        }
    }
}

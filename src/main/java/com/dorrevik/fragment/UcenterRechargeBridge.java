/*
 * Lets the recharge page in a BridgeFragment's WebView show and hide a tip dialog, report a
 * payment result, close or step back from the screen, trigger advert clicks and open further web
 * pages. WebView calls these methods off the main thread, so UI work is passed to the fragment's
 * runOnUiThread.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.dialog.ThemedDialog;
import com.dorrevik.util.AdvertClickHandler;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

/**
 * 个人中心支付交互类，用于增加支付回调成功的js交互。
 */
public class UcenterRechargeBridge {
    private static final String TAG = UcenterRechargeBridge.class.getName();

    BridgeFragment mFragment;

    public UcenterRechargeBridge(BridgeFragment fragment) {
        mFragment = fragment;
    }

    /**
     * 用于通知应该提供一个界面提示用户操作
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void showTip(final String toastStr, int status) {
        // Only status 1 shows the tip, as a cancelable message dialog that replaces any tracked
        // one; other status values do nothing.
        if (status == 1) {
            mFragment.runOnUiThread(new Runnable() { public void run() {
            mFragment.showMessageDialog(toastStr, null,
                    true);// 显示进度框
            }});
        }
    }

    /**
     * 用于通知应该关闭提示用户操作界面
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void hideTip(int status) {
        // The status argument is ignored; whatever tracked dialog is showing gets dismissed.
        mFragment.runOnUiThread(new Runnable() { public void run() {
        mFragment.dismissDialog();// 关闭进度框
        }});
    }

    /**
     * 平台用以返回支付结果数据，支付结果对象的json格式字符串
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onResult(final String jsonData) {
        // Success UI and the result report happen only when the data is non-null, starts with '{'
        // and contains the localized recharge-success text; any other payload is dropped with no
        // UI. The dialog is sized from the dialogWidth integer resource in dp and shown untracked,
        // so hideTip does not close it.
        mFragment.runOnUiThread(new Runnable() { public void run() {
        // 充值成功才显示充值成功对话框
        if (jsonData != null && jsonData.startsWith("{")
                && jsonData.contains(mFragment
                        .getAppContext().getString(ResourceIds.MessageRes.rechargeSuccessTip))) {
            ThemedDialog dialog = new ThemedDialog(
                    mFragment.getActivity(),
                    ResourceIds.StyleIds.successDialogTheme);// "充值成功" dialog
            WindowManager.LayoutParams params = dialog
                    .getWindow().getAttributes();
            params.width = Util.dip2px(mFragment.getActivity(),
                    mFragment
                    		.getAppContext().getResources()
                            .getInteger(ResourceIds.IntegerRes.dialogWidth));
            dialog.getWindow().setAttributes(params);
            mFragment.showDialog(dialog,
                    ThemedDialog.class.getName(), null);// 显示"充值成功"的dialog
            // Code 2000 and the raw JSON go to the fragment's reportResult after the dialog has
            // been queued.
            mFragment.reportResult(2000, jsonData);
        }
        }});
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void closeDialog() {
        mFragment.finishActivity();
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void goBack() {
        mFragment.runOnUiThread(new Runnable() { public void run() {
        // The base isBackPressHandled returns false, so the screen closes unless the fragment
        // overrides it to handle back itself.
        if (!mFragment.isBackPressHandled()) {
            mFragment.finishActivity();
        }
        }});
    }

    /**
     * 执行抽奖
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void doLottery(long id,
    		int type,
            String title,
            int displayPos,
            long appId) {
        AdvertClickHandler.handleClick(
        		mFragment.getAppContext(), null, id, type, title,
        		"", displayPos, appId);
    }

    /**
     * 打开h5 webview
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void openWebView(String url) {
        // Starts a new SdkActivity with position value 5, the link and the web view theme, adding
        // NEW_TASK when the context is not an Activity, as Android requires for such launches.
        Intent intent = new Intent();
        intent.putExtra("KEY_POSITION", 5);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_THEME", ResourceIds.StyleIds.webViewTheme);
        intent.setClass(mFragment.getAppContext(), SdkActivity.class);
        if (!(mFragment.getAppContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mFragment.getAppContext().startActivity(intent);
    }

}

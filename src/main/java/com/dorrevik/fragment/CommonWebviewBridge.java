/*
 * Exposes JavaScript-callable methods so the page in a CommonWebviewFragment's WebView can drive
 * native behaviour. It can copy text, set the title, log out, return a lottery result, launch
 * apps, pass advert clicks, open the customer-service menu, and open or close further web pages.
 * Every call reaches the app through the fragment given at construction, using its application
 * context, its host menu fragment when set, and its result and finish helpers. WebView invokes
 * these methods on a background thread, so calls that touch views go through the fragment's
 * runOnUiThread.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.AdvertClickHandler;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.util.List;

/**
 * Downjoy通用webview的Javascript交互接口
 */
class CommonWebviewBridge {
    private CommonWebviewFragment mFragment;

    public CommonWebviewBridge(CommonWebviewFragment fragment) {
        mFragment = fragment;
    }

    /**
     * 复制自定义内容至剪贴板
     */
    @JavascriptInterface
    @SuppressWarnings({"deprecation", "unused"})
    public void copyToClipboard(final String copied, final String toastStr) {
        // When the clipboard service lookup returns null, nothing is copied and no toast appears;
        // otherwise the page's toast text is shown, falling back to the packaged copy-success
        // message when it is null or empty.
        mFragment.runOnUiThread(new Runnable() { public void run() {
        ClipboardManager cm = (ClipboardManager) mFragment.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setText(copied);

            if (!TextUtils.isEmpty(toastStr)) {
                Toast.makeText(mFragment.getAppContext(), toastStr, Toast.LENGTH_LONG)
                .show();
            } else {
                Toast.makeText(mFragment.getAppContext(),
                        ResourceIds.MessageRes.copySuccess,
                        Toast.LENGTH_LONG).show();

            }
        }
        }});
    }

    /**
     * 设置窗口标题
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void setActionBarTitle(final String title) {
        mFragment.runOnUiThread(new Runnable() { public void run() {
        mFragment.setActionBarTitle(title);
        }});
    }

    /**
     * 注销
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void logout() {
        mFragment.runOnUiThread(new Runnable() { public void run() {
        mFragment.logout();
        }});
    }
    
    /**
    * 领取抽奖结果
    */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void getLotteryResult(boolean success) {
        // The result is set before finishing so the caller that started this activity for a result
        // receives code 2000 with the GET_REWARD_KEY flag.
        Intent data = new Intent();
        data.putExtra("GET_REWARD_KEY", success);// 得奖的话返回 true
                                                 // ，否则返回false
        mFragment.setActivityResult(2000, data);
        mFragment.finishActivity();
    }

    /**
     * 启动应用
     */
    @JavascriptInterface
    @SuppressWarnings({"unused", "deprecation"})
    public void startApp(String pkgName) {
        try {
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher entry, which ends the call quietly; any exception is also swallowed, so the
            // page gets no error back.
            Intent i = mFragment.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
            if (i == null) {
                return;
            }
            i.setAction(Intent.ACTION_MAIN);
           i.addCategory(Intent.CATEGORY_LAUNCHER);
           // NEW_TASK is needed because the launch goes through the application context rather
           // than an Activity.
           i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           mFragment.getAppContext().startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * 执行抽奖
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void doLottery(long id,
    		int relationType,
            String title,
            int displayPos,
            long appId) {
        AdvertClickHandler.handleClick(
        		mFragment.getAppContext(), null, id, relationType, title,
        		"", displayPos, appId);
    }

    /**
     * 客服中心
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void gotoCustomer() {
        mFragment.runOnUiThread(new Runnable() { public void run() {
			UserTO user = Util.getUserTO(mFragment.getAppContext());
			// Acts only when a host menu fragment and a user record both exist; each entry of the
			// customer-service type is clicked with its list index, so duplicate entries each
			// fire.
			if (mFragment != null && mFragment.host != null && null != user) {
				List<DrogueMenuTo> menuList = mFragment.host.menuList;
				for (int i = 0; i < menuList.size(); i++) {
					// 类型8为客服中心菜单
					if (menuList.get(i).getType() == ServiceMenuFragment.TYPE_FAB_MENU) {
						mFragment.host.onMenuItemClick(menuList.get(i), i);
					}
				}
			}
        }});
    }

    /**
     * 打开h5 webview
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void openWebView(final String url) {
        // With a host, the link opens inside its menu; without one, a standalone SdkActivity is
        // started with the link, position value 5 and the web view theme.
        if (mFragment.host != null) {
            mFragment.runOnUiThread(new Runnable() { public void run() {
            mFragment.host.openLink("", url);
            }});
        } else {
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

    /**
     * 关闭h5 webview
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void closeWebView(final String url) {
        mFragment.runOnUiThread(new Runnable() { public void run() {
        // With a host, it steps back and then passes the url to openAppOrLink. Without one, the
        // substring result=true picks the toast: "...?result=true&x=1" shows success, while
        // "...result=false" or no result parameter shows failure, then the activity closes.
        if (mFragment.host != null) {
            mFragment.host.goBack();
            mFragment.host.openAppOrLink("", url, "");
        } else {
            if (url.contains("result=true")) {
                Toast.makeText(mFragment.getAppContext(),
                        mFragment.getAppContext().getString(ResourceIds.MessageRes.webResultSuccess),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mFragment.getAppContext(),
                        mFragment.getAppContext().getString(ResourceIds.MessageRes.webResultFailure),
                        Toast.LENGTH_LONG).show();
            }
            mFragment.finishActivity();
        }
        }});
    }

}

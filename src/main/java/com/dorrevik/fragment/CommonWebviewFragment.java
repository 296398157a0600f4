/*
 * Web page screen shown inside the floating menu (arguments _url/_title) or alone
 * (KEY_LINK/KEY_TITLE). onCreateView builds the title bar and the WebView once, installs the JS
 * bridge and loads the URL. Subclasses change the title, URL and bridge by overriding pageTitle,
 * pageUrl and addBridge. Bridge calls that touch the UI go through runOnUiThread. Back first walks
 * the page history.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevik.Dorrevik;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.widget.TitleLayer;

/**
 * 通用网页界面：在浮动菜单内（参数_url/_title）或独立显示在SdkActivity中（KEY_LINK/KEY_TITLE）。
 * 网页通过{@link CommonWebviewBridge}与SDK交互。
 */
public class CommonWebviewFragment extends DialogHostFragment {

    /** 网页中桥接对象的名字 */
    public static final String JS_NAME = "dorrevik";

    /** 网页登录(KEY_POSITION 10)到达此地址时带地址返回登录界面 */
    static final String WEB_LOGIN_CALLBACK = "/webLoginCallback";

    /**
     * Shared by all instances to post bridge calls onto the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private View rootView;
    private TitleLayer titleLayer;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call, so the page keeps its state when the fragment view is
        // recreated.
        if (rootView == null) {
            Bundle args = getArguments();
            rootView = inflater.inflate(ResourceIds.LayoutRes.common_webview, null);
            titleLayer = (TitleLayer) rootView.findViewById(ResourceIds.IdRes.web_title);
            titleLayer.setTitleBackgroundColor(appContext.getResources().getColor(ResourceIds.ColorRes.title_background));
            titleLayer.setTitle(pageTitle(args));
            titleLayer.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            titleLayer.showBackButton();
            webView = (WebView) rootView.findViewById(ResourceIds.IdRes.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            // Position 10 marks web login, the only mode that watches for the callback address.
            final boolean webLogin = args.getInt("KEY_POSITION") == 10;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Any URL containing the callback path ends web login. For example, a redirect
                    // to ".../webLoginCallback?code=1" returns RESULT_OK with that full URL in
                    // KEY_LINK and closes the activity, and LoginHostFragment hands it to the
                    // authorized login when the request code is 1003.
                    if (webLogin && url != null && url.contains(WEB_LOGIN_CALLBACK)) {
                        Intent data = new Intent();
                        data.putExtra("KEY_LINK", url);
                        setActivityResult(Activity.RESULT_OK, data);
                        finishActivity();
                        return true;
                    }
                    // Returning false lets the WebView load every other URL itself.
                    return false;
                }
            });
            // The bridge is added before loadUrl, so the first page load can already see it.
            addBridge(webView);
            webView.loadUrl(pageUrl(args));
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * _title takes priority when both key sets are present, and the same holds for _url in
     * pageUrl.
     */
    String pageTitle(Bundle args) {
        return args.containsKey("_title") ? args.getString("_title") : args.getString("KEY_TITLE");
    }

    String pageUrl(Bundle args) {
        return args.containsKey("_url") ? args.getString("_url") : args.getString("KEY_LINK");
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    void addBridge(WebView view) {
        view.addJavascriptInterface(new CommonWebviewBridge(this), JS_NAME);
    }

    /** 网页的JS调用在JavaBridge线程上，操作界面的部分须转到主线程 */
    final void runOnUiThread(Runnable action) {
        // Runs at once when already on the main thread, and otherwise posts to the main-looper
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            UI_HANDLER.post(action);
        }
    }

    /** 按当前屏幕方向重新布局 */
    public void applyOrientation() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    /** 退出浮动菜单的全屏模式 */
    public void exitFullscreen() {
        // host is null when the page is shown alone, and then there is no fullscreen to leave.
        if (host != null && host.isFullscreen()) {
            host.setFullscreen(false);
        }
    }

    public void setActionBarTitle(String title) {
        if (titleLayer != null) {
            titleLayer.setTitle(title);
        }
    }

    /** 网页中注销：退出登录并关闭界面 */
    public void logout() {
        // Logs out first, then closes the floating menu's activity if there is a host, or this
        // fragment's activity otherwise.
        Dorrevik.getInstance().logout(appContext);
        if (host != null) {
            host.closeActivity();
        } else {
            finishActivity();
        }
    }

    @Override
    public boolean isBackPressHandled() {
        // Back goes through the WebView history first. Only when there is no history does the host
        // handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}

/*
 * Payment page built on the common web page. It picks the server-order URL or the game-order URL
 * from the arguments and gives the page a recharge bridge. It sends the first payment result to
 * the game's payment listener, and sends 2002 on destroy if no result came before.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

/**
 * 支付网页：KEY_POSITION 1按游戏的订单参数下单支付，111支付服务端已建的订单(KEY_ORDER_NO)。
 * 网页通过{@link UcenterRechargeBridge}通知结果：成功时回调2000，未支付就离开时回调2002。
 */
public class BridgeFragment extends CommonWebviewFragment {

    /** 支付结果只回调一次 */
    private boolean reported;

    @Override
    String pageTitle(Bundle args) {
        return appContext.getString(ResourceIds.MessageRes.pay_title);
    }

    @Override
    String pageUrl(Bundle args) {
        // With no saved user the token is an empty string, and the URL is still built.
        UserTO user = Util.getUserTO(appContext);
        String token = user == null ? "" : user.getToken();
        // If KEY_ORDER_NO is present, an order already made by the server is paid. Otherwise the
        // order is built from the game's amount, product, transaction and role arguments.
        if (args.containsKey("KEY_ORDER_NO")) {
            return UrlBuilder.buildServerPayUrl(appContext, token, args.getString("KEY_ORDER_NO"));
        }
        return UrlBuilder.buildPayUrl(appContext, token, args.getFloat("KEY_MONEY"),
                args.getString("KEY_PRDUCTNAME"), args.getString("KEY_BODY"), args.getString("KEY_TRANS_NO"),
                args.getString("KEY_TRANS_EXT"), args.getString("KEY_TRANS_ZONEID"),
                args.getString("KEY_TRANS_ZONENAME"), args.getString("KEY_TRANS_ROLEID"),
                args.getString("KEY_TRANS_ROLENAME"));
    }

    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    void addBridge(WebView view) {
        view.addJavascriptInterface(new UcenterRechargeBridge(this), JS_NAME);
    }

    /**
     * Only the first call reaches the listener. After the bridge reports a success, the 2002 sent
     * from onDestroy is dropped.
     */
    final void reportResult(int code, String data) {
        if (reported) {
            return;
        }
        reported = true;
        if (CallbackHolder.paymentListener != null) {
            CallbackHolder.paymentListener.callback(code, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super, so leaving the page before any result reports a cancelled payment to
        // the game.
        reportResult(2002, "取消支付");
    }
}

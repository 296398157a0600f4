/*
 * Removes the WebView session cookies and flushes the cookie store.
 */
package com.dorrevik.util;

import android.webkit.CookieManager;

/**
 * 网页会话的缓存：SDK网页（会员中心、支付页等）登录后留下的会话cookie。
 */
public final class SessionCache {

    private SessionCache() {
    }

    /** 清除网页会话，退出游戏后不再带旧会话打开网页 */
    public static void clear() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookies(null);
        // Writes the removal to storage now rather than at the next sync.
        cookieManager.flush();
    }
}

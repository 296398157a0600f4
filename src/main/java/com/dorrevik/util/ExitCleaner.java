/*
 * Stops the polling service through ServiceController and hides the float view. Without a Dorrevik
 * instance, only the service is stopped.
 */
package com.dorrevik.util;

import android.content.Context;

import com.dorrevik.Dorrevik;
import com.dorrevik.service.PollingService;

/**
 * 退出游戏时释放SDK占用的资源：停止消息轮询服务，移除浮动按钮。
 */
public final class ExitCleaner {

    private ExitCleaner() {
    }

    public static void cleanUp(Context context) {
        ServiceController.stopService(context, PollingService.class, PollingService.ACTION);
        Dorrevik sdk = Dorrevik.getInstance();
        if (sdk != null) {
            sdk.hideFloatView();
        }
    }
}

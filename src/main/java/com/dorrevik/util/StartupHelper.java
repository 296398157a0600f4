/*
 * Creates the shared request queue, then the image loader built on it, before either is first
 * needed.
 */
package com.dorrevik.util;

import android.content.Context;

import com.dorrevik.data.request.RequestQueueHelper;

/**
 * SDK启动时准备网络请求队列和图片加载器
 */
public final class StartupHelper {

	private StartupHelper() {
	}

	public static void init(Context context) {
		RequestQueueHelper.getQueue(context);
		ImageUtil.getImageLoader(context);
	}
}

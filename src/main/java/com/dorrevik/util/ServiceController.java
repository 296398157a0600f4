/*
 * Builds an explicit intent for the given service class that also carries the given action, then
 * starts or stops that service with it.
 */
package com.dorrevik.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * 启动和停止SDK的后台服务
 */
public final class ServiceController {

	private ServiceController() {
	}

	public static void startService(Context context, Class<? extends Service> cls, String action) {
		Intent intent = new Intent(action);
		// setClass makes the intent explicit, so the action alone does not choose the target.
		intent.setClass(context, cls);
		context.startService(intent);
	}

	public static void stopService(Context context, Class<? extends Service> cls, String action) {
		Intent intent = new Intent(action);
		intent.setClass(context, cls);
		context.stopService(intent);
	}
}

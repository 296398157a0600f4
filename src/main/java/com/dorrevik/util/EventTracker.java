package com.dorrevik.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: events are only written to the log.
 * 统计事件，写入日志。release（退出游戏）之后不再记录。
 */
public final class EventTracker {

	private static final String TAG = "EventTracker";

	private static boolean sReleased = false;

	private EventTracker() {
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static synchronized void onEvent(Context context, String eventId, String label) {
		if (sReleased) {
			return;
		}
		Log.d(TAG, label == null ? eventId : eventId + ":" + label);
	}

	/** 注销时记录 */
	public static void reportLogout() {
		onEvent(null, "LOGOUT");
	}

	public static synchronized void release() {
		sReleased = true;
	}
}

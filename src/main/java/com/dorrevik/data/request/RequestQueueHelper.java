/*
 * Lazily creates one process-wide Volley queue under a class lock; add forwards requests to it.
 */
package com.dorrevik.data.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * SDK唯一的Volley请求队列
 */
public final class RequestQueueHelper {

	private static RequestQueue sQueue;

	private RequestQueueHelper() {
	}

	public static synchronized RequestQueue getQueue(Context context) {
		// The queue is built from the application context rather than the caller's context, which
		// may be a short-lived Activity.
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sQueue;
	}

	public static void add(Context context, Request<?> request) {
		getQueue(context).add(request);
	}
}

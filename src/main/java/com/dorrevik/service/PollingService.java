/*
 * While a user is logged in and a Dorrevik instance exists, fetches the message list once every
 * INTERVAL on the main looper. Each poll joins the type ids saved under "dj_KEY_MSG_TYPES" into a
 * comma-separated category list. An answer with code 2000 and a non-null message list is passed to
 * setAllMsgToHint. The service stops itself at the first poll that finds no user or no instance,
 * and onDestroy removes the pending poll.
 */
package com.dorrevik.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.Dorrevik;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.CenterMessageListTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录期间定时拉取消息列表，有新消息时更新浮窗并弹出提示。注销或不再登录时停止。
 */
public class PollingService extends Service {

	public static final String ACTION = "action.dorrevik.polling.service";

	/** 拉取间隔 */
	static final long INTERVAL = 60 * 1000L;

	/**
	 * The handler is bound to the main looper, so every poll runs on the main thread, whichever
	 * thread started the service.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mPoll = new Runnable() {

		@Override
		public void run() {
			poll();
			// The next poll is scheduled as soon as this request is queued, not when its answer
			// arrives. A poll at 0 s schedules the next one for 60 s, however long the reply
			// takes.
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any pending poll is removed before posting again, so repeated start commands never run
		// two polling chains. Each start also polls at once.
		mHandler.removeCallbacks(mPoll);
		mHandler.post(mPoll);
		// START_STICKY asks the system to recreate the service after it is killed, which restarts
		// the polling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mPoll);
		super.onDestroy();
	}

	private void poll() {
		UserTO user = Util.getUserTO(this);
		if (user == null || Dorrevik.getInstance() == null) {
			stopSelf();
			return;
		}
		List<MsgTypeTo> types = (List<MsgTypeTo>) Util.getObject(this, "dj_KEY_MSG_TYPES",
				new TypeToken<List<MsgTypeTo>>() {}.getType());
		StringBuilder categories = new StringBuilder();
		if (types != null) {
			for (MsgTypeTo type : types) {
				// A comma goes only before ids after the first. For example, types 3, 5 and 8 give
				// "3,5,8", and a null or empty list gives "".
				categories.append(categories.length() > 0 ? "," : "").append(type.getTypeId());
			}
		}
		String url = UrlBuilder.buildMsgTypeListUrl(this, user.getToken(), categories.toString());
		RequestQueueHelper.add(this, new ApiRequest<CenterMessageListTO>(Request.Method.GET, url,
				new Response.Listener<CenterMessageListTO>() {

					@Override
					public void onResponse(CenterMessageListTO response) {
						Dorrevik instance = Dorrevik.getInstance();
						// Any other code, and every network error, is ignored until the next poll.
						if (instance != null && Long.valueOf(2000L).equals(response.getCode())
								&& response.getMessages() != null) {
							instance.setAllMsgToHint(new ArrayList(response.getMessages()), true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, null, CenterMessageListTO.class));
	}
}

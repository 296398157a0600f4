/*
 * Keeps each user's read state for message-center messages in shared preferences and asks the
 * server to mark messages read. The key "dcn_message_type_status_pre" + message id + UserHashUtil
 * hash of the user stores the typeStatus last marked read. markMessageRead writes that key through
 * saveMessageStatus. clearReadMessageFlag and isMessageStatusSaved compare a message's current
 * typeStatus against it. After a successful read request, requestMessageUpdate and markMessageRead
 * can call syncMessageHints, which fetches messages for the cached type ids and hands them to the
 * Dorrevik singleton. MessageReceiver wraps a broadcast receiver for MESSAGE_BROADCAST_ACTION so a
 * screen can react to message broadcasts.
 */
package com.dorrevik.fragment.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.Dorrevik;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.CenterMessageListTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.CheckReadMessageTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.UserHashUtil;
import com.dorrevik.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public final class MessageHelper {
	
	/**
	 * The sender in sendMessageBroadcast and the filter in register both use this action, so they
	 * must share the same value.
	 */
	public static final String MESSAGE_BROADCAST_ACTION = "com.dorrevik.sdk.BROADCAST_MESSAGE";

	
	
	//消息广播的注册与注销
	public static final class MessageReceiver {

		/**
		 * This is null while nothing is registered; register and unregister use it as their guard,
		 * so one MessageReceiver holds at most one receiver.
		 */
		private BroadcastReceiver receiver = null;
		
		//注册
		public final void register(Context context,
				final MessageCallback callback) {
			// A second register call while registered is ignored, and the first callback stays in
			// effect.
			if(receiver != null) return;
			receiver = new BroadcastReceiver() {
				
				public void onReceive(Context context, Intent intent) {
					// The callback only learns that a broadcast arrived; nothing is read from the
					// intent.
					if(callback != null)callback.onMessageReceived();
				}
			};
			
			IntentFilter filter=new IntentFilter();
			filter.addAction(MESSAGE_BROADCAST_ACTION);
			context.registerReceiver(receiver, filter);
		}
		
		/**
		 * Calling this when nothing is registered does nothing; otherwise it unregisters the
		 * receiver that register created and resets the guard.
		 */
		public final void unregister(Context context) {
			if(receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
			
		}
		
		//发送消息广播
		private static void sendMessageBroadcast(Context context) {
			// The intent carries only the action, with no extras.
			Intent intent = new Intent();
			intent.setAction(MESSAGE_BROADCAST_ACTION);
			context.sendBroadcast(intent);
		}
	}
	
	
	
	/**消息成功回调*/
	public interface MessageCallback {
		void onMessageReceived();
	}
	
	//清除已读 通过flag 和typStatus
	public static void clearReadMessageFlag(Context context,  CenterMessageTO message) {
		// An empty or "0" status flag means there is nothing to clear, so the method returns
		// before any preference lookup.
		if(TextUtils.isEmpty(message.getStatusFlag()) || message.getStatusFlag().equalsIgnoreCase("0"))return;
		boolean clear = false;
		long id = message.getId();
		String typeStatus = message.getTypeStatus();
		UserTO to = Util.getUserTO(context);
		if(to != null){
			// For example, id 42 and user hash H read the key "dcn_message_type_status_pre42H".
			String userStatus = Util.getFromSharedPreferences("dcn_message_type_status_pre" +id+ UserHashUtil.hash(to), context);
			// The flag is cleared only when the stored status equals the message's current
			// typeStatus, ignoring case; a new typeStatus from the server no longer matches, so
			// the message shows as unread again.
			if(!TextUtils.isEmpty(typeStatus) && userStatus.equalsIgnoreCase(typeStatus)){
				clear = true;
			}
		}
		if(clear){
			// Only the passed object is changed; nothing is persisted here.
			message.setStatusFlag("0");
		}
	}
	
	/**
	 * This is called after a successful markMessageRead; with no logged-in user, nothing is
	 * stored.
	 */
	private static void saveMessageStatus(Context context,  long id, String typeStatus){
		UserTO to = Util.getUserTO(context);
		if(to != null){
			Util.sharedPreferencesSave("dcn_message_type_status_pre" + id + UserHashUtil.hash(to) , typeStatus, context);
		}
	}
	
	//过滤展示的消息
	public static List<CenterMessageTO> filterVisibleMessages(Context context, List<CenterMessageTO> msgs ){
		final List<CenterMessageTO> ret = new ArrayList<CenterMessageTO>();
		for (int i = 0; i < msgs .size(); i++) {
			// A message stays visible unless its "dj_KEY_SETTING_PREFIX_" + id preference is
			// false; with the default true, messages with no saved setting are shown. The input
			// list is left unchanged.
			boolean canshow = Util.getFromSharedPreferences(context, "dj_KEY_SETTING_PREFIX_" + msgs.get(i).getId(), true);
			if (canshow) {
				ret.add(msgs.get(i));
			}
		}
		return ret;
	}
	
	//对比本地保存的状态和typeStatus 一致表示已读
	private static boolean isMessageStatusSaved(Context context, long id,String typeStatus){
		boolean saved = false;
		UserTO to = Util.getUserTO(context);
		if(to != null){
			String userStatus = Util.getFromSharedPreferences("dcn_message_type_status_pre" +id+ UserHashUtil.hash(to) , context);
			if(!TextUtils.isEmpty(typeStatus) && userStatus.equalsIgnoreCase(typeStatus)){
				saved = true;
			}
		}
		return saved;
	}
	
	//移除过期消息
	public static List<CenterMessageTO> removeExpiredMessages(Context context, List<CenterMessageTO> msgs ){
		// This list collects the messages to drop from msgs.
		List<CenterMessageTO> result = new ArrayList<CenterMessageTO>();
		for (int i = 0; i < msgs .size(); i++) {
			// Every message, removed or kept, also goes through clearReadMessageFlag.
			CenterMessageTO currentMessage = msgs.get(i);
			// Only entries with id 8888 are checked for expiry; all others are kept.
			if(msgs.get(i).getId() == 8888L){
				String flowSpPrefix = "dj_MESSAGE_SP_KEY";
				// For example, a stored time of 1000 removes a message with expireTime 900 and
				// keeps one with 1200. With no stored value (default 0), the message is removed
				// only when expireTime is 0 or less.
				long expiredTime = Util.getFromSharedPreferences(flowSpPrefix+currentMessage.getBusinessId(), context, 0L);
				if(currentMessage.getExpireTime() <= expiredTime){
					result.add(currentMessage);
				}
			}
			//清除已读消息的标记
			clearReadMessageFlag(context, currentMessage);
			
		}
		// The caller's list is changed in place and returned. Removal relies on CenterMessageTO
		// equality.
		msgs.removeAll(result);
		return msgs;
	}
	
	//按业务id标记已读
	public static void requestMessageUpdate(Context context, long businessId ) {
		UserTO user = Util.getUserTO(context);
		if(user == null) return;
		// Business id 113 never triggers a request.
		if(businessId == 113L) return;
		Uri uri = UrlBuilder.buildSetReadByBusinessUrl(context, user.getToken(), businessId,user.getMid());
		// The POST response body is ignored. Success refreshes the hints, and errors do nothing.
		RequestQueueHelper.add(context, new StringRequest(Request.Method.POST, uri.toString(), new Response.Listener<String>() {
			
			// This is fixed to true, so every successful response triggers syncMessageHints.
			final boolean syncHints = true;

			private void syncMessageHints() {
				if (syncHints)
					MessageHelper.syncMessageHints(context);
			}
			
			@Override
			public void onResponse(String response) {
				syncMessageHints();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}));
	}
	
	
	//标记单条消息已读
	public static void markMessageRead(Context context, CenterMessageTO msg, boolean refresh) {
		UserTO user = Util.getUserTO(context);
		if(user == null) return;
		Uri uri = UrlBuilder.buildSetReadUrl(context, user.getToken(), user.getMid(), msg.getBusinessId(), msg.getCategory(), user.getMid());
		// On success the local status is saved, so later clearReadMessageFlag calls treat the
		// message as read; refresh decides whether hints are refetched.
		RequestQueueHelper.add(context, new ApiRequest<CheckReadMessageTO>(Request.Method.GET, uri.toString(), new Response.Listener<CheckReadMessageTO>() {
			
			final boolean syncHints = refresh;

			private void syncMessageHints() {
				if (syncHints)
					MessageHelper.syncMessageHints(context);
			}
			
			@Override
			public void onResponse(CheckReadMessageTO response) {
				// The status is saved whatever CheckReadMessageTO contains.
				saveMessageStatus(context, msg.getId(), msg.getTypeStatus());
				syncMessageHints();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}, null,CheckReadMessageTO.class));
	}
	
	
	//拉取消息列表并更新消息提示
	public static void syncMessageHints(final Context context) {
		UserTO user = Util.getUserTO(context);
		if(user == null) return;
		// Message types are read from the cached "dj_KEY_MSG_TYPES" object; a missing cache is
		// treated as an empty list.
		List<MsgTypeTo> msgs = (List<MsgTypeTo>) Util.getObject(context, "dj_KEY_MSG_TYPES",
				new TypeToken<List<MsgTypeTo>>() {}.getType());
		if(msgs == null) msgs = new ArrayList<MsgTypeTo>();
		// Type ids are joined with commas and the trailing comma is cut. For example, ids 3, 5 and
		// 9 build "3,5,9," and become "3,5,9"; with no types, an empty categories value is sent.
		String categories = "";
		if(msgs.size() != 0){
			for (int i = 0; i < msgs.size(); i++) {
				categories = categories + msgs.get(i).getTypeId() + ",";
			}
		}
		if(categories.length()>0){
			categories = categories.substring(0, categories.length()-1);
		}
		final String urlstring = UrlBuilder.buildMsgTypeListUrl(context, user.getToken(), categories );
		RequestQueueHelper.add(context, new ApiRequest<CenterMessageListTO>(Request.Method.GET, urlstring, new Response.Listener<CenterMessageListTO>() {
			@Override
			public void onResponse(CenterMessageListTO response) {
				handleMessageList(response);
			}

			private void handleMessageList(CenterMessageListTO response) {
				
				// Only response code 2000 forwards the messages; any other code leaves the hints
				// untouched.
				if (response.getCode().longValue() == 2000L) {
					Dorrevik.getInstance().setAllMsgToHint(response.getMessages(), false);
				} 
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		},  null,CenterMessageListTO.class));
	}
	
}

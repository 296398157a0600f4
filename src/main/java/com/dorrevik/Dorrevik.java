/*
 * Serves as the entry point of an Android game SDK: a main-thread singleton keeps merchant and app
 * credentials in static fields, starts an InitManager, and then offers login, payment,
 * member-center, exit, logout, user-info and role-report calls. Screen calls pass a double-click
 * guard and, where needed, network and login checks. They park their listener in a CallbackHolder
 * static field and post an Intent to SdkActivity, whose KEY_POSITION extra picks the screen. A
 * floating button (FloatView) is shown or hidden from resume, pause and login state under LOCK,
 * and unread message counts flow from setAllMsgToHint through setNewMsgNum to
 * setNewMsgNumForFloating, which updates the button and may pop a hint. Hosts call
 * getInstance(activity, ...) first, then resume and pause from their Activity, and destroy from
 * onDestroy.
 */
package com.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.activity.SdkLoadActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrevik.common.ActivityChecker;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.fragment.InitManager;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.Util;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.WindowCleaner;
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.StartupHelper;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.AppKeyProvider;
import com.dorrevik.util.HashUtil;
import com.dorrevik.util.ServiceController;
import com.dorrevik.widget.FloatView;
import com.dorrevik.widget.MessageHintHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SDK访问接口，每个方法具体信息参见每个方法的接口说明
 */
public class Dorrevik {

	/**
	 * Reached only from getInstance(Activity, ...) while mInstance is null. Only the application
	 * context is kept as mContext, and Util.init runs before the Util and AppKeyProvider lookups
	 * that follow.
	 */
	private Dorrevik(Activity activity, String merchantId, String appId, String serverSeqNum, String appKey, InitListener listener) {
		mContext = activity.getApplicationContext();
		Util.init(mContext);
		Dorrevik.sMerchantId = merchantId;
		Dorrevik.sAppId = appId;
		Dorrevik.sServerSeqNum = serverSeqNum;
		Dorrevik.sAppKey = appKey;
		CallbackHolder.initListener = listener;
		mChannelId = Util.getPackageChannel(mContext);
		mDeviceId = AppKeyProvider.getDeviceId(mContext);
		// mHandler must exist before any runOnUiThread call, which posts to it without a null
		// check.
		initHandler();
		StartupHelper.init(mContext);
		// 创建并启动游戏初始化管理对象
		mInitManager = new InitManager(activity);
		mInitManager.start();
	}

	/**
	 * Guards mAddFloatButton together with the attach and remove calls on mFloatView in
	 * showFloatingButton and hideFloatingButton.
	 */
	private static final Object LOCK = new Object();

	/**
	 * setNewMsgNum reads the preference key "dj_KEY_SETTING_ALL_MSG", which begins with this
	 * prefix.
	 */
	public static final String DJ_PREFIX_STR = "dj_";

	/**
	 * 浮窗初始位置：屏幕左上角
	 */
	public static final int LOCATION_LEFT_TOP = 0;
	/**
	 * 浮窗初始位置：屏幕左边垂直居中
	 */
	public static final int LOCATION_LEFT_CENTER_VERTICAL = 1;
	/**
	 * 浮窗初始位置：屏幕左下角
	 */
	public static final int LOCATION_LEFT_BOTTOM = 2;
	/**
	 * 浮窗初始位置：屏幕右上角
	 */
	public static final int LOCATION_RIGHT_TOP = 3;
	/**
	 * 浮窗初始位置：屏幕右边垂直居中
	 */
	public static final int LOCATION_RIGHT_CENTER_VERTICAL = 4;
	/**
	 * 浮窗初始位置：屏幕右下角
	 */
	public static final int LOCATION_RIGHT_BOTTOM = 5;

	/**
	 * SDK版本号
	 */
	public static final String VERSION_NAME = "4.5.1";

	/**
	 * 登录成功的Action
	 */
	public static final String ACTION_LOGIN_SUCCESS = "ACTION_LOGIN_SUCCESS";

	/**
	 * setInitLocation can overwrite this with any int; nothing here checks the 0 to 5 range of the
	 * LOCATION_ constants.
	 */
	private int mInitLocation = LOCATION_RIGHT_BOTTOM;

	/**
	 * Set by getInstance(Activity, ...) and nulled by clearInstance, destroy and
	 * finishGameActivity.
	 */
	private static Dorrevik mInstance;

	/**
	 * Last unread count, written by initLocalUnReadMsgNum and setNewMsgNumForFloating and returned
	 * by getNewMsgNum.
	 */
	private int mMsgNum = 0;

	/**
	 * 登录成功后，是否显示浮窗
	 */
	private boolean mShowDorrevikIconAfterLogin = true;
	/**
	 * 自定义是否显示浮窗
	 */
	private boolean mShowFloatView = true;

	/**
	 * 用户id
	 */
	private String mUserId = "null";

	/**
	 * The credentials are static so the static getters work without an instance. They outlive
	 * clearInstance and destroy until the next construction replaces them.
	 */
	private static String sMerchantId = null;

	private static String sAppId = null;

	private static String sServerSeqNum = null;

	private static String sAppKey = null;
	/**
	 * 游戏渠道
	 */
	private String mChannelId = "null";

	private String mDeviceId = "null";

	/**
	 * 获取分析数据的时间
	 */
	private String mTime = "null";

	private Context mContext;

	private Handler mHandler;

	private FloatView mFloatView;

	private Activity mActivity;

	/**
	 * True while the button counts as attached, so repeated resume calls do not attach it twice;
	 * hideFloatingButton resets it.
	 */
	private boolean mAddFloatButton = false;
	/**
	 * 游戏初始化管理对象
	 */
	private static InitManager mInitManager;

	/**
	 * 是否缓存浮窗中的Fragment
	 */
	public boolean isCacheFloatFragment  = true;
	
	public boolean isWebLayerSoftware = false;
	
	/**
	 * R文件的路径
	 */
	public String rFilePath = "";

	/**
	 * 通过SdkLoadActivity加载SDK
	 * @param context	上下文
	 * @param merchantId	商户ID
	 * @param appId	游戏ID
	 * @param serverSeqNum	服务器序号
	 * @param appKey	游戏的安全码
	 * @param listener	SDK初始化的监听器
	 */
	@Deprecated
	public static synchronized void initDorrevik(Context context, String merchantId, String appId, String serverSeqNum,
			String appKey, InitListener listener) {
		// Credentials are not stored here. They travel to SdkLoadActivity inside a "CPINFO"
		// bundle, and NEW_TASK allows a non-Activity context to start it.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		intent.putExtra("CPINFO", b);
		b.putString("MERCHANT_ID", merchantId);
		b.putString("APP_ID", appId);
		b.putString("SERVER_SEQ_NUM", serverSeqNum);
		b.putString("APP_KEY", appKey);
		CallbackHolder.loadInitListener = listener;
		intent.setClass(context, SdkLoadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 建议改为使用 initDorrevik(Context context, String merchantId, String appId, String serverSeqNum,
			String appKey, InitListener listener)
	 * @param activity	当前界面的上下文
	 * @param merchantId	商户ID
	 * @param appId	游戏ID
	 * @param serverSeqNum	服务器序号，只能为数字
	 * @param appKey	游戏的安全码
	 * @param listener	SDK初始化的监听器
	 * @return	Downjoy实例
	 */
	@Deprecated
	public static synchronized Dorrevik getInstance(Activity activity, String merchantId, String appId, String serverSeqNum,
			String appKey, InitListener listener) {
		// Checked before the thread check: "0012" passes, while "", null or "12a" throws.
		if (TextUtils.isEmpty(serverSeqNum) || !TextUtils.isDigitsOnly(serverSeqNum)) {
			throw new IllegalArgumentException("serverSeqNum只能为数字");
		}
		throwIfNotOnMainThread("Dorrevik getInstance");
		// The listener is overwritten on every call, even when an instance already exists.
		CallbackHolder.initListener = listener;
		// Only the first call builds the instance. Later calls ignore their credentials and report
		// completion at once to the new listener.
		if (mInstance == null) {
			mInstance = new Dorrevik(activity, merchantId, appId, serverSeqNum, appKey, listener);
		}
		else {
			if (null != listener) {
				listener.onInitComplete();
			}
		}

		return mInstance;
	}

	/**
	 * Null until the first construction, and not cleared by clearInstance or destroy.
	 */
	public static InitManager getInitManager() {
		return mInitManager;
	}

	/**
	 * 得到唯一实例
	 * @return	Downjoy实例
	 */
	public static Dorrevik getInstance() {
		return mInstance;
	}

	/**
	 * 清除唯一实例
	 */
	public static void clearInstance() {
		// Drops only the reference; unlike destroy it does not stop the polling service or remove
		// the floating button.
		mInstance = null;
	}

	/**
	 * 获取商家id
	 * @return 商家id，默认为空字符串
	 */
	public static String getMerchantId() {
		// Null and empty values both come back as "", and the other three getters do the same.
		if(TextUtils.isEmpty(sMerchantId)) {
			return "";
		}
		return sMerchantId;
	}

	/**
	 * 获取游戏id
	 * @return 游戏id，默认为空字符串
	 */
	public static String getAppId() {
		if(TextUtils.isEmpty(sAppId)) {
			return "";
		}
		return sAppId;
	}

	/**
	 * 获取appKey
	 * @return appKey，默认为空字符串
	 */
	public static String getAppKey() {
		if(TextUtils.isEmpty(sAppKey)) {
			return "";
		}
		return sAppKey;
	}

	/**
	 * 获取服务器序号
	 * @return 服务器序号，默认为空字符串
	 */
	public static String getServerSeqNum() {
		if(TextUtils.isEmpty(sServerSeqNum)) {
			return "";
		}
		return sServerSeqNum;
	}

	/**
	 * 在Activity#onDestroy中调用。
	 */
	public void destroy() {
		// Process-wide state is reset as well: the polling service stops, the database closes, and
		// UrlBuilder goes back to https outside test mode.
		ServiceController.stopService(mContext, PollingService.class, PollingService.ACTION);
		DatabaseUtil.close();
		UrlBuilder.useHttps = true;
		UrlBuilder.setTestMode(false);

		// The button is removed only if it belongs to the last resumed activity; otherwise it is
		// left in place.
		if (mFloatView != null && mActivity == mFloatView.getActivity()) {
			mFloatView.remove();
			mFloatView = null;
		}
		mInstance = null;
	}

	/**
	 * 当配置（如屏幕方向）改变时调用
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (mFloatView != null) {
			mFloatView.onConfigurationChanged(newConfig);
		}
	}
	
	/**
	 * 恢复浮动按钮
	 * @param activity	当前界面的上下文
	 */
	public void resume(Activity activity) {
		// mActivity is recorded before the visibility decision, because showFloatView and the
		// message hint later use it.
		if (activity == null) {
			throw new IllegalArgumentException("activity  should not be null in resume Method");
		}
		throwIfNotOnMainThread("Dorrevik resume");
		mActivity = activity;

		// The button is shown only when all three hold: a user is logged in, showing after login
		// is enabled, and showFloatView was not overridden by hideFloatView.
		if (!Util.isLogined(mContext) || !mShowDorrevikIconAfterLogin || !mShowFloatView) {
			hideFloatingButton();
			MessageHintHelper.dismiss();
		} else {
			showFloatingButton(activity);
		}
	}

	/**
	 * 暂停SDK的浮窗等功能
	 */
	public void pause() {
		throwIfNotOnMainThread("Dorrevik pause");
		// Hiding clears mAddFloatButton, so the next resume attaches the button again, possibly to
		// a different activity.
		hideFloatingButton();

		if (mFloatView != null) {
			mFloatView.pause();
		}

		MessageHintHelper.dismiss();

		WindowCleaner.clean();
	}

	/**
	 * Unlike resume, there is no main-thread check, and the activity from the last resume is used;
	 * showFloatingButton returns early if ActivityChecker rejects it.
	 */
	public void showFloatView() {
		mShowFloatView = true;
		if (!Util.isLogined(mContext) || !mShowDorrevikIconAfterLogin || !mShowFloatView) {
			hideFloatingButton();
		} else {
			showFloatingButton(mActivity);
		}
	}

	public void hideFloatView() {
		// The false flag persists, so later resume calls keep the button hidden until
		// showFloatView runs.
		mShowFloatView = false;
		hideFloatingButton();
	}

	/**
	 * 结束游戏界面，清除帐户信息和唯一实例
	 */
	public void finishGameActivity() {
		if (mActivity != null) {
			mActivity.finish();
		}
		// Stored user data is cleared and the singleton dropped without destroy's service and
		// database cleanup.
		Util.cleanUserTO(mContext);
		clearInstance();
	}

	/**
	 * 获取分析用的数据
	 * @return 用户数据，以“|”分隔开。顺序为：|userId|appId|merchantId|channelId|deviceId|time
	 */
	public String getAnaltics() {
		// The user id is reread on every call. With user 42, app 7, merchant 3, channel ch and
		// device d, the result is "|42|7|3|ch|d|" plus the current millis; a null static id
		// appends the text "null".
		mUserId = Util.getFromSharedPreferences("key_sp_current_user_id", mContext, "null");
		mTime = String.valueOf(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		sb.append("|");
		sb.append(mUserId).append("|");
		sb.append(sAppId).append("|");
		sb.append(sMerchantId).append("|");
		sb.append(mChannelId).append("|");
		sb.append(mDeviceId).append("|");
		sb.append(mTime);
		return sb.toString();
	}

	public void openLoginDialog(final Activity activity, CallbackListener<LoginInfo> listener) {
		// A rejected fast click returns silently, and the listener is neither stored nor called.
		if (Util.isFastDoubleClick()) {
			return;
		}

		// The listener is stored before the post, so it is in place by the time SdkActivity
		// starts.
		CallbackHolder.loginListener = listener;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("KEY_POSITION", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(activity, SdkActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	public void openMemberCenterDialog(final Activity activity) {
		if (Util.isFastDoubleClick()) {
			return;
		}

		// Login is checked with the passed activity, while the user record below is read through
		// mContext.
		if (!Util.isLogined(activity)) {
			Util.showToast(activity, activity.getString(ResourceIds.MessageRes.NOT_LOGGED_IN));
			return;
		}

		UserTO userTO = Util.getUserTO(mContext);
		// The URL is built on the calling thread from the current user id and token, before the
		// post.
		final String url = UrlBuilder.buildAccountIndexUrl(activity.getApplicationContext(), userTO.getUserId(), userTO.getToken());
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String title = mContext.getString(ResourceIds.MessageRes.MEMBER_CENTER_TITLE);
				Intent intent = new Intent();
				intent.putExtra("KEY_POSITION", 5);
				intent.putExtra("KEY_LINK", url);
				intent.putExtra("KEY_TITLE", title);
				intent.putExtra("KEY_THEME", ResourceIds.StyleIds.SDK_THEME);
				intent.setClass(mContext, SdkActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	private static long lastClickTimeForLogOut;

	/**
	 * A timestamp separate from Util.isFastDoubleClick. Calls at 1000 and 1300 ms drop the second
	 * and leave the stamp at 1000, so a call at 1600 (gap 600) is accepted; a gap of 0 or a
	 * negative gap also counts as a fresh call.
	 */
	private static boolean isFastDoubleClickForLogOut() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTimeForLogOut;
		if (0 < timeD && timeD < 500L) {
			return true;
		}
		lastClickTimeForLogOut = time;
		return false;
	}

	/**
	 * 游戏中用户切换账号时调用
	 * @param context 上下文
	 */

	public void logout(Context context) {
		logout(context, null);
	}

	public void logout(Context context, LogoutListener listener) {
		// Dropped calls return without calling either listener.
		if (isFastDoubleClickForLogOut()) {
			return;
		}

		if (context == null) {
			return;
		}

		UserTO userTO = Util.getUserTO(mContext);
		// A missing user or a user id of 0 or less counts as not logged in; both the global and
		// the per-call listener get the error.
		if (userTO == null || userTO.getUserId() <= 0) {
			if (null != CallbackHolder.logoutListener) {
				CallbackHolder.logoutListener.onLogoutError("没有登录");
			}
			if (null != listener) {
				listener.onLogoutError("没有登录");
			}
			return;
		}

		Uri uri = UrlBuilder.buildLogoutUrl(context, userTO.getToken());
		// The server logout is fire-and-forget: both handlers are empty, so local logout goes
		// ahead whatever the server answers.
		ApiRequest<BaseTO> request = new ApiRequest<BaseTO>(
				Request.Method.POST, uri.toString(),
				new Response.Listener<BaseTO>() {

					@Override
					public void onResponse(BaseTO response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, null, BaseTO.class);
		RequestQueueHelper.add(mContext, request);

		// The token is already captured in the request URI, so clearing local user data here does
		// not affect the queued request.
		Util.cleanUserTO(mContext);

		// 隐藏浮动按钮
		hideFloatingButton();

		// 停止轮询服务
		ServiceController.stopService(mContext, PollingService.class, PollingService.ACTION);

		// 把保存在SharedPreferences里的userId置为"null"
		Util.sharedPreferencesSave("key_sp_current_user_id", "null", mContext);
		Util.sharedPreferencesSave(mContext, "KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", true);

		// 删除用户所有数据
		DatabaseUtil.getInstance(mContext).clearAll();


		// 未读消息数清零
		setNewMsgNum(0, null, false);
		// Success is reported right after local cleanup, without waiting for the server response.
		if (null != CallbackHolder.logoutListener) {
			CallbackHolder.logoutListener.onLogoutSuccess();
		}
		if (null != listener) {
			listener.onLogoutSuccess();
		}
		EventTracker.reportLogout();
	}

	/**
	 * 在游戏中调用支付界面。
	 * @param activity 触发支付动作的Activity作用域
	 * @param money 支付金额
	 * @param productName 商品名称
	 * @param body 商品描述信息
	 * @param transNo 该订单在游戏服务器端的唯一编号
	 * @param orderTransExt 支付订单扩展字段
	 * @param zoneId 充值的服务器id
	 * @param zoneName 充值的服务器名
	 * @param roleId 充值的角色id
	 * @param roleName 充值的角色名
	 * @param callback 支付结果回调
	 * @return 传入的订单号
	 */

	public String openPaymentDialog(Activity activity, float money, String productName, String body, String transNo,
			String orderTransExt, String zoneId, String zoneName, String roleId, String roleName,
			CallbackListener<String> callback) {

		// Returns null on every rejected path, with code 2001 sent to the callback for network and
		// login failures but nothing for a fast double click.
		if (Util.isFastDoubleClick()) {
			return null;
		}

		if (!Util.hasConnectedNetwork(mContext)) {
			if (null != callback) {
				callback.callback(2001, mContext.getString(ResourceIds.MessageRes.NETWORK_UNAVAILABLE));
			}
			return null;
		}

		if (!Util.isLogined(mContext)) {
			if (null != callback) {
				callback.callback(2001, mContext.getString(ResourceIds.MessageRes.NOT_LOGGED_IN));
			}
			return null;
		}
		// Stored for the payment screen to report its result later.
		CallbackHolder.paymentListener = callback;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent();
				i.putExtra("KEY_POSITION", 1);
				i.putExtra("KEY_MONEY", money);
				i.putExtra("KEY_PRDUCTNAME", productName);
				i.putExtra("KEY_BODY", body);
				// 游戏方唯一的订单号
				i.putExtra("KEY_TRANS_NO", transNo);
				// The theme extra is added only for a positive amount; for 0 or less SdkActivity
				// gets no KEY_THEME.
				if (money > 0) {
					i.putExtra("KEY_THEME", ResourceIds.StyleIds.SDK_THEME);
				}
				i.putExtra("KEY_TRANS_EXT", orderTransExt);
				i.putExtra("KEY_TRANS_ZONEID", zoneId);
				i.putExtra("KEY_TRANS_ZONENAME", zoneName);
				i.putExtra("KEY_TRANS_ROLEID", roleId);
				i.putExtra("KEY_TRANS_ROLENAME", roleName);
				i.setClass(mContext, SdkActivity.class);
				activity.startActivity(i);
			}
		});
		
		// Returned as soon as the screen is posted, not after the payment finishes.
		return transNo;
	}

	/**
	 * Same guards and 2001 codes as openPaymentDialog, but it passes only the order number, always
	 * sets the theme, and returns nothing.
	 */
	public void openServerPaymentDialog(final Activity activity, final String orderNo, CallbackListener<String> callback) {
		if (Util.isFastDoubleClick()) {
			return;
		}

		if (!Util.hasConnectedNetwork(mContext)) {
			if (null != callback) {
				callback.callback(2001, mContext.getString(ResourceIds.MessageRes.NETWORK_UNAVAILABLE));
			}
			return;
		}

		if (!Util.isLogined(mContext)) {
			if (null != callback) {
				callback.callback(2001, mContext.getString(ResourceIds.MessageRes.NOT_LOGGED_IN));
			}
			return;
		}
		CallbackHolder.paymentListener = callback;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent();
				i.putExtra("KEY_POSITION", 111);
				i.putExtra("KEY_THEME", ResourceIds.StyleIds.SDK_THEME);
				i.putExtra("KEY_ORDER_NO", orderNo);
				i.setClass(mContext, SdkActivity.class);
				activity.startActivity(i);
			}
		});
	}

	/**
	 * 获取用户信息
	 * @param context 上下文
	 * @param listener 获取用户信息的回调
	 */
	public void getInfo(Context context, final CallbackListener<UserInfo> listener) {
		if (Util.isFastDoubleClick()) {
			return;
		}

		// A null context or listener returns silently, since there is no one to report to.
		if (context == null || listener == null) {
			return;
		}

		if (!Util.hasConnectedNetwork(context)) {
			listener.callback(2001, new UserInfo("网络不可用"));
			return;
		}

		UserTO userTO = Util.getUserTO(context);
		// Login here means a stored user with a non-empty token, not Util.isLogined.
		if (userTO == null || TextUtils.isEmpty(userTO.getToken())) {
			listener.callback(2001, new UserInfo("没有登录"));
			return;
		}

		Uri uri = UrlBuilder.buildUserInfoUrl(context, userTO.getToken());
		ApiRequest<UserTO> request = new ApiRequest<UserTO>(
				Request.Method.POST, uri.toString(),
				new Response.Listener<UserTO>() {

					@Override
					public void onResponse(UserTO response) {
						// Only code 2000 counts as success. The id is the umid when present, else
						// the numeric user id as text.
						if (response != null && response.getCode() == 2000) {
							UserInfo info = new UserInfo(
									response.getUmid() != null ? response.getUmid() : String.valueOf(response.getUserId()),
									response.getUserName(), response.getNickName(), response.getGender(), response.getVipLevel(),
									String.valueOf(response.getCreatedDate()), response.getAvatarUrl());
							listener.callback(2000, info);
						} else {
							// A null response yields an empty description, and any other code
							// passes the server's description through with 2001.
							listener.callback(2001, new UserInfo(response == null ? "" : response.getDesc()));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listener.callback(2001,
								new UserInfo(error == null ? "" : error.getMessage()));
					}
				}, null, UserTO.class);
		RequestQueueHelper.add(mContext, request);
	}

	/**
	 * 打开退出界面
	 * @param activity 当前上下文
	 * @param listener 退出界面的监听器
	 */
	public void openExitDialog(final Activity activity, CallbackListener<String> listener) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		// Both are required; the exit screen reports only through the stored listener.
		if (activity == null || listener == null) {
			return;
		}
		CallbackHolder.exitListener = listener;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("KEY_POSITION", 7);
				// 不能取消
				intent.putExtra("KEY_CANCELABLE", false);
				intent.setClass(activity, SdkActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Always posts, even from the main thread, so the action runs after the current message rather
	 * than at once.
	 */
	public void runOnUiThread(Runnable action) {
		mHandler.post(action);
	}

	/**
	 * 设置登录后是否显示浮动按钮
	 * @param isShow 是否显示浮动按钮
	 */
	
	public void showDorrevikIconAfterLogined(boolean isShow) {
		// Takes effect only on the next resume or showFloatView; the button is not changed now.
		mShowDorrevikIconAfterLogin = isShow;
	}

	private void initHandler() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	private void showFloatingButton(Activity activity) {
		// An invalid activity makes this a no-op, leaving mAddFloatButton false so a later call
		// can still attach.
		if (!ActivityChecker.isValid(activity)) {
			return;
		}
		synchronized (LOCK) {
			if (!mAddFloatButton) {
				mAddFloatButton = true;
				// A single FloatView is created once and reused; attach rebinds it to the given
				// activity.
				if (mFloatView == null) {
					mFloatView = new FloatView(activity, this);
				}
				mFloatView.attach(activity);
				mFloatView.show();
				mFloatView.setVisible(true);
			}
		}
	}

	private void hideFloatingButton() {
		synchronized (LOCK) {
			if (mAddFloatButton) {
				// The view is removed only when it has a parent, but the flag is cleared either
				// way so the next show attaches it again.
				if (mFloatView != null && mFloatView.getParent() != null) {
					mFloatView.remove();
				}
				mAddFloatButton = false;
			}
		}
	}

	/**
	 * 获得浮动按钮出现的位置。
	 * @return 浮动按钮的位置
	 */
	public int getInitLocation() {
		return mInitLocation;
	}

	public void initLocalUnReadMsgNum(int msgNum) {
		// Sets the count without a broadcast or button update.
		this.mMsgNum = msgNum;
	}

	/**
	 * 设置所有的消息为通知
	 * @param allMessage 需要设置的消息
	 * @param isShowMsg true为创建弹出框，false为不创建弹出框
	 */
	public void setAllMsgToHint(List<CenterMessageTO> allMessage, boolean isShowMsg) {
		// All messages are saved and have their read flags cleared before filtering.
		DatabaseUtil.getInstance(mContext).saveMessages(allMessage);
		int size = allMessage.size();
		Dorrevik instance = Dorrevik.getInstance();
		int msgNum = 0;
		//从全部的消息中选出满足条件的消息
		List<CenterMessageTO> availableMessages = new ArrayList<CenterMessageTO>();
		for (int i = 0; i < size; i++) {
			CenterMessageTO center = allMessage.get(i);
			MessageHelper.clearReadMessageFlag(mContext, center);
			int userMsgNum  = 0;
			if (!TextUtils.isEmpty(center.getMsgCount())) {
				// Integer.parseInt throws on a non-numeric count. With counts "3" for id 5, "" for
				// id 6 and "2" for id 113, only id 5 qualifies and msgNum becomes 3.
				userMsgNum = Integer.parseInt(center.getMsgCount());
			}
			// 消息数>0并且消息id不是113的时候
			if (userMsgNum > 0 && center.getId() != 113L) {
				availableMessages.add(center);
				msgNum = msgNum + Integer.parseInt(center.getMsgCount());
			}
		}
		// The total comes from the list before expiry and visibility filtering, so the badge count
		// can cover messages missing from visibleMessages.
		if (instance != null) {
			List<CenterMessageTO> nonExpiredAvailableMessages = MessageHelper.removeExpiredMessages(mContext, availableMessages);
			List<CenterMessageTO> visibleMessages = MessageHelper.filterVisibleMessages(mContext, nonExpiredAvailableMessages);
			instance.setNewMsgNum(msgNum, visibleMessages, isShowMsg);
		}
	}

	/**
	 * 设置新消息数，延迟100毫秒后更新浮动按钮
	 * @param msgNum 新消息的个数
	 * @param messages 新消息列表
	 * @param isInPopWindow  true为创建弹出框，false为不创建弹出框
	 */
	public void setNewMsgNum(final int msgNum, final List<CenterMessageTO> messages, final boolean isInPopWindow) {
		// Read at call time, defaulting to true; a popup needs both the caller's request and this
		// setting.
		boolean isHint = Util.getFromSharedPreferences(mContext, "dj_KEY_SETTING_ALL_MSG", true);
		new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				// The 100 ms delayed post on the main looper means the floating button update
				// never runs in the caller's stack.
				setNewMsgNumForFloating(msgNum, messages, isInPopWindow && isHint);
			}
		}, 100);
	}

	/**
	 * 在浮动按钮上更新新消息
	 * @param msgNum 新消息的数目
	 * @param messages 新消息
	 * @param isInPopWindow 是否要出现弹出框
	 */
	public void setNewMsgNumForFloating(final int msgNum, final List<CenterMessageTO> messages, final boolean isInPopWindow) {
		// 需要用的msgNum
		mMsgNum = msgNum;
		// 定义广播，然后进行发送(用于更新界面)
		// The broadcast is sent on every call, including each retry below.
		Intent intent = new Intent();
		// Receivers are told before the null check on mFloatView, so they refresh even while the
		// button is missing.
		intent.setAction(MessageHelper.MESSAGE_BROADCAST_ACTION);
		mContext.sendBroadcast(intent);
		// 显示隐藏浮动按钮和右侧信息
		if (mFloatView != null) {
			mFloatView.setHasNewMessage(msgNum > 0);

			// A count of 0 or less clears the badge, the hint and the stored list.
			if (msgNum <= 0) {
				// 如果没有消息，那么就不设置右边界面的信息集合
				MessageHintHelper.dismiss();
				mFloatView.setMessages(null);
				return;
			}

			// A positive count with no list updates only the badge and keeps the previous message
			// list.
			if (messages == null || messages.size() <= 0) {
				// 如果没有获得消息的话，我们也需要不进行消息界面集合的设置。
				return;
			}

			// 设置右边信息的界面的集合的。
			Collections.sort(messages, new Comparator<CenterMessageTO>() {

				@Override
				public int compare(CenterMessageTO msg1, CenterMessageTO msg2) {
					// Sorts the caller's list in place, oldest first; signum keeps the comparator
					// result at -1, 0 or 1.
					return (int) Math.signum(msg1.getTime() - msg2.getTime());
				}
			});

			// 先找到公告消息（就是消息Id 为 8888的那一条），弹出时把它放到队尾位置。
			CenterMessageTO announcementTO = null;
			// Scanning from the end finds the newest announcement when there are several.
			for (int index = messages.size()-1; index >= 0; index--) {
				CenterMessageTO messageTO = messages.get(index);
				if (messageTO.getId() == 8888L) {
					announcementTO = messageTO;
					break;
				}
			}

			if (isInPopWindow)  {
				// 如果我们找到了公告消息，那么我们就把当前的这条消息进行排序。
				if (announcementTO != null) {
					// Moving it to the tail lets the backward scan below try it first: [a, ann, b]
					// becomes [a, b, ann] and is checked as ann, b, a.
					messages.remove(announcementTO);
					messages.add(announcementTO);
				}

				// At most one hint is shown: the first from the end that shouldShow accepts.
				for (int index = messages.size() - 1; index >= 0; index--) {
					// 如果在游戏画面中可以进行展示的，我们就直接进行展示。
					CenterMessageTO messageTO = messages.get(index);
					if (MessageHintHelper.shouldShow(mContext, messageTO)) {
						showNewMsgHintView(messageTO);
						break;
					}
				}
			}

			// The button gets the sorted list, with the announcement moved when a popup was
			// requested.
			mFloatView.setMessages(messages);
		} else {
			// Without a button, the call is retried every 500 ms on the UI thread. Each retry
			// reschedules while mFloatView stays null, and the chain ends only when mActivity is
			// null at retry time.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// 休息0.5秒钟
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setNewMsgNumForFloating(msgNum, messages, isInPopWindow);
							}
						});
					}
				}
			}).start();
		}
	}
	
	private void showNewMsgHintView(CenterMessageTO messageTO) {
		// Any current hint is dismissed first, so at most one is visible.
		MessageHintHelper.dismiss();
		if (mFloatView != null && mActivity != null) {
			MessageHintHelper.show(mActivity, messageTO);
		}
	}

	/**
	 * 服务器恢复时调用，重新显示浮动按钮。
	 * @param channelNum 游戏渠道号
	 */
	public void onServerResumed(String channelNum) {
		try {
			// The server is marked ready even when no button exists; any exception in these steps
			// is printed and swallowed.
			UrlBuilder.setReady();
			if (mFloatView == null) {
				return;
			}
			mFloatView.setVisible(true);
			mFloatView.setServerInfo(channelNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回消息个数
	 * @return　消息个数
	 */
	public int getNewMsgNum() {
		return mMsgNum;
	}

	/**
	 * 设置浮动按钮初始化的位置
	 * @param location 位置参数。<br>
	 * 1.{@link #LOCATION_LEFT_TOP}<br>
	 * 2.{@link #LOCATION_LEFT_CENTER_VERTICAL}<br>
	 * 3.{@link #LOCATION_LEFT_BOTTOM}<br>
	 * 4.{@link #LOCATION_RIGHT_TOP}<br>
	 * 5.{@link #LOCATION_RIGHT_CENTER_VERTICAL}<br>
	 * 6.{@link #LOCATION_RIGHT_BOTTOM}<br>
	 */
	public void setInitLocation(int location) {
		// Stored as given; the LOCATION_ constants span 0 to 5.
		this.mInitLocation = location;
	}

	/**
	 * 设置网络请求方式
	 * @param useHttps true 使用https请求。false 使用http请求。
	 */
	public void setReqNetworkMothd(boolean useHttps) {
		// A static, process-wide setting that destroy resets to true.
		UrlBuilder.useHttps = useHttps;		
	}
	
	/**
	 * 设置服务器序号
	 * @param serverSeqNum 服务器序号
	 */
	public void setServerSeqNum(String serverSeqNum) {
		// Unlike getInstance, this does not check that the value is all digits.
		sServerSeqNum = serverSeqNum;
	}

	public void setLogoutListener(LogoutListener listener) {
		CallbackHolder.logoutListener = listener;
	}

	private static void throwIfNotOnMainThread(String methodName) {
		// A thread without a Looper gets null here and also throws.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(methodName + " must be invoked from the main thread.");
		}
	}

	/**
	 * 提交游戏数据
	 * @param zoneId 服务器ID
	 * @param zoneName 服务器名称
	 * @param roleId 游戏角色ID
	 * @param roleName 游戏角色名称
	 * @param roleCTime 角色创建时间（毫秒）
	 * @param roleLevelMTime 角色等级变化时间（毫秒）
	 * @param roleLevel 等级
	 * @param resultListener 异步回调函数
	 */
	public void submitGameRoleData(String zoneId, String zoneName,
			String roleId, String roleName, long roleCTime,
			long roleLevelMTime, String roleLevel, final ResultListener resultListener) {
		// Both times must fall between now minus 3650 days and now: 3650 × 86,400,000 ms =
		// 315,360,000,000. A time 1 ms in the future or 4000 days old is rejected.
		long currentTime = System.currentTimeMillis();
		// 允许的最大时间跨度（3650天）
		long maxDayTimestamp = 315360000000L;
		if(roleCTime > currentTime || currentTime - roleCTime > maxDayTimestamp) {
			Log.e("submitGameRoleData", "roleCTime请上报合格的时间格式");
			if(resultListener!=null) {
				resultListener.onResult("desc:roleCTime请上报合格的时间格式");
			}
			return;
		}
		
		if(roleLevelMTime > currentTime || currentTime - roleLevelMTime > maxDayTimestamp) {
			Log.e("submitGameRoleData", "roleLevelMTime请上报合格的时间格式");
			if(resultListener!=null) {
				resultListener.onResult("desc:roleLevelMTime请上报合格的时间格式");
			}
			return;
		}
		
		
		String url = UrlBuilder.buildGameReportUrl(mContext, zoneId, zoneName, roleId, roleName, roleCTime+"", roleLevelMTime+"", roleLevel);
		// A null URL is reported as not logged in, and nothing is sent.
		if(url == null) {
			if(resultListener!=null) {
				resultListener.onResult("请登录后再提交游戏数据");
			}
			return;
		}
		ApiRequest<BaseTO> request = new ApiRequest<BaseTO>(
				Request.Method.POST, url,
				new Response.Listener<BaseTO>() {

					@Override
					public void onResponse(BaseTO response) {
						// Code 2000 yields "true", and any other code yields
						// "code:<code>;desc:<desc>".
						if(response.getCode() ==2000L) {
							if(resultListener!=null) {
								resultListener.onResult("true");
							}
						} else {
							if(resultListener!=null) {
								resultListener.onResult("code:"+response.getCode()+";desc:"+response.getDesc());
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(resultListener!=null) {
							// Every Volley error is reported with the same network-cause text.
							resultListener.onResult("desc:网络原因");
						}
					}
				}, null, BaseTO.class);
		RequestQueueHelper.add(mContext, request);
	}
	
	@Deprecated
	public static Context getContext() {
		// Returns the application context kept by the singleton, or null when there is none.
		if (null == mInstance) {
			return null;
		}
		return mInstance.mContext;
	}
	
	@Deprecated
	private void checkToken(final Context context, String host, String token, String umId) {
		if (!Util.isLogined(context)) {
			Toast.makeText(context, "没有登录", Toast.LENGTH_SHORT).show();
		} else {
			String appId = getAppId();
			String appKey = getAppKey();
			StringBuilder builder = new StringBuilder();
			builder.append(appId).append("|").append(appKey).append("|").append(token).append("|").append(umId);
			String sig = HashUtil.hash(builder.toString());

			Uri url = Uri.parse(host);
			Uri.Builder uriBuilder = url.buildUpon();
			uriBuilder.appendQueryParameter("appid", appId);
			uriBuilder.appendQueryParameter("token", token);
			uriBuilder.appendQueryParameter("umid", umId);
			uriBuilder.appendQueryParameter("sig", sig);

			StringRequest request = new StringRequest(
					uriBuilder.toString(), new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Toast.makeText(context, response, Toast.LENGTH_LONG).show();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
						}
					});
			RequestQueueHelper.add(context, request);
		}
	}
}

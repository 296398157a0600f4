package com.dorrevik.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.UserTO;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 公共工具：登录用户、SharedPreferences、屏幕尺寸、网络、提示
 */
public final class Util {

	private static final String PREFS_NAME = "dorrevik_sdk";

	private static final String KEY_USER = "dj_KEY_USER_TO";

	private static final String TOKEN_INVALID = "登录已失效";

	private static final Gson GSON = new Gson();

	private static Context sContext;

	private static long lastClickTime;

	private Util() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/** 游戏渠道：AndroidManifest 中 meta-data DORREVIK_CHANNEL 的值，没有时为 null */
	public static String getPackageChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("DORREVIK_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("DORREVIK_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static SharedPreferences prefs(Context context) {
		Context c = context != null ? context : sContext;
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// ---------------- 登录用户 ----------------

	public static UserTO getUserTO(Context context) {
		return (UserTO) getObject(context, KEY_USER, UserTO.class);
	}

	public static void saveUserTO(Context context, UserTO user) {
		saveObject(context, KEY_USER, user);
	}

	public static void cleanUserTO(Context context) {
		prefs(context).edit().remove(KEY_USER).commit();
	}

	public static boolean isLogined(Context context) {
		UserTO user = getUserTO(context);
		return user != null && !TextUtils.isEmpty(user.getToken());
	}

	/** 服务器说登录已失效时，清除登录用户并提示，返回true */
	public static boolean showTokenError(Context context, String msg) {
		if (msg == null || !msg.contains(TOKEN_INVALID)) {
			return false;
		}
		cleanUserTO(context);
		showToast(context, msg);
		return true;
	}

	// ---------------- SharedPreferences ----------------

	public static String getFromSharedPreferences(String key, Context context, String def) {
		return prefs(context).getString(key, def);
	}

	public static String getFromSharedPreferences(String key, Context context) {
		return prefs(context).getString(key, "");
	}

	public static long getFromSharedPreferences(String key, Context context, long def) {
		return prefs(context).getLong(key, def);
	}

	public static int getFromSharedPreferences(String key, Context context, int def) {
		return prefs(context).getInt(key, def);
	}

	public static boolean getFromSharedPreferences(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static void sharedPreferencesSave(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void sharedPreferencesSave(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void sharedPreferencesSave(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void sharedPreferencesSave(String key, long value, Context context) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/** 以JSON保存的对象，没有时为null */
	public static Object getObject(Context context, String key, Type type) {
		String json = prefs(context).getString(key, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return GSON.fromJson(json, type);
	}

	public static void saveObject(Context context, String key, Object value) {
		prefs(context).edit().putString(key, GSON.toJson(value)).commit();
	}

	// ---------------- 界面 ----------------

	/** 500毫秒内的第二次点击返回true */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500L) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 以给定宽度显示网络图片，高度按图片比例 */
	public static void loadNetImage(Context context, NetworkImageView view, String url, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(lp);
		}
		view.setAdjustViewBounds(true);
		view.setImageUrl(url, ImageUtil.getImageLoader(context));
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** 在SdkActivity中打开网页 */
	public static void openWebView(Context context, String url, String title) {
		Intent intent = new Intent(context, SdkActivity.class);
		intent.putExtra("KEY_POSITION", 5);
		intent.putExtra("KEY_LINK", url);
		intent.putExtra("KEY_TITLE", title);
		intent.putExtra("KEY_THEME", ResourceIds.StyleIds.SDK_THEME);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---------------- 网络 ----------------

	public static boolean hasConnectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 没有网络时提示并返回false */
	public static boolean checkNet(Context context) {
		if (hasConnectedNetwork(context)) {
			return true;
		}
		showToast(context, context.getString(ResourceIds.MessageRes.NETWORK_UNAVAILABLE));
		return false;
	}
}

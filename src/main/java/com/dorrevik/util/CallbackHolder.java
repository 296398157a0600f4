/*
 * Static holders for the listeners the game passes in. They have no synchronization and stay null
 * until set, so each reader checks for null before calling one.
 */
package com.dorrevik.util;

import com.dorrevik.CallbackListener;
import com.dorrevik.InitListener;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;

/**
 * 游戏传入的回调，由Dorrevik写入，由各个界面读取
 */
public final class CallbackHolder {

	public static InitListener initListener;

	public static InitListener loadInitListener;

	public static CallbackListener<LoginInfo> loginListener;

	public static LogoutListener logoutListener;

	public static CallbackListener<String> paymentListener;

	public static CallbackListener<String> exitListener;

	private CallbackHolder() {
	}
}

/*
 * Static checks: isValid rejects null and finishing activities, and isChecked reports whether the
 * guide has been dismissed.
 */
package com.dorrevik.common;

import android.app.Activity;
import android.content.Context;

import com.dorrevik.util.Util;

/**
 * 界面检查：Activity是否可用；退出界面的引导是否已被用户关闭
 */
public final class ActivityChecker {

	/** 引导提示是否还要显示，用户点掉引导后为false */
	public static boolean hintFlag = true;

	private ActivityChecker() {
	}

	public static boolean isValid(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	/** 用户已关闭引导（dcn_hideSelectTag 为 -1）时返回true */
	public static boolean isChecked(Context context) {
		// When hintFlag is false the preference is never read; a missing key reads as 0, which
		// counts as not dismissed.
		return !hintFlag || Util.getFromSharedPreferences("dcn_hideSelectTag", context, 0) == -1;
	}
}

/*
 * Returns ANDROID_ID when it is not empty. Otherwise it returns a random UUID made once and saved
 * under KEY_DEVICE_ID, so later calls get the same value until that preference is cleared.
 */
package com.dorrevik.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：ANDROID_ID，没有时用保存下来的随机标识
 */
public final class AppKeyProvider {

	private static final String KEY_DEVICE_ID = "dj_KEY_DEVICE_ID";

	private AppKeyProvider() {
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		id = Util.getFromSharedPreferences(KEY_DEVICE_ID, context);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			Util.sharedPreferencesSave(KEY_DEVICE_ID, id, context);
		}
		return id;
	}
}

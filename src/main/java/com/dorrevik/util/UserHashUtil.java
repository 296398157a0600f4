package com.dorrevik.util;

import com.dorrevik.data.to.UserTO;

/**
 * 按用户区分本地缓存的键后缀
 */
public final class UserHashUtil {

	private UserHashUtil() {
	}

	public static String hash(UserTO user) {
		return HashUtil.hash(String.valueOf(user.getUserId()));
	}
}

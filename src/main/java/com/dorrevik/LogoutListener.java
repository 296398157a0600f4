/*
 * Logout outcome: success without data, or error with a message.
 */
package com.dorrevik;

/**
 * 注销的监听器
 */
public interface LogoutListener {

	void onLogoutSuccess();

	void onLogoutError(String msg);
}

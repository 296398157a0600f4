/*
 * Single-method callback that delivers one asynchronous result as text.
 */
package com.dorrevik;

/**
 * 异步结果的监听器
 */
public interface ResultListener {

	void onResult(String result);
}

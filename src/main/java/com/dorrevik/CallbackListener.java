package com.dorrevik;

/**
 * 回调监听器：code 2000 成功，2001 失败，2002 取消
 */
public interface CallbackListener<T> {

	void callback(int code, T data);
}

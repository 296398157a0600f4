/*
 * Argument-free callback, invoked once SDK initialisation has completed.
 */
package com.dorrevik;

/**
 * SDK初始化的监听器
 */
public interface InitListener {

	void onInitComplete();
}

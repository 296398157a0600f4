package com.dorrevik.util;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK在游戏界面上弹出的窗口，游戏暂停时全部关闭
 */
public final class WindowCleaner {

	private static final List<PopupWindow> sWindows = new ArrayList<PopupWindow>();

	private WindowCleaner() {
	}

	public static synchronized void add(PopupWindow window) {
		sWindows.add(window);
	}

	public static synchronized void clean() {
		for (PopupWindow window : sWindows) {
			if (window.isShowing()) {
				window.dismiss();
			}
		}
		sWindows.clear();
	}
}

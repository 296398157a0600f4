/*
 * Shows a single message popup at the top of an activity's window, and remembers each shown
 * message for as long as the process lives. shouldShow filters messages and show replaces any open
 * popup. A tap on the popup marks the message read and opens the message centre, and the close
 * button only dismisses it.
 */
package com.dorrevik.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.util.WindowCleaner;

import java.util.HashSet;
import java.util.Set;

/**
 * 游戏界面顶部的新消息提示，同时最多一条。点击打开消息中心并标记已读；
 * 关闭公告（id 8888）后，这条公告不再提示。
 */
public final class MessageHintHelper {

	/**
	 * The one open popup, or null; show and dismiss keep it in step.
	 */
	private static PopupWindow sWindow;

	/** 本次运行已提示过的消息（id 和 typeStatus） */
	private static final Set<String> sShown = new HashSet<String>();

	private MessageHintHelper() {
	}

	/** 未读且未提示过的消息才提示 */
	public static boolean shouldShow(Context context, CenterMessageTO message) {
		// The key joins id and typeStatus, so id 12 with typeStatus 3 becomes "12_3"; the same id
		// with another typeStatus is hinted again.
		return !"0".equals(message.getStatusFlag()) && !TextUtils.isEmpty(message.getTitle())
				&& !sShown.contains(message.getId() + "_" + message.getTypeStatus());
	}

	public static void show(final Activity activity, final CenterMessageTO message) {
		dismiss();
		// The key is recorded before the window opens, so a later shouldShow call returns false
		// for this message even if showing fails.
		sShown.add(message.getId() + "_" + message.getTypeStatus());
		// The click handlers use the application context, not the activity, for marking read and
		// starting the message activity.
		final Context context = activity.getApplicationContext();
		View view = activity.getLayoutInflater().inflate(ResourceIds.LayoutRes.message_hint, null);
		((TextView) view.findViewById(ResourceIds.IdRes.message_hint_title)).setText(message.getTitle());
		((TextView) view.findViewById(ResourceIds.IdRes.message_hint_content)).setText(message.getContent());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				MessageHelper.markMessageRead(context, message, true);
				ServiceMenuFragment.startMessageActivity(context);
			}
		});
		view.findViewById(ResourceIds.IdRes.message_hint_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expire time is saved under a key built from the business id, so notices with
				// different business ids are stored apart.
				if (message.getId() == 8888L) {
					Util.sharedPreferencesSave("dj_MESSAGE_SP_KEY" + message.getBusinessId(),
							message.getExpireTime(), context);
				}
				dismiss();
			}
		});
		sWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowCleaner.add(sWindow);
		sWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
	}

	/**
	 * Clears the field even when the window is no longer showing, so the next show starts from
	 * null.
	 */
	public static void dismiss() {
		if (sWindow != null) {
			if (sWindow.isShowing()) {
				sWindow.dismiss();
			}
			sWindow = null;
		}
	}
}

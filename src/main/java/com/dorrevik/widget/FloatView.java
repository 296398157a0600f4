package com.dorrevik.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.util.List;

/**
 * 游戏界面上的浮动按钮。放在Activity的内容区域上，位置由 Dorrevik.getInitLocation 决定；
 * 有新消息时显示消息数角标；点击打开浮窗菜单面板。
 */
public class FloatView extends FrameLayout implements View.OnClickListener {

	private static final int SIZE_DP = 48;

	private static final int MARGIN_DP = 8;

	private final Dorrevik mDorrevik;

	private Activity mActivity;

	private final TextView mBadge;

	public FloatView(Activity activity, Dorrevik dorrevik) {
		super(activity.getApplicationContext());
		mActivity = activity;
		mDorrevik = dorrevik;
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(ResourceIds.DrawableIds.float_icon);
		addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBadge = new TextView(getContext());
		mBadge.setBackgroundResource(ResourceIds.DrawableIds.float_badge);
		mBadge.setTextColor(0xFFFFFFFF);
		mBadge.setTextSize(10);
		mBadge.setGravity(Gravity.CENTER);
		mBadge.setVisibility(View.GONE);
		int badge = Util.dip2px(getContext(), 16);
		addView(mBadge, new LayoutParams(badge, badge, Gravity.TOP | Gravity.RIGHT));
		setOnClickListener(this);
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** 放到activity的内容区域上 */
	public void attach(Activity activity) {
		remove();
		mActivity = activity;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int size = Util.dip2px(getContext(), SIZE_DP);
		content.addView(this, new FrameLayout.LayoutParams(size, size));
		place();
	}

	public void remove() {
		clearAnimation();
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/** 淡入显示 */
	public void show() {
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(300);
		startAnimation(fadeIn);
	}

	public void setVisible(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void pause() {
		clearAnimation();
		setPressed(false);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		place();
	}

	/** 按 Dorrevik.getInitLocation 放在屏幕的角上或边的中间 */
	private void place() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		int location = mDorrevik.getInitLocation();
		int horizontal = location <= Dorrevik.LOCATION_LEFT_BOTTOM ? Gravity.LEFT : Gravity.RIGHT;
		int vertical;
		switch (location % 3) {
		case 0:
			vertical = Gravity.TOP;
			break;
		case 1:
			vertical = Gravity.CENTER_VERTICAL;
			break;
		default:
			vertical = Gravity.BOTTOM;
			break;
		}
		lp.gravity = horizontal | vertical;
		int margin = Util.dip2px(getContext(), MARGIN_DP);
		lp.setMargins(margin, margin, margin, margin);
		setLayoutParams(lp);
	}

	public void setHasNewMessage(boolean hasNewMessage) {
		mBadge.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
	}

	/** 新消息列表，角标显示其条数 */
	public void setMessages(List<CenterMessageTO> messages) {
		mBadge.setText(messages == null ? "" : String.valueOf(messages.size()));
	}

	/** 服务器恢复后显示的渠道号 */
	public void setServerInfo(String channelNum) {
		setContentDescription(channelNum);
	}

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		ServiceMenuFragment.startSdkActivity(mActivity);
	}
}

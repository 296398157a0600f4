/*
 * Shows a VIP member's level, name and avatar as a compound view. It inflates its layout into
 * itself, and bind writes the two texts and loads the avatar at a width the caller picks. Taps are
 * reported only from the avatar.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareVipModelTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

public class WelFareVIPView extends LinearLayout {
	/**
	 * 等级
	 */
	private TextView levelText;
	/**
	 * 图像
	 */
	private NetworkImageView avatarView;
	/**
	 * VIP会员名
	 */
	private TextView nameText;

	public WelFareVIPView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public WelFareVIPView(Context context) {
		this(context, null);
	}

	/**
	 * The other two constructors lead here, so inflation and view lookup run once, before bind can
	 * be called.
	 */
	public WelFareVIPView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				ResourceIds.LayoutRes.welfareVipView, this);
		initViews();
	}

	private void initViews() {
		levelText = (TextView) findViewById(ResourceIds.IdRes.vipLevel);
		avatarView = (NetworkImageView) findViewById(ResourceIds.IdRes.vipAvatar);
		nameText = (TextView) findViewById(ResourceIds.IdRes.vipName);
	}

	/**
	 * The module must not be null; its image URL and avatarWidth go straight to Util.loadNetImage.
	 */
	public final void bind(WelFareVipModelTO module, int avatarWidth) {
		levelText.setText(module.getLevel());
		nameText.setText(module.getName());
		Util.loadNetImage(getContext(), avatarView, module.getImageUrl(),
				avatarWidth);
	}

	public final NetworkImageView getAvatarView() {
		return avatarView;
	}

	/**
	 * The listener goes on the avatar alone, so taps on the level or name text do not fire it.
	 */
	public final void setClickListener(View.OnClickListener l) {
		avatarView.setOnClickListener(l);
	}
}

/*
 * Shows one fund entry as a compound view. It inflates its layout into itself, keeps references to
 * a title text and a network image, and loads that image from a fund model at a width the caller
 * picks. Taps are reported only from the image.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareFundModelTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

public class WelFareGameFundView extends LinearLayout {
	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 礼金图
	 */
	private NetworkImageView imageView;

	public WelFareGameFundView(Context context, AttributeSet attrs) {
		// Both shorter constructors lead into the three-argument one, so inflation and view lookup
		// happen exactly once per instance.
		this(context, attrs, -1);
	}

	public WelFareGameFundView(Context context) {
		this(context, null);
	}

	public WelFareGameFundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root attaches the layout's children directly here, which must
		// happen before initViews can find them by id.
		LayoutInflater.from(context).inflate(
				ResourceIds.LayoutRes.welfareGameFundView, this);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(ResourceIds.IdRes.fundTitle);
		imageView = (NetworkImageView) findViewById(ResourceIds.IdRes.fundImage);
	}

	/**
	 * The fund must not be null; its image URL and the caller's width go straight to
	 * Util.loadNetImage.
	 */
	public final void loadImage(WelFareFundModelTO fund, int imageWidth) {
		Util.loadNetImage(getContext(), imageView, fund.getImageUrl(), imageWidth);
	}

	public final NetworkImageView getImageView() {
		return imageView;
	}

	/**
	 * The listener goes on the image alone, so taps on the rest of the view do not fire it.
	 */
	public final void setClickListener(View.OnClickListener l) {
		imageView.setOnClickListener(l);
	}
}

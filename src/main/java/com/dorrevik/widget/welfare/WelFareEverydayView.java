/*
 * Shows the everyday module's image loaded from its URL at the given width. Clicks on the image go
 * to the listener set through setClickListener, and getImageView exposes the same view.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareEverydayModelTO;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

/**
 * Everyday module: one image loaded by URL; a tap opens its link.
 */
public class WelFareEverydayView extends LinearLayout {
	private NetworkImageView imageView;

	public WelFareEverydayView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.welfare_everyday_view, this);
		imageView = (NetworkImageView) findViewById(ResourceIds.IdRes.everyday_more);
	}

	public final void bind(WelFareEverydayModelTO module, int width) {
		// The width is passed along with the URL to Util.loadNetImage, and each bind loads the
		// module's URL into the same image view.
		Util.loadNetImage(getContext(), imageView, module.getImageUrl(), width);
	}

	public final NetworkImageView getImageView() {
		return imageView;
	}

	public final void setClickListener(View.OnClickListener l) {
		imageView.setOnClickListener(l);
	}
}

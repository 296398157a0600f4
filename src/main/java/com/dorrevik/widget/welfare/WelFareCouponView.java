package com.dorrevik.widget.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.data.to.WelFareCouponModelTO;
import com.dorrevik.data.to.WelFareCouponTO;
import com.dorrevik.util.ResourceIds;

/**
 * Coupons module: one row per coupon with a receive button, and a "more" entry. Row taps and
 * receive taps report the coupon's position to the CouponListener.
 */
public class WelFareCouponView extends LinearLayout {
	private LinearLayout couponContainer;
	private View moreView;
	private WelFareCouponModelTO module;
	CouponListener listener;

	public WelFareCouponView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.welfare_coupon_view, this);
		couponContainer = (LinearLayout) findViewById(ResourceIds.IdRes.couponContainer);
		moreView = findViewById(ResourceIds.IdRes.coupon_more);
	}

	/**
	 * Replaces the rows with one per coupon.
	 */
	public final void bind(WelFareCouponModelTO module) {
		this.module = module;
		couponContainer.removeAllViews();
		for (int i = 0; i < module.getCoupons().size(); i++) {
			final int position = i;
			WelFareCouponTO coupon = module.getCoupons().get(i);
			View row = LayoutInflater.from(getContext()).inflate(
					ResourceIds.LayoutRes.welfare_coupon_item, couponContainer, false);
			((TextView) row.findViewById(ResourceIds.IdRes.couponItemTitle)).setText(coupon.getTitle());
			TextView receiveButton = (TextView) row.findViewById(ResourceIds.IdRes.couponItemReceive);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCouponClick(position);
					}
				}
			});
			receiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCouponReceive(position);
					}
				}
			});
			couponContainer.addView(row);
			showStatus(position);
		}
	}

	/**
	 * Marks the coupon at position received, so its button greys and a further tap sends nothing.
	 * data is the receive answer's data, which the row does not show.
	 */
	public final void markReceived(int position, Object data) {
		module.getCoupons().get(position).markReceived();
		showStatus(position);
	}

	private void showStatus(int position) {
		TextView button = (TextView) couponContainer.getChildAt(position)
				.findViewById(ResourceIds.IdRes.couponItemReceive);
		boolean received = module.getCoupons().get(position).getStatus() != 0;
		button.setText(getResources().getString(received
				? ResourceIds.MessageRes.couponReceived : ResourceIds.MessageRes.couponReceive));
		button.setEnabled(!received);
	}

	public final void setClickListener(View.OnClickListener l) {
		moreView.setOnClickListener(l);
	}

	public final void setCouponListener(CouponListener listener) {
		this.listener = listener;
	}

	public interface CouponListener {
		void onCouponReceive(int position);

		void onCouponClick(int position);
	}
}

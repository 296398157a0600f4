package com.dorrevik.widget.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.data.to.WelFareCoinModelTO;
import com.dorrevik.util.ResourceIds;

/**
 * Coins module: the user's coin count, three coin items side by side, two links and "more".
 */
public class WelFareCoinView extends LinearLayout {
	private TextView coinCountText;
	private TextView[] itemViews;
	private View[] clickViews;

	public WelFareCoinView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.welfare_coin_view, this);
		coinCountText = (TextView) findViewById(ResourceIds.IdRes.coinCount);
		itemViews = new TextView[] {
				(TextView) findViewById(ResourceIds.IdRes.coin_item_first),
				(TextView) findViewById(ResourceIds.IdRes.coin_item_second),
				(TextView) findViewById(ResourceIds.IdRes.coin_item_third) };
		clickViews = new View[] { itemViews[0], itemViews[1], itemViews[2],
				findViewById(ResourceIds.IdRes.coin_more),
				findViewById(ResourceIds.IdRes.coin_first_link),
				findViewById(ResourceIds.IdRes.coin_second_link) };
	}

	/**
	 * Shows the first three coin items; item views without a coin are hidden.
	 */
	public final void bind(WelFareCoinModelTO module, int width) {
		for (int i = 0; i < itemViews.length; i++) {
			if (i < module.getCoins().size()) {
				itemViews[i].setText(module.getCoins().get(i).getTitle());
				itemViews[i].setVisibility(View.VISIBLE);
			} else {
				itemViews[i].setVisibility(View.GONE);
			}
		}
		updateWidth(module, width);
	}

	/**
	 * The three items share width equally.
	 */
	public final void updateWidth(WelFareCoinModelTO module, int width) {
		for (TextView item : itemViews) {
			item.getLayoutParams().width = width / itemViews.length;
		}
		requestLayout();
	}

	public final void setCoinCount(String count) {
		coinCountText.setText(count);
	}

	/**
	 * One listener serves the items, the links and "more"; it tells them apart by view id.
	 */
	public final void setClickListener(View.OnClickListener l) {
		for (View v : clickViews) {
			v.setOnClickListener(l);
		}
	}
}

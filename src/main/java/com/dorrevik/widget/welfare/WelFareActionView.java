/*
 * Lists a module's activities as rows in a container and sets every row to one width. bind
 * rebuilds the rows and then calls updateWidth, which can also be called alone later to resize the
 * existing rows.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.data.to.WelFareActionModelTO;
import com.dorrevik.util.ResourceIds;

/**
 * Activities module: one row per activity and a "more" entry. A row tap reports its position to
 * the ActionListener.
 */
public class WelFareActionView extends LinearLayout {
	private LinearLayout actionContainer;
	private View moreView;
	ActionListener listener;

	public WelFareActionView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.welfare_action_view, this);
		actionContainer = (LinearLayout) findViewById(ResourceIds.IdRes.actionContainer);
		moreView = findViewById(ResourceIds.IdRes.action_more);
	}

	/**
	 * Replaces the rows with one per activity, each as wide as width.
	 */
	public final void bind(WelFareActionModelTO module, int width) {
		actionContainer.removeAllViews();
		for (int i = 0; i < module.getActions().size(); i++) {
			// Each row keeps its own copy of the index, so a tap on row 2 reports 2.
			final int position = i;
			TextView row = (TextView) LayoutInflater.from(getContext()).inflate(
					ResourceIds.LayoutRes.welfare_action_item, actionContainer, false);
			row.setText(module.getActions().get(i).getTitle());
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so it may be set before or after bind.
					if (listener != null) {
						listener.onActionClick(position);
					}
				}
			});
			actionContainer.addView(row);
		}
		updateWidth(module, width);
	}

	/**
	 * The module argument is not read; only the current children are resized.
	 */
	public final void updateWidth(WelFareActionModelTO module, int width) {
		for (int i = 0; i < actionContainer.getChildCount(); i++) {
			actionContainer.getChildAt(i).getLayoutParams().width = width;
		}
		// Changing the layout params in place does not trigger a layout, so one is requested here.
		actionContainer.requestLayout();
	}

	public final void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	public final void setClickListener(View.OnClickListener l) {
		moreView.setOnClickListener(l);
	}

	public interface ActionListener {
		void onActionClick(int position);
	}
}

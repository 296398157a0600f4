/*
 * A host page that shows a title, a subtitle and an optional last-login line, with an action
 * button that resets the account page and opens it. The button starts invisible, and in this class
 * only hideActionButton changes its visibility again. loginPending is a flag this class only
 * stores for callers. onShow hides the host header and close button, then asks the host to update
 * its layout.
 */
package com.dorrevik.fragment.login;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.fragment.LoginHostFragment;
import com.dorrevik.util.ResourceIds;

public final class QuickLoginFragment extends BaseFragment {
	private TextView titleText;
	private TextView subtitleText;
	private Button actionButton;
	private TextView lastLoginView;
	private boolean loginPending;
	private ValueAnimator animator;

	public QuickLoginFragment(LoginHostFragment host, View contentView) {
		super(host, contentView);
	}

	@Override
	protected final void initViews() {
		titleText = (TextView) rootView.findViewById(ResourceIds.IdRes.titleText);
		subtitleText = (TextView) rootView.findViewById(ResourceIds.IdRes.subtitleText);
		lastLoginView = (TextView) rootView.findViewById(ResourceIds.IdRes.lastLoginText);
		actionButton = (Button) rootView.findViewById(ResourceIds.IdRes.actionButton);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Resets the account page before showing it, so it opens in its initial state.
				host.accountPage.reset();
				host.showPage(host.accountPage);
			}
		});

		// INVISIBLE keeps the button's space in the layout, unlike the GONE used by
		// hideActionButton.
		actionButton.setVisibility(View.INVISIBLE);
	}

	public final void setTitle(String title) {
		titleText.setText(title);
	}

	public final void setSubtitle(String subtitle) {
		subtitleText.setText(subtitle);
	}

	public final void hideActionButton() {
		actionButton.setVisibility(View.GONE);
	}

	/**
	 * A null or empty value hides the line but keeps its space; otherwise the value is shown after
	 * a fixed label prefix.
	 */
	public final void showLastLogin(String lastLogin) {
		if (TextUtils.isEmpty(lastLogin)) {
			lastLoginView.setVisibility(View.INVISIBLE);
		} else {
			lastLoginView.setText(String.format("最近登录: %s", lastLogin));
			lastLoginView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only stored here; isLoginPending returns it unchanged.
	 */
	public final void setLoginPending(boolean pending) {
		loginPending = pending;
	}

	public final boolean isLoginPending() {
		return loginPending;
	}

	private void resetLayout() {
		host.headerBar.setVisibleState(View.INVISIBLE);
		host.closeButton.setVisibility(View.GONE);
	}

	/**
	 * Does nothing while animator is null.
	 */
	public final void cancelAnimation() {
		if (animator != null) {
			animator.cancel();
		}
	}

	@Override
	public final void onShow() {
		// This page's header and close-button state is set before the host's updateLayout runs.
		resetLayout();
		host.updateLayout();
	}
}

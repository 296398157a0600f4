package com.dorrevik.fragment.login;

import android.content.Context;
import android.view.View;

import com.dorrevik.fragment.LoginHostFragment;

/**
 * A page of the login dialog: a controller around a content view that the host shows one at a time.
 */
public abstract class BaseFragment {
	protected final View rootView;
	protected final Context context;
	protected final LoginHostFragment host;

	public BaseFragment(LoginHostFragment host, View contentView) {
		this.host = host;
		this.rootView = contentView;
		this.context = contentView.getContext();
		initViews();
	}

	protected abstract void initViews();

	public final View getView() {
		return rootView;
	}

	/** True when the page consumed the back press. */
	public boolean onBackPressed() {
		return false;
	}

	public int getPageType() {
		return 0;
	}

	public int getHeaderType() {
		return 0;
	}

	public void onShow() {
	}
}

package com.dorrevik.widget.welfare;

import android.view.View;

/**
 * The bind-phone button of the result dialog: closes the dialog and opens the bind-phone page in
 * the panel.
 */
final class BindPhoneClickListener implements View.OnClickListener {
	final WelFarePackageView owner;

	BindPhoneClickListener(WelFarePackageView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (owner.dialog != null && owner.dialog.isShowing()) {
			owner.dialog.dismiss();
		}
		owner.fragment.openLink("绑定手机", WelFarePackageView.BIND_PHONE_URL);
	}
}

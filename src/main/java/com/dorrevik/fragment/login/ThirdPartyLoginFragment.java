/*
 * Builds the page of alternative login entries: four icons, an other-accounts hint and a
 * forgot-password link. The icons' images and visibility come from third-party login records read
 * once from the local database in initViews. updateIcons applies those records and runs again
 * after each setMode call. Each click logs a tracking event, then either opens a host page, starts
 * a host login helper, opens the type-four link in SdkActivity, or opens the password-recovery web
 * page.
 */
package com.dorrevik.fragment.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginHostFragment;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.util.ImageUtil;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.Util;

import java.util.List;

public final class ThirdPartyLoginFragment extends BaseFragment implements
		View.OnClickListener {
	private NetworkImageView type2Icon;
	private NetworkImageView type1Icon;
	private NetworkImageView type4Icon;
	private NetworkImageView type3Icon;
	private TextView thirdPartyHint;
	private TextView forgotPasswordLink;
	/**
	 * Loaded once in initViews; updateIcons reads it, so setMode can only run after initViews.
	 */
	private List<ThirdLoginTO> thirdLoginList; // 存放第三方登陆平台
	/**
	 * Set from an enabled type-four record. While it is null or empty, openLink does nothing.
	 */
	private String linkUrl; // 调用webview的链接

	/**
	 * Only MODE_FIRST and MODE_FOURTH change icon visibility in setMode; any other value just
	 * refreshes the icons.
	 */
	public static final int MODE_FIRST = 0;
	public static final int MODE_SECOND = 1;
	public static final int MODE_THIRD = 2;
	public static final int MODE_FOURTH = 3;

	public ThirdPartyLoginFragment(LoginHostFragment host,
			View contentView) {
		super(host, contentView);
	}

	@Override
	protected final void initViews() {
		thirdLoginList = DatabaseUtil.getInstance(context).getThirdLogins();
		type2Icon = (NetworkImageView) rootView
				.findViewById(ResourceIds.IdRes.typeTwoIcon);
		type2Icon.setOnClickListener(this);
		type1Icon = (NetworkImageView) rootView
				.findViewById(ResourceIds.IdRes.typeOneIcon);
		type1Icon.setOnClickListener(this);
		type4Icon = (NetworkImageView) rootView
				.findViewById(ResourceIds.IdRes.typeFourIcon);
		type4Icon.setOnClickListener(this);
		type3Icon = (NetworkImageView) rootView
				.findViewById(ResourceIds.IdRes.typeThreeIcon);
		type3Icon.setOnClickListener(this);
		thirdPartyHint = (TextView) rootView
				.findViewById(ResourceIds.IdRes.otherAccountsText);
		thirdPartyHint.setOnClickListener(this);
		forgotPasswordLink = (TextView) rootView
				.findViewById(ResourceIds.IdRes.forgotPasswordText);
		forgotPasswordLink.setOnClickListener(this);
		updateIcons();

		List<ThirdRegistTO> list = DatabaseUtil.getInstance(context).getThirdRegists();
		// The hint is hidden when the stored registration records show no other account.
		if (!hasOtherAccounts(list)) {
			thirdPartyHint
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false for a null or empty list and for a single record of type 1, and true
	 * otherwise. For example, [type 1] gives false, [type 2] gives true, and two records of any
	 * types give true.
	 */
	private static boolean hasOtherAccounts(List<ThirdRegistTO> list) {
		if (list == null || list.size() == 0) {
			return false;
		} else if (list.size() == 1) {
			if (1 == list.get(0).getType()) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * For each enabled record of type 1 to 4, loads its icon URL into the matching icon with a
	 * bundled fallback drawable. A later record of the same type overwrites the image, and for
	 * type four also linkUrl. Icons two to four are hidden with GONE when no enabled record
	 * matched them; icon one is never hidden here.
	 */
	private void updateIcons() {
		boolean openThird = false;
		boolean openQQ = false;
		boolean openSina = false;
		for (int i=0;i < thirdLoginList.size(); i++) {
			if (1 == thirdLoginList.get(i).getType()
					&& thirdLoginList.get(i).isEnabled()) {
				ImageUtil.loadImage(context, type1Icon, thirdLoginList
								.get(i).getIconUrl(),
						ResourceIds.DrawableIds.iconTypeOne, false);
			} else if (2 == thirdLoginList
					.get(i).getType()
					&& thirdLoginList.get(i).isEnabled()) {
				openQQ = true;
				ImageUtil.loadImage(context, type2Icon, thirdLoginList
								.get(i).getIconUrl(),
						ResourceIds.DrawableIds.iconTypeTwo, false);
			} else if (3 == thirdLoginList
					.get(i).getType()
					&& thirdLoginList.get(i).isEnabled()) {
				openSina = true;
				ImageUtil.loadImage(context, type3Icon, thirdLoginList
								.get(i).getIconUrl(),
						ResourceIds.DrawableIds.iconTypeThree, false);
			} else if (4 == thirdLoginList
					.get(i).getType()
					&& thirdLoginList.get(i).isEnabled()) {
				openThird = true;
				ImageUtil.loadImage(context, type4Icon, thirdLoginList
								.get(i).getIconUrl(),
						ResourceIds.DrawableIds.iconTypeFour, false);
				linkUrl = UrlBuilder
						.buildLink(thirdLoginList.get(i).getLinkParam());
			}
		}
		// Runs after setMode's changes, so setMode(MODE_FIRST) with no enabled type-two record
		// still leaves type2Icon GONE.
		if (!openQQ) {
			type2Icon.setVisibility(View.GONE);
		}
		if (!openSina) {
			type3Icon.setVisibility(View.GONE);
		}
		if (!openThird) {
			type4Icon.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.IdRes.otherAccountsText) {
			// C005
			EventTracker.onEvent(context, "C005");
			host.showPage(host.otherAccountsPage);
		} else if (id == ResourceIds.IdRes.typeThreeIcon) {
			// C002
			EventTracker.onEvent(context, "C002");
			// Starts the host's login helper for the type-three icon.
			host.sinaLogin.startLogin();
		} else if (id == ResourceIds.IdRes.typeFourIcon) {
			// C003
			EventTracker.onEvent(context, "C003");
			openLink();
		} else if (id == ResourceIds.IdRes.typeTwoIcon) {
			// C004
			EventTracker.onEvent(context, "C004");
			host.showPage(host.quickLoginPage);
		} else if (id == ResourceIds.IdRes.typeOneIcon) {
			// C001
			EventTracker.onEvent(context, "C001");
			host.showPage(host.accountPage);
		} else if (id == ResourceIds.IdRes.forgotPasswordText) {
			// C007
			EventTracker.onEvent(context, "C007");
			String title = context.getResources().getString(
                    ResourceIds.MessageRes.findPassword);
			// Opens the password-recovery page in a web activity, titled with the string resource.
			ServiceMenuFragment.startWebActivity(
					context,
					"https://support.example/#/findPassWord?id=2&parentId=1",
					title);
		}
	}

	/**
	 * Requires network. It starts SdkActivity for a result with the link, a position of 10 and the
	 * web theme, and request code 1003 identifies that result to the host.
	 */
	private void openLink() {
		if (!Util
				.checkNet(host.getActivity())) {
			return;
		}
		if (!TextUtils.isEmpty(linkUrl)) {
			Intent intent = new Intent(host.getActivity(),
					SdkActivity.class);
			intent.putExtra("KEY_LINK", linkUrl);
			intent.putExtra("KEY_POSITION",
					10);
			intent.putExtra("KEY_THEME",
					ResourceIds.StyleIds.webTheme);
			host.startActivityForResult(intent,
					1003);
		}
	}

	/**
	 * MODE_FIRST shows icon two and hides icon one; MODE_FOURTH does the reverse. Both use
	 * INVISIBLE so the icon keeps its space, before updateIcons reapplies the records.
	 */
	public final void setMode(int mode) {
		switch (mode) {
		case MODE_FIRST:
			type1Icon.setVisibility(View.INVISIBLE);
			type2Icon.setVisibility(View.VISIBLE);
			break;

		case MODE_FOURTH:
			type1Icon.setVisibility(View.VISIBLE);
			type2Icon.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
		updateIcons();
	}
}

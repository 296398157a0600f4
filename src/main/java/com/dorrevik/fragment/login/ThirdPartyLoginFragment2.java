/*
 * Shows up to five third-party register and login icons plus a text link, and routes taps on them.
 * initViews loads the register and login entry lists from DatabaseUtil, binds the views and calls
 * updateIcons. updateIcons loads each enabled entry's icon into a fixed slot by its type and hides
 * slots that have no enabled entry. A tap logs an EventTracker event, then opens a host page,
 * starts host.sinaLogin, or opens the stored link in SdkActivity with request code 1003. setMode
 * toggles the first three icons and then reruns updateIcons.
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
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ImageUtil;
import com.dorrevik.util.ResourceIds.DrawableIds;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.StyleIds;
import com.dorrevik.util.Util;

import java.util.List;

/**
 * 第三方注册和登录入口
 * 
 */
public final class ThirdPartyLoginFragment2 extends BaseFragment implements View.OnClickListener {

	/**
	 * These modes for setMode each name the one icon among first, second and third that gets
	 * hidden.
	 */
	public static final int MODE_HIDE_SECOND = 0;
	public static final int MODE_HIDE_THIRD = 1;
	public static final int MODE_HIDE_FIRST = 2;
	private NetworkImageView firstIcon;
	private NetworkImageView thirdIcon;
	private NetworkImageView secondIcon;
	private NetworkImageView fourthIcon;
	private NetworkImageView fifthIcon;
	private TextView registerText;
	/**
	 * This is the link of the enabled type 4 login entry, set by updateIcons; while it is empty,
	 * openLink does nothing.
	 */
	private String linkUrl;
	private List<ThirdRegistTO> registTypes;
	private List<ThirdLoginTO> loginTypes;

	public ThirdPartyLoginFragment2(LoginHostFragment container, View view) {
		super(container, view);
	}

	@Override
	protected final void initViews() {
			// setMode and updateIcons depend on the views and lists set here, so initViews must
			// run before either of them.
			registTypes = DatabaseUtil.getInstance(context).getThirdRegists();
			loginTypes = DatabaseUtil.getInstance(context).getThirdLogins();
			firstIcon = (NetworkImageView) rootView.findViewById(IdRes.third_icon_first);
			firstIcon.setOnClickListener(this);
			secondIcon = (NetworkImageView) rootView.findViewById(IdRes.third_icon_second);
			secondIcon.setOnClickListener(this);
			thirdIcon = (NetworkImageView) rootView.findViewById(IdRes.third_icon_third);
			thirdIcon.setOnClickListener(this);
			registerText = (TextView) rootView.findViewById(IdRes.third_register_text);
			registerText.setOnClickListener(this);
			fourthIcon = (NetworkImageView) rootView.findViewById(IdRes.third_icon_fourth);
			fourthIcon.setOnClickListener(this);
			fifthIcon = (NetworkImageView) rootView.findViewById(IdRes.third_icon_fifth);
			fifthIcon.setOnClickListener(this);
			updateIcons();
	}
	

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		// The second, third and first icons and the text open host pages; the fourth starts
		// host.sinaLogin; the fifth opens linkUrl.
		if (id == IdRes.third_icon_second) {
			EventTracker.onEvent(context, "C004");
			host.showPage(host.quickLoginPage);
		} else if (id == IdRes.third_icon_third) {
			EventTracker.onEvent(context, "D001");
			host.showPage(host.thirdRegistPage);
		} else if (id == IdRes.third_icon_first) {
			EventTracker.onEvent(context, "C008");
			host.showPage(host.firstRegistPage);
		} else if (id == IdRes.third_register_text) {
			EventTracker.onEvent(context, "D003");
			host.showPage(host.accountPage);

		} else if (id == IdRes.third_icon_fourth) {
			EventTracker.onEvent(context, "C002");
			// This runs the type 3 login flow of SinaLoginFragment.startLogin.
			host.sinaLogin.startLogin();
		} else if (id == IdRes.third_icon_fifth) {
			EventTracker.onEvent(context, "C003");
			openLink();
		} 
	}
	


    private void openLink() {
		if (!Util.checkNet(host.getActivity() )) {
			return;
		}
		// With no link built from a type 4 entry, the tap does nothing.
		if (!TextUtils.isEmpty(linkUrl)) {
			Intent intent = new Intent(host.getActivity() , SdkActivity.class);
			intent.putExtra("KEY_LINK", linkUrl);
			intent.putExtra("KEY_POSITION", 10);
			intent.putExtra("KEY_THEME", StyleIds.web_login_theme);
			// This uses the same request code 1003 as SinaLoginFragment.startLogin, and that
			// fragment's note says the host hands 1003 results to onWeiboCallback.
			host.startActivityForResult(intent, 1003);
		}
	}
    
    private void updateIcons() {
    	// Register types 1, 2 and 3 fill the second, first and third slots, and login types 3 and
    	// 4 fill the fourth and fifth. The second slot has no flag here, so updateIcons never
    	// hides it.
    	boolean hasSina = false, hasFacebook = false;
    	for (int i = 0; i < registTypes.size(); i++) {
			if (1 == registTypes.get(i).getType() && registTypes.get(i).isEnabled()) {
				ImageUtil.loadImage(context, secondIcon, registTypes.get(i).getIconUrl(), DrawableIds.third_icon_second_default, false);
			}else if (2==registTypes.get(i).getType() && registTypes.get(i).isEnabled()) {
				hasSina = true;
				ImageUtil.loadImage(context, firstIcon, registTypes.get(i).getIconUrl(), DrawableIds.third_icon_first_default, false);
			}else if (3==registTypes.get(i).getType() && registTypes.get(i).isEnabled()) {
				hasFacebook = true;
				ImageUtil.loadImage(context, thirdIcon, registTypes.get(i).getIconUrl(), DrawableIds.third_icon_third_default, false);
			}
		}
    	// This only hides icons and never sets them visible, so a visible icon depends on the
    	// layout or on setMode.
    	if (!hasSina) {
			firstIcon.setVisibility(View.GONE);
		}
    	if (!hasFacebook) {
			thirdIcon.setVisibility(View.GONE);
		}
    	boolean hasQQ = false, hasWeixin = false;
    	for (int i = 0; i < loginTypes.size(); i++) {
    		if (3 == loginTypes.get(i).getType() && loginTypes.get(i).isEnabled()) {
    			hasQQ = true;
 			  ImageUtil.loadImage(context, fourthIcon, loginTypes.get(i).getIconUrl(), DrawableIds.third_icon_fourth_default, false);
    		}else if (4 == loginTypes.get(i).getType() && loginTypes.get(i).isEnabled()) {
    			hasWeixin = true;
    			ImageUtil.loadImage(context, fifthIcon, loginTypes.get(i).getIconUrl(), DrawableIds.third_icon_fifth_default, false);
    			//解析出link
    			linkUrl = UrlBuilder.buildLink(loginTypes.get(i).getLinkParam());
			}
		}
    	if (!hasQQ) {
    		fourthIcon.setVisibility(View.GONE);
		}
    	if (!hasWeixin) {
    		fifthIcon.setVisibility(View.GONE);
		}
    }
    public final void setMode(int mode) {
        // An unknown mode skips the switch and only reruns updateIcons.
        switch (mode) {
		case MODE_HIDE_SECOND:
			secondIcon.setVisibility(View.GONE);
			thirdIcon.setVisibility(View.VISIBLE);
			firstIcon.setVisibility(View.VISIBLE);
			break;
		case MODE_HIDE_THIRD:
			secondIcon.setVisibility(View.VISIBLE);
			thirdIcon.setVisibility(View.GONE);
			firstIcon.setVisibility(View.VISIBLE);
			break;
		case MODE_HIDE_FIRST:
			secondIcon.setVisibility(View.VISIBLE);
			thirdIcon.setVisibility(View.VISIBLE);
			firstIcon.setVisibility(View.GONE);
			break;
		default:
			break;
		}
        // Rerunning updateIcons hides the first or third icon again when no enabled entry backs
        // it, even if the switch just showed it.
        updateIcons();
    }
}

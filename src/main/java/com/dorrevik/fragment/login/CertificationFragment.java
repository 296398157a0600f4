/*
 * Shows the verification page when a login answer asks for verification. setData keeps the
 * arguments of the page that started the login and builds a captcha from their "token", replacing
 * any captcha shown before. When the captcha is submitted, the code goes back through the flow
 * listener as certNumber, with an empty account and 1 as isUploadCardNumber. setData has to run
 * before a submit, and a submit made without a flow listener is dropped.
 */
package com.dorrevik.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevik.data.UrlBuilder;
import com.dorrevik.fragment.LoginHostFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.widget.verify.VerifyCodeController;

/**
 * 验证页：登录应答要求验证时显示图形验证码，提交后把验证码交回发起登录的页面重新登录。
 */
public final class CertificationFragment extends BaseFragment implements
		VerifyCodeController.OnVerifyCodeListener {

	public interface FlowListener {
		void onAuthResult(Bundle args, String account, String certNumber, int isUploadCardNumber);
	}

	private ViewGroup captchaContainer;
	private Bundle args;
	private FlowListener flowListener;

	public CertificationFragment(LoginHostFragment host, View contentView) {
		super(host, contentView);
	}

	/** 要求验证的应答码 */
	public static boolean isCertTypeValid(long code) {
		// Only these two answer codes count as requiring verification.
		return code == 3050L || code == 3051L;
	}

	@Override
	protected final void initViews() {
		captchaContainer = (ViewGroup) rootView.findViewById(ResourceIds.IdRes.certCaptcha);
	}

	/** args 为发起登录的页面的参数，token 用来取验证码 */
	public final void setData(Bundle args) {
		this.args = args;
		VerifyCodeController controller = new VerifyCodeController(context,
				UrlBuilder.buildVcodeUrl(context, args.getString("token")));
		controller.setListener(this);
		// The old captcha view is removed first, so calling setData again shows just one captcha.
		captchaContainer.removeAllViews();
		captchaContainer.addView(controller.getView());
	}

	public final void setFlowListener(FlowListener listener) {
		flowListener = listener;
	}

	/** 验证码作为 certNumber 交回 */
	@Override
	public final void onSubmit(String code) {
		if (flowListener != null) {
			// args is handed back unchanged, so the listener can repeat the login with the
			// original page's arguments.
			flowListener.onAuthResult(args, "", code, 1);
		}
	}
}

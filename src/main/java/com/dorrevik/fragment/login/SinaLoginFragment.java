/*
 * Runs a third-party login through a web page and posts the result to the server. startLogin opens
 * SdkActivity with the link of the enabled type 3 login entry. The host hands the redirect URL to
 * onWeiboCallback, which parses its parameters and calls sendLoginRequest. The server's response
 * code picks the next step: login success, one of three mobile-check modes, the certification
 * page, or an error message. On the certification path this fragment becomes the verify page's
 * FlowListener, and onAuthResult resends the saved login data with the account and certificate
 * number.
 */
package com.dorrevik.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.dorrevik.LoginInfo;
import com.dorrevik.activity.SdkActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginHostFragment;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.ResourceIds.MessageRes;
import com.dorrevik.util.ResourceIds.StyleIds;
import com.dorrevik.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public final class SinaLoginFragment extends BaseFragment implements
		CertificationFragment.FlowListener {

	public SinaLoginFragment(LoginHostFragment container, View view) {
		super(container, view);
	}

	@Override
	protected final void initViews() {
	}

	/**
	 * 打开第三方授权页（类型3的登录方式）。授权页跳转到的回调地址由 host 的 onActivityResult(1003) 交给 onWeiboCallback。
	 */
	public final void startLogin() {
		// With no network the method returns and no page opens.
		if (!Util.checkNet(host.getActivity())) {
			return;
		}
		// The first enabled entry of type 3 is used; if there is none, the call does nothing.
		for (ThirdLoginTO type : DatabaseUtil.getInstance(context).getThirdLogins()) {
			if (type.getType() == 3 && type.isEnabled()) {
				Intent intent = new Intent(host.getActivity(), SdkActivity.class);
				// The link comes from the entry's link parameter via UrlBuilder.buildLink.
				intent.putExtra("KEY_LINK", UrlBuilder.buildLink(type.getLinkParam()));
				intent.putExtra("KEY_POSITION", 10);
				intent.putExtra("KEY_THEME", StyleIds.webTheme);
				host.startActivityForResult(intent, 1003);
				return;
			}
		}
	}

	public final void onWeiboCallback(String url) {
		Bundle values = parseUrl(url);
		// code stays -1 when msg_code is absent, so the check below fails and nothing is sent.
		int code = -1;
		String msgCode = values.getString("msg_code");
		if (!TextUtils.isEmpty(msgCode)) {
			code = Integer.valueOf(msgCode);
		}
		// Any code other than 2000 ends the callback without feedback.
		if (code == 2000L) {
			final String userName = values.getString("nick");
			final String avatarUrl = values.getString("avatar");
			final String gender = values.getString("gender");
			final String id = values.getString("openid");
			// The request sends code "0" and an empty access token; the user is identified by
			// openid.
			sendLoginRequest("0", id, "", userName, avatarUrl, gender,
					null, null, 0);
		}
	}

	//把回调地址的query和fragment解析为参数
	private static Bundle parseUrl(String url) {
		// The scheme "weiboconnect" is swapped for "http" because java.net.URL rejects unknown
		// protocols with MalformedURLException.
		String httpUrl = url.replace("weiboconnect", "http");
		try {
			URL parsed = new URL(httpUrl);
			Bundle values = decodeQuery(parsed.getQuery());
			// Fragment parameters are added after query parameters, so a key present in both takes
			// its fragment value. For example, "?a=1#a=2" gives a = "2".
			values.putAll(decodeQuery(parsed.getRef()));
			return values;
		} catch (MalformedURLException e) {
			// An unparsable URL yields an empty Bundle, which onWeiboCallback treats as having no
			// msg_code.
			return new Bundle();
		}
	}

	private static Bundle decodeQuery(String query) {
		Bundle params = new Bundle();
		// A null query or fragment, when the URL has no '?' or '#', yields an empty Bundle.
		if (query != null) {
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++) {
				// The split limit of 2 keeps any later '=' in the value: "x=a=b" gives x = "a=b",
				// and "x" alone gives x = "". A repeated key keeps its last value.
				String[] pair = pairs[i].split("=", 2);
				params.putString(URLDecoder.decode(pair[0]), pair.length > 1 ? URLDecoder.decode(pair[1]) : "");
			}
			return params;
		}
		return params;
	}

	/**
	 * This forwards to sendLoginRequest with no account, no certificate number and real_status 0.
	 */
	private void sendWeiboLogin(String code, String openid, String accessToken,
			String nickname, String avatar, String gender) {
		sendLoginRequest(code, openid, accessToken, nickname, avatar, gender,
				null, null, 0);
	}

	private void sendLoginRequest(String code, String openid,
			String accessToken, String nickname, String avatar, String gender,
			String account, String certNumber, int isUploadCardNumber) {
		if (!Util.checkNet(context)) {
			return;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = null;
		try {
			// Reading the line number needs phone permission; without it the number stays null and
			// is sent as such.
			phoneNumber = tm.getLine1Number();
		} catch (SecurityException e) {
			// Without the phone-number permission the login is sent without the number.
		}
		// A leading "+86" is removed, so "+86123" becomes "123"; other numbers are sent unchanged.
		if (phoneNumber != null && phoneNumber.startsWith("+86")) {
			phoneNumber = phoneNumber.substring(3, phoneNumber.length());
		}
		// The progress dialog shown here is dismissed in both listeners, unless the fragment has
		// lost its activity by then.
		host.showProgress(context.getString(MessageRes.login_loading));
		Uri uri = UrlBuilder.buildAuthCallbackUrl(context, "sina");
		HashMap<String, String> params = UrlBuilder.buildOauthParams(code, openid,
				accessToken, nickname, avatar, gender, phoneNumber, account,
				certNumber);
		// real_status is 0 on the first attempt and comes from the verify page when onAuthResult
		// resends.
		params.put("real_status", String.valueOf(isUploadCardNumber));
		Response.Listener<UserTO> responseListener = new Response.Listener<UserTO>() {
			@Override
			public void onResponse(UserTO userTO) {
				// If the host has no activity, the response is dropped and no UI is touched.
				if (host.getActivity() == null) {
					return;
				}
				// The account and session id are stored on the account page before onLoginSuccess,
				// and the user is tagged with login type 3.
				if (userTO != null && userTO.getCode() == 2000L) {
					host.accountPage.setAccount(userTO.getAccount());
					//缓存账号和sessionId
					host.accountPage.setSessionId(userTO.getSessionId());
					userTO.setLoginType(3);
					host.onLoginSuccess(userTO, false);
				} else if (userTO != null && userTO.getCode() == 3048L) {
					// Codes 3048, 3052 and 3049 each open the mobile check, with mode 0, 2 and 1
					// respectively.
					host.showMobileCheck(userTO, "", 0, false);
				}else if (userTO != null && userTO.getCode() == 3052L) {
					host.showMobileCheck(userTO, "", 2, false);
				}else if (userTO != null && userTO.getCode() == 3049L) {
					host.showMobileCheck(userTO, "", 1, false);
				}else if (userTO != null && CertificationFragment.isCertTypeValid(userTO.getCode())) {
					Bundle args = new Bundle();
					args.putString("type", "weibo_login");
					args.putString("code", code);
					args.putString("openid", openid);
					args.putString("access_token", accessToken);
					args.putString("nickname", nickname);
					args.putString("avatar", avatar);
					args.putString("gender", gender);
					args.putString("token", userTO.getToken());
					args.putLong("mid", userTO.getMid());
					args.putLong("cert_type", userTO.getCode());
					host.verifyView.setData(args);
					// Registering this fragment makes the verify page call back onAuthResult.
					host.verifyView.setFlowListener(SinaLoginFragment.this);
					host.showPage(host.verifyView);
				} else {
					// On failure, a visible verify page is replaced by the account page.
					if( host.getCurrentPage() == host.verifyView){
						host.showPage(host.accountPage);
					}
					if (userTO != null && !TextUtils.isEmpty(userTO.getMessage())) {
						// The toast joins code and message with no separator; for example, code 5
						// and message "err" show "5err".
						Util.showToastLong(context, new StringBuilder(String
								.valueOf(userTO.getCode())).append(
								userTO.getMessage()).toString());
					} else {
						host.showMessage(context.getString(MessageRes.login_failed));
					}
				}

				// This line runs for every branch, including a null userTO.
				host.dismissProgress();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (host.getActivity() == null) {
					return;
				}
				host.dismissProgress();
				host.showMessage(context.getString(MessageRes.login_failed));
				// Only network errors reach the external login listener, with 2001 and the error
				// message, which may be null; failure codes in a response do not notify it.
				if (CallbackHolder.loginListener != null) {
					String err = "";
					if (error != null) {
						err = error.getMessage();
					}
					CallbackHolder.loginListener.callback(
							2001, new LoginInfo(err));
				}
			}
		};
		ApiRequest<UserTO> request = new ApiRequest<UserTO>(
				Request.Method.POST, uri.toString(), responseListener, errorListener,
				params, UserTO.class);
		RequestQueueHelper.add(context, request);

	}

	/**
	 * This does the same lookup and "+86" stripping as sendLoginRequest, without catching
	 * SecurityException.
	 */
	private String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = tm.getLine1Number();
		if (phoneNumber != null && phoneNumber.startsWith("+86")) {
			phoneNumber = phoneNumber.substring(3, phoneNumber.length());
		}
		return phoneNumber;
	}

	/**
	 * This reads back the keys stored in the certification branch of sendLoginRequest; token, mid,
	 * cert_type and type are not resent.
	 */
	@Override
	public final void onAuthResult(Bundle args, String account, String certNumber,
			int isUploadCardNumber) {
		String code = args.getString("code");
		String openid = args.getString("openid");
		String accessToken = args.getString("access_token");
		String nickname = args.getString("nickname");
		String gender = args.getString("gender");
		String avatar = args.getString("avatar");
		sendLoginRequest(code, openid, accessToken, nickname, avatar, gender,
				account, certNumber, isUploadCardNumber);

	}
}

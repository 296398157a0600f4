/*
 * Handles the response to the login request posted by LoginFragment.checkLogin. It holds the
 * credentials that request used so it can pass them to the verify page. Every branch acts through
 * the host, and the progress dialog is dismissed after whichever branch runs, except when the host
 * no longer has an activity, in which case the response is dropped.
 */
package com.dorrevik.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorrevik.LoginInfo;
import com.android.volley.Response;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

/**
 * Only code 2000 counts as success, and only action "login" completes the login. 3048, 3052 and
 * 3049 open the mobile check with modes 0, 2 and 1. Codes accepted by CertificationFragment.isCertTypeValid
 * open the verify page. Anything else, including a null response, is a failure.
 */
final class LoginResponseListener implements Response.Listener<UserTO> {
  final LoginFragment fragment;
  private final String password;
  private final String verifyCode;
  /**
   * Holds the account name as typed. The verify page gets it under the "email" key, and
   * onAuthResult reads it back from there.
   */
  private final String email;

  LoginResponseListener(LoginFragment loginFragment, String name, String password, String verifyCode) {
    fragment = loginFragment;
    email = name;
    this.password = password;
    this.verifyCode = verifyCode;
  }

  private void handleLoginResult(UserTO userTO) {
    // The response is dropped without dismissing the progress, since the page is no longer
    // attached.
    if (fragment.host.getActivity() == null) {
      return;
    }

    // A 2000 response whose action is not "login" only shows the success toast and changes no
    // login state.
    if (userTO != null && userTO.getCode() == 2000L) {
      Util.showToast(fragment.host.getActivity(),
          fragment.context.getString(ResourceIds.MessageRes.loginSuccess));
      if ("login".equals(userTO.getAction())) {
        fragment.host.loginState.setLoggedIn(true);
        // The login type is set before onLoginSuccess receives the object.
        userTO.setLoginType(4);
        fragment.host.onLoginSuccess(userTO, true);
      }
    } else if (userTO != null && userTO.getCode() == 3048L) {
      fragment.host.showMobileCheck(userTO, "", 0, true);
    } else if (userTO != null && userTO.getCode() == 3052L) {
      fragment.host.showMobileCheck(userTO, "", 2, true);
    } else if (userTO != null && userTO.getCode() == 3049L) {
      fragment.host.showMobileCheck(userTO, "", 1, true);
    } else if (userTO != null && CertificationFragment.isCertTypeValid(userTO.getCode())) {
      // This fragment becomes the verify page's listener, so the credentials come back through
      // onAuthResult. cert_type carries the response code.
      Bundle sendData = new Bundle();
      sendData.putString("type",
          "email_register");
      sendData.putString("email", email);
      sendData.putString("password", password);
      sendData.putString("vcode", verifyCode);
      sendData.putString("token", userTO.getToken());
      sendData.putLong("mid", userTO.getMid());
      sendData.putLong("cert_type", userTO.getCode());
      fragment.host.verifyView.setData(sendData);
      fragment.host.verifyView.setFlowListener(fragment);
      fragment.host.showPage(fragment.host.verifyView);
    } else { // 登录失败
      // The server's message is preferred when non-empty. The 2001 callback gets that message,
      // which is null when the response itself is null.
      if (userTO != null && !TextUtils.isEmpty(userTO.getMessage())) {
        fragment.host.showMessage(userTO.getMessage());
      } else {
        fragment.host.showMessage(fragment.context.getString(ResourceIds.MessageRes.requestFailed));
      }
      if (CallbackHolder.loginListener != null) {
        CallbackHolder.loginListener.callback(2001,
            new LoginInfo(userTO != null ? userTO.getMessage() : null));
      }
    }
    // Reached after every branch above, so each handled response closes the progress started by
    // checkLogin.
    fragment.host.dismissProgress();
  }

  @Override
  public final void onResponse(UserTO response) {
    handleLoginResult(response);
  }
}

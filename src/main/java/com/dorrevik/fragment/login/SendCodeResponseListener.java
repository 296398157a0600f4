/*
 * Handles the response to LoginFragment.sendVerifyCode, dismissing the progress first. Code 2000
 * switches the fragment into code mode, announces the sent code and starts a countdown on the
 * send-code view. Any other result, a null response included, shows the response message or a
 * generic failure text and reports 2001 to the global login listener.
 */
package com.dorrevik.fragment.login;

import android.text.TextUtils;

import com.dorrevik.LoginInfo;
import com.android.volley.Response;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.CountdownTextView;
import com.dorrevik.util.ResourceIds;

final class SendCodeResponseListener implements Response.Listener<BaseTO> {
  final LoginFragment fragment;

  SendCodeResponseListener(LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  private void handleSendCodeResult(BaseTO response) {
    fragment.host.dismissProgress();
    if (response != null && response.getCode() == 2000) {
      // 显示输入验证码部分
      fragment.enterCodeMode();

      // 提示发送成功
      fragment.host.showMessage(fragment.context.getString(ResourceIds.MessageRes.codeSent));
      new CountdownTextView(fragment.host.getActivity(),
          fragment.sendCodeView, "").start();
    } else {
      String errStr = null;
      if (response != null) {
        errStr = response.getMessage();
      }
      // Both a null response and an empty message fall back to the generic failure text.
      if (TextUtils.isEmpty(errStr)) {
        errStr = fragment.context.getString(ResourceIds.MessageRes.requestFailed);
      }
      fragment.host.showMessage(errStr);
      if (CallbackHolder.loginListener != null) {
        CallbackHolder.loginListener.callback(2001, new LoginInfo(errStr));
      }
    }
  }

  @Override
  public final void onResponse(BaseTO response) {
    handleSendCodeResult(response);
  }
}

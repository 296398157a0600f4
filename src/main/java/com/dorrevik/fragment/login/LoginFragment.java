/*
 * Drives the account-and-password login page and its verification-code step. A normal submit saves
 * the typed account and password and hands them to host.login. In code mode the submit button
 * instead posts a login request through checkLogin with the saved credentials and the typed code.
 * sendVerifyCode posts a send-code request, and SendCodeResponseListener calls enterCodeMode when
 * it succeeds. LoginResponseListener handles login results and can send the user to the verify
 * page, which reports back through onAuthResult; that calls checkLogin again.
 */
package com.dorrevik.fragment.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.LoginInfo;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginHostFragment;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.ClearTextWatcher;
import com.dorrevik.widget.SlipSwitch;

public final class LoginFragment extends BaseFragment implements View.OnClickListener,
    CertificationFragment.FlowListener, SlipSwitch.OnSwitchListener {
  private EditText nameInput;
  private EditText passwordInput;
  Button submitButton;
  /**
   * True from enterCodeMode until exitCodeMode. While it is set, the submit button sends the
   * verification code, and Back leaves code mode instead of leaving the page.
   */
  boolean inCodeMode;
  private SlipSwitch passwordToggle;
  /**
   * The two panels that enterCodeMode and exitCodeMode swap; after either call exactly one of them
   * is visible.
   */
  View mainPanel;
  View codePanel;
  TextView sendCodeView;
  private EditText codeInput;
  /**
   * Captured from the inputs on a normal submit and reused unchanged by the code-mode submit and
   * by sendVerifyCode. Both are null before the first normal submit.
   */
  private String savedPassword;
  private String savedAccount;
  /** Cached with the account after a third-party login. */
  private String sessionId;

  public LoginFragment(LoginHostFragment host, View contentView) {
    super(host, contentView);
  }

  @Override
  protected final void initViews() {
    submitButton = (Button) rootView.findViewById(ResourceIds.IdRes.loginButton);
    submitButton.setOnClickListener(this);
    submitButton.setText(ResourceIds.MessageRes.loginText);

    mainPanel = rootView.findViewById(ResourceIds.IdRes.loginPanel);
    codePanel = rootView.findViewById(ResourceIds.IdRes.codePanel);

    nameInput = (EditText) rootView.findViewById(ResourceIds.IdRes.accountInput);
    // The callback given here empties the password field, not this account field.
    nameInput.addTextChangedListener(new ClearTextWatcher(nameInput,
        rootView.findViewById(ResourceIds.IdRes.accountClear),
            new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            passwordInput.setText("");
          }
        }));
    passwordInput = (EditText) rootView.findViewById(ResourceIds.IdRes.passwordInput);
    passwordInput.addTextChangedListener(new ClearTextWatcher(passwordInput, rootView
        .findViewById(ResourceIds.IdRes.passwordClear), null));

    passwordToggle = (SlipSwitch) rootView.findViewById(ResourceIds.IdRes.passwordSwitch);
    passwordToggle.setOnSwitchListener(this);
    sendCodeView = (TextView) rootView.findViewById(ResourceIds.IdRes.sendCodeButton);
    sendCodeView.setOnClickListener(this);
    codeInput = (EditText) rootView.findViewById(ResourceIds.IdRes.codeInput);
    codeInput.addTextChangedListener(new ClearTextWatcher(codeInput, rootView
        .findViewById(ResourceIds.IdRes.codeClear), new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        codeInput.setText("");
      }
    }));
  }

  @Override
  public final void onClick(View v) {
    int id = v.getId();
    if (id == ResourceIds.IdRes.loginButton) {
      // In code mode the button submits the verification code instead of logging in
      if (inCodeMode) {
        String verifyCode = codeInput.getText().toString().trim();
        // The login request goes out only if the host accepts the code; the tracking event below
        // fires either way.
        if (host.checkVerifyCode(verifyCode)) {
          checkLogin(savedAccount, savedPassword, verifyCode, null, null, 0);
        }
        EventTracker.onEvent(context, "C011");
        return;
      }
      // Saved before host.login so that the later code-mode submit and send-code request reuse
      // exactly these values.
      savedPassword = passwordInput.getText().toString();
      savedAccount = nameInput.getText().toString();
      host.login(savedAccount, savedPassword, 3);
      EventTracker.onEvent(context, "C010");
    } else if (id == ResourceIds.IdRes.sendCodeButton) {
      // Sends the account as currently typed, which can differ from savedAccount, together with
      // the password saved at the last normal submit.
      sendVerifyCode(nameInput.getText().toString());
    }
  }

  /**
   * show true displays the password as plain text; false masks it.
   */
  @Override
  public final void onSwitch(boolean show) {
    if (show) {
      passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    } else {
      passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    // Puts the cursor back at the end of the text after the transformation changes, but only while
    // the field has focus.
    if (passwordInput.isFocused()) {
      CharSequence text = passwordInput.getText();
      if (text instanceof Spannable) {
        Selection.setSelection((Spannable) text, text.length());
      }
    }
  }

  /**
   * Posts the login request. When Util.checkNet reports false it returns without sending a request
   * or showing progress. Null realMobile and regReqId are sent as empty strings. realStatus is
   * appended as real_status: 0 from the code-mode submit, or the account attribute passed to
   * onAuthResult.
   */
  private void checkLogin(String name, String password, String vcode, String realMobile,
      String regReqId, int realStatus) {
    if (!Util.checkNet(host.getActivity())) {
      return;
    }
    host.showProgress("正在校验");
    if (realMobile == null) {
      realMobile = "";
    }
    if (regReqId == null) {
      regReqId = "";
    }
    Uri loginUri = UrlBuilder.buildLoginUri(context, "", name, vcode, password, realMobile, regReqId)
        .buildUpon().appendQueryParameter("real_status", String.valueOf(realStatus)).build();

    // The listener keeps the credentials so that a verify-page response can hand them back through
    // onAuthResult.
    Response.Listener<UserTO> listener =
        new LoginResponseListener(this, name, password, vcode);
    // A failure closes the progress, shows a generic message and reports code 2001 with the
    // error's message, or an empty string when error is null. Nothing happens once the host has no
    // activity.
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public final void onErrorResponse(VolleyError error) {
        if (host.getActivity() == null) {
          return;
        }
        host.dismissProgress();
        host.showMessage(context.getString(ResourceIds.MessageRes.requestFailed));
        if (CallbackHolder.loginListener != null) {
          String errorInfo = "";
          if (error != null) {
            errorInfo = error.getMessage();
          }
          CallbackHolder.loginListener.callback(2001, new LoginInfo(errorInfo));
        }
      }
    };
    ApiRequest<UserTO> request =
        new ApiRequest<UserTO>(Request.Method.POST, loginUri.toString(), listener, errorListener, null, UserTO.class);// 请求登录结果
    RequestQueueHelper.add(context, request);
  }

  public final void sendVerifyCode(String account) {
    if (!Util.checkNet(host.getActivity())) {
      return;
    }

    host.showProgress(context.getString(ResourceIds.MessageRes.sendingCode));
    Uri uri = UrlBuilder.buildSendCodeUri(context, account, savedPassword);

    Response.Listener<BaseTO> listener = new SendCodeResponseListener(this);

    ApiRequest<BaseTO> request =
        new ApiRequest<BaseTO>(Request.Method.POST, uri.toString(), listener, new Response.ErrorListener() {
          @Override
          public final void onErrorResponse(VolleyError error) {
            host.dismissProgress();
            host.showMessage(context.getString(ResourceIds.MessageRes.requestFailed));
            if (CallbackHolder.loginListener != null) {
              String errorInfo = "";
              if (error != null) {
                errorInfo = error.getMessage();
              }
              CallbackHolder.loginListener.callback(2001, new LoginInfo(errorInfo));
            }
          }
        }, null, BaseTO.class);

    RequestQueueHelper.add(context, request);
  }

  /**
   * Back is tracked every time. In code mode it is consumed to return to the main panel; otherwise
   * the base class decides.
   */
  @Override
  public final boolean onBackPressed() {
    EventTracker.onEvent(context, "C012");
    if (inCodeMode) {
      exitCodeMode();
      return true;
    } else {
      return super.onBackPressed();
    }
  }

  /**
   * Called by SendCodeResponseListener after a successful send. Each panel's animation starts
   * before its visibility changes. The host's back button appears, the footer hides, and the
   * submit button switches to the verify text.
   */
  void enterCodeMode() {
    inCodeMode = true;
    Animation outAnimation = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.panelOut);
    mainPanel.startAnimation(outAnimation);
    mainPanel.setVisibility(View.GONE);

    Animation inAnimation = AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.panelIn);
    codePanel.startAnimation(inAnimation);
    codePanel.setVisibility(View.VISIBLE);

    host.backButton.setVisibility(View.VISIBLE);
    host.footerBar.setVisibleState(View.GONE);
    mainPanel.setVisibility(View.GONE);
    codePanel.setVisibility(View.VISIBLE);
    submitButton.setText(ResourceIds.MessageRes.verifyText);
  }

  /**
   * Restores the main panel and also hides the host header. The second setText call is the one
   * that stays, so the button ends with the login text.
   */
  private void exitCodeMode() {
    inCodeMode = false;
    host.backButton.setVisibility(View.GONE);
    host.headerBar.setVisibleState(View.GONE);
    host.footerBar.setVisibleState(View.VISIBLE);
    submitButton.setText(ResourceIds.MessageRes.confirmText);
    mainPanel.setVisibility(View.VISIBLE);
    passwordInput.setVisibility(View.VISIBLE);
    codePanel.setVisibility(View.GONE);
    submitButton.setText(ResourceIds.MessageRes.loginText);
  }

  /**
   * Called back by the verify page with the Bundle that LoginResponseListener filled. alertStr and
   * alertWebStr become checkLogin's realMobile and regReqId, and accountAttr becomes real_status.
   * Keys missing from the Bundle come through as null.
   */
  @Override
  public final void onAuthResult(Bundle info, String alertStr, String alertWebStr, int accountAttr) {
    String email = info.getString("email");
    String password = info.getString("password");
    String verifyCode = info.getString("vcode");
    checkLogin(email, password, verifyCode, alertStr, alertWebStr, accountAttr);
  }

  /** Fills the account field, e.g. with the account of the last third-party login. */
  public final void setAccount(String account) {
    nameInput.setText(account);
  }

  public final void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  /** Back to the initial state: the account panel, with the code and password cleared. */
  public final void reset() {
    if (inCodeMode) {
      exitCodeMode();
    }
    codeInput.setText("");
    passwordInput.setText("");
  }

  @Override
  public final int getPageType() {
    return 1;
  }

  @Override
  public final int getHeaderType() {
    return 1;
  }

  /**
   * Gives the host's shared logo view this page's bundled logo as its default image.
   */
  @Override
  public final void onShow() {
    NetworkImageView imageV = host.getLogoView();
    imageV.setDefaultImageResId(ResourceIds.DrawableIds.loginLogo);
    imageV.setImageUrl("", null);
  }
}

/*
 * Login dialog. onCreateView builds every page over views inflated up front, and showPage attaches
 * one at a time. The first page is quick login when a previous account is saved, and account login
 * otherwise. Pages call back here to show progress, messages and verification, and onLoginSuccess
 * saves the user, starts polling, broadcasts, tells the game's login listener and closes. Back
 * goes to the current page first, then returns to the account page.
 */
package com.dorrevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.Dorrevik;
import com.dorrevik.LoginInfo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.login.BaseFragment;
import com.dorrevik.fragment.login.CertificationFragment;
import com.dorrevik.fragment.login.LoginFragment;
import com.dorrevik.fragment.login.QuickLoginFragment;
import com.dorrevik.fragment.login.SinaLoginFragment;
import com.dorrevik.fragment.login.ThirdPartyLoginFragment;
import com.dorrevik.fragment.login.ThirdPartyLoginFragment2;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.ServiceController;
import com.dorrevik.util.Util;

/**
 * 登录对话框：创建各登录页，每次显示一页；登录成功后保存用户、通知游戏并关闭。
 */
public class LoginHostFragment extends DialogHostFragment implements View.OnClickListener {

    /** 帐号登录页（重新选择帐号、注册入口也回到这一页） */
    public LoginFragment accountPage;
    /** 快速登录页：显示最近登录的帐号 */
    public QuickLoginFragment quickLoginPage;
    /** 其他帐号：第三方注册和登录入口 */
    public ThirdPartyLoginFragment2 otherAccountsPage;
    /**
     * Both register entries point to accountPage once onCreateView runs.
     */
    public BaseFragment firstRegistPage;
    public BaseFragment thirdRegistPage;
    /** 第三方授权登录，没有界面 */
    public SinaLoginFragment sinaLogin;
    /** 验证页 */
    public CertificationFragment verifyView;

    public View backButton;
    public View closeButton;
    /**
     * Header and footer bars. showPage sets the footer's visibility by page.
     */
    public Bar headerBar;
    public Bar footerBar;
    public final LoginState loginState = new LoginState();

    /**
     * Third-party login row in the footer. showPage sets its mode for the page being shown.
     */
    private ThirdPartyLoginFragment thirdPartyRow;
    private FrameLayout pageContainer;
    private NetworkImageView logoView;
    /**
     * Page now attached to the container. It is null until onCreateView has called showPage.
     */
    private BaseFragment currentPage;
    /** 最近一次帐号登录的帐号，需要手机验证时向它发送验证码 */
    private String account;

    /** 头部和底部栏：只切换显示状态 */
    public static final class Bar {
        private final View view;

        Bar(View view) {
            this.view = view;
        }

        public void setVisibleState(int visibility) {
            view.setVisibility(visibility);
        }
    }

    public static final class LoginState {
        private boolean loggedIn;

        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds.LayoutRes.loginHost, container, false);
        headerBar = new Bar(root.findViewById(ResourceIds.IdRes.loginHeader));
        footerBar = new Bar(root.findViewById(ResourceIds.IdRes.loginFooter));
        backButton = root.findViewById(ResourceIds.IdRes.loginBack);
        backButton.setOnClickListener(this);
        closeButton = root.findViewById(ResourceIds.IdRes.loginClose);
        closeButton.setOnClickListener(this);
        logoView = (NetworkImageView) root.findViewById(ResourceIds.IdRes.loginLogoView);
        pageContainer = (FrameLayout) root.findViewById(ResourceIds.IdRes.loginPages);

        accountPage = new LoginFragment(this, inflater.inflate(ResourceIds.LayoutRes.loginAccount, pageContainer, false));
        quickLoginPage = new QuickLoginFragment(this, inflater.inflate(ResourceIds.LayoutRes.loginQuick, pageContainer, false));
        otherAccountsPage = new ThirdPartyLoginFragment2(this, inflater.inflate(ResourceIds.LayoutRes.loginOtherAccounts, pageContainer, false));
        verifyView = new CertificationFragment(this, inflater.inflate(ResourceIds.LayoutRes.loginCertification, pageContainer, false));
        // Authorized login has no screen, so it gets a detached empty View.
        sinaLogin = new SinaLoginFragment(this, new View(getActivity()));
        firstRegistPage = accountPage;
        thirdRegistPage = accountPage;
        thirdPartyRow = new ThirdPartyLoginFragment(this, root.findViewById(ResourceIds.IdRes.loginFooter));

        quickLoginPage.setTitle(getString(ResourceIds.MessageRes.quickLoginTitle));
        UserTO last = Util.getUserTO(getActivity());
        // A saved user with an account opens quick login, and the account is also filled in on the
        // account page. Otherwise quick login shows no last account and the account page opens
        // first.
        if (last != null && !TextUtils.isEmpty(last.getAccount())) {
            quickLoginPage.setSubtitle(last.getNickName());
            quickLoginPage.showLastLogin(last.getAccount());
            accountPage.setAccount(last.getAccount());
            quickLoginPage.getView().findViewById(ResourceIds.IdRes.actionButton).setVisibility(View.VISIBLE);
            showPage(quickLoginPage);
        } else {
            quickLoginPage.showLastLogin(null);
            showPage(accountPage);
        }
        return root;
    }

    /**
     * Only one page is attached at a time. Back is hidden only on the account page. The footer
     * shows on the account and quick login pages, with MODE_FIRST when the page type is 1 and
     * MODE_FOURTH otherwise. onShow is called last, after the page view is attached.
     */
    public final void showPage(BaseFragment page) {
        currentPage = page;
        pageContainer.removeAllViews();
        pageContainer.addView(page.getView());
        headerBar.setVisibleState(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(page == accountPage ? View.GONE : View.VISIBLE);
        if (page == accountPage || page == quickLoginPage) {
            footerBar.setVisibleState(View.VISIBLE);
            thirdPartyRow.setMode(page.getPageType() == 1 ? ThirdPartyLoginFragment.MODE_FIRST
                    : ThirdPartyLoginFragment.MODE_FOURTH);
        } else {
            footerBar.setVisibleState(View.GONE);
        }
        page.onShow();
    }

    public final BaseFragment getCurrentPage() {
        return currentPage;
    }

    public final void updateLayout() {
        pageContainer.requestLayout();
    }

    public final NetworkImageView getLogoView() {
        return logoView;
    }

    public final void showProgress(String message) {
        showMessageDialog(message, null, false);
    }

    public final void dismissProgress() {
        dismissDialog();
    }

    public final void showMessage(String message) {
        Util.showToast(getActivity(), message);
    }

    /** 帐号登录：帐号和密码都不能为空，请求由帐号页发出 */
    public final void login(String account, String password, int type) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showMessage(getString(ResourceIds.MessageRes.accountEmpty));
            return;
        }
        this.account = account;
        Bundle info = new Bundle();
        info.putString("email", account);
        info.putString("password", password);
        info.putString("vcode", "");
        accountPage.onAuthResult(info, null, null, 0);
    }

    /**
     * Checks only that the code is not empty.
     */
    public final boolean checkVerifyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            showMessage(getString(ResourceIds.MessageRes.codeEmpty));
            return false;
        }
        return true;
    }

    /** 需要手机验证：帐号登录时发送验证码，进入验证码输入 */
    public final void showMobileCheck(UserTO user, String message, int mode, boolean accountLogin) {
        if (!TextUtils.isEmpty(user.getMessage())) {
            showMessage(user.getMessage());
        }
        if (accountLogin) {
            accountPage.sendVerifyCode(account);
        }
    }

    public final void onLoginSuccess(UserTO user, boolean accountLogin) {
        // The user is saved before the polling service starts and before the broadcast and
        // listener callback.
        Util.saveUserTO(appContext, user);
        ServiceMenuFragment.cacheMenuImages(appContext);
        Util.sharedPreferencesSave("key_sp_current_user_id", String.valueOf(user.getUserId()), appContext);
        ServiceController.startService(appContext, PollingService.class, PollingService.ACTION);
        sendActivityBroadcast(new Intent(Dorrevik.ACTION_LOGIN_SUCCESS));
        if (CallbackHolder.loginListener != null) {
            // Reports code 2000 to the game with the user's umid, user name, nickname and token,
            // then closes the activity.
            CallbackHolder.loginListener.callback(2000, new LoginInfo(user.getUmid(), user.getUserName(),
                    user.getNickName(), user.getToken()));
        }
        finishActivity();
    }

    /** 网页登录（KEY_POSITION 10）返回的地址，和授权登录的回调地址一样交给授权登录处理 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1003 with a non-empty KEY_LINK is the web login result that
        // CommonWebviewFragment returns, and it takes the same path as an authorized-login
        // callback.
        if (requestCode == 1003 && data != null && !TextUtils.isEmpty(data.getStringExtra("KEY_LINK"))) {
            sinaLogin.onWeiboCallback(data.getStringExtra("KEY_LINK"));
        }
    }

    @Override
    public boolean isBackPressHandled() {
        // The current page handles back first. Any other page then returns to the account page. On
        // the account page back is not handled, and the host does its default.
        if (currentPage.onBackPressed()) {
            return true;
        }
        if (currentPage != accountPage) {
            showPage(accountPage);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Acts the same as a back press, and the result is ignored. The button is hidden on
            // the account page, where nothing would happen.
            isBackPressHandled();
        } else if (v == closeButton) {
            finishActivity();
        }
    }
}

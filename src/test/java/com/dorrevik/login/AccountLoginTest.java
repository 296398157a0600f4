/*
 * Drives the account login dialog opened by LoginTestBase by typing into fields, clicking buttons
 * and reading what the game's listener heard. Accounts are made on the StubServer with an optional
 * profile flag that changes how it answers, such as a mobile check with an SMS code or an image
 * captcha. A successful login must store the user, start PollingService, broadcast the login
 * action and close the dialog, while failures leave it open. The code and captcha tests read the
 * answer the server put in the account profile and use looper time to run out the resend
 * countdown.
 */
package com.dorrevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.service.PollingService;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends LoginTestBase {

    /**
     * Fills in the account and password, then presses login; an empty password is how the tests
     * send incomplete input.
     */
    private void login(StubServer.Account a, String password) {
        type(IdRes.accountInput, a.name);
        type(IdRes.passwordInput, password);
        click(IdRes.loginButton);
    }

    @Test
    public void accountLoginSignsInAndTellsTheGame() throws Exception {
        StubServer.Account a = account(null, null);
        openDialog();
        login(a, "secret");
        waitHeard();

        // The listener hears code 2000 followed by the token the server issued for this account.
        assertEquals("2000 " + a.token, heard.get(0));
        assertTrue(Util.isLogined(ctx));
        assertEquals(a.uid, Util.getUserTO(ctx).getUserId());
        assertTrue(Dorrevik.getInstance().getAnaltics().startsWith("|" + a.uid + "|"));
        // Login starts PollingService, checked by the class of the next started service.
        Intent polling = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(PollingService.class.getName(), polling.getComponent().getClassName());
        boolean broadcast = false;
        // Any broadcast with the login-success action counts; other broadcasts are ignored.
        for (Intent i : shadowOf((Application) ctx).getBroadcastIntents()) {
            broadcast |= Dorrevik.ACTION_LOGIN_SUCCESS.equals(i.getAction());
        }
        assertTrue(broadcast);
        assertTrue(dialog.isFinishing());

        Dorrevik.getInstance().resume(game); // the float button shows for a signed-in player
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        // The button is the last child of the content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof FloatView);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndFails() throws Exception {
        StubServer.Account a = account(null, null);
        openDialog();
        login(a, "wrong");
        waitHeard();

        assertEquals("2001 帐号或密码错误", heard.get(0));
        // The server's error text reaches the listener and is also shown as a toast.
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(Util.isLogined(ctx));
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        StubServer.Account a = account(null, null);
        openDialog();
        // Counting requests before the click lets the check look only at later ones; the 200 ms
        // sleep gives a stray request time to arrive.
        int before = server.requests.size();
        login(a, "");
        assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertFalse(server.requests.subList(before, server.requests.size()).contains("/login"));
    }

    @Test
    public void clearButtonsAndPasswordSwitch() throws Exception {
        openDialog();
        assertFalse(shown(IdRes.accountClear));
        type(IdRes.accountInput, "someone");
        type(IdRes.passwordInput, "pw");
        assertTrue(shown(IdRes.accountClear));
        // The switch replaces password masking with a transformation that shows plain text.
        click(IdRes.passwordSwitch);
        assertTrue(((EditText) view(IdRes.passwordInput)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        click(IdRes.accountClear); // clearing the account clears the password as well
        assertEquals("", text(IdRes.accountInput));
        assertEquals("", text(IdRes.passwordInput));
        assertFalse(shown(IdRes.accountClear));
    }

    @Test
    public void mobileCheckSendsACodeAndTheCodeCompletesTheLogin() throws Exception {
        // The mobileCheck flag makes the server ask for an SMS code, which it keeps in the profile
        // under smsCode.
        StubServer.Account a = account("mobileCheck", 3048);
        openDialog();
        login(a, "secret");
        TestSupport.waitFor(() -> shown(IdRes.codePanel));

        assertFalse(shown(IdRes.loginPanel));
        assertEquals("验证", text(IdRes.loginButton));
        assertTrue(shown(IdRes.loginBack));
        // The send button starts disabled, counting down from 60s.
        assertFalse(view(IdRes.sendCodeButton).isEnabled());
        assertEquals("60s", text(IdRes.sendCodeButton));
        // The code step is not a result, so the listener has heard nothing yet.
        assertTrue(heard.isEmpty());

        dialog.onBackPressed(); // back and sign in again at once: a second code, a second countdown
        click(IdRes.loginButton);
        TestSupport.waitFor(() -> shown(IdRes.codePanel));
        // After 61 s of looper time both countdowns have run out and the button shows the resend
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重发验证码", text(IdRes.sendCodeButton));

        type(IdRes.codeInput, (String) a.profile.get("smsCode"));
        click(IdRes.loginButton);
        waitHeard();
        assertEquals("2000 " + a.token, heard.get(0));
    }

    @Test
    public void codeStepResendWrongCodeAndBack() throws Exception {
        StubServer.Account a = account("mobileCheck", 3052);
        openDialog();
        login(a, "secret");
        TestSupport.waitFor(() -> shown(IdRes.codePanel));

        // An empty code is refused with a toast before any request.
        click(IdRes.loginButton); // no code typed
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(view(IdRes.sendCodeButton).isEnabled());
        assertEquals("重发验证码", text(IdRes.sendCodeButton));
        // Removing smsCode lets the wait see when the resend has stored a new one, and the button
        // must be disabled again for the new countdown.
        a.profile.remove("smsCode");
        click(IdRes.sendCodeButton);
        TestSupport.waitFor(() -> a.profile.containsKey("smsCode") && !view(IdRes.sendCodeButton).isEnabled());

        // The x prefix makes the code wrong, giving code 2001 with the server's message.
        type(IdRes.codeInput, "x" + a.profile.get("smsCode"));
        click(IdRes.loginButton);
        waitHeard();
        assertEquals("2001 验证码错误", heard.get(0));

        // Back from the code step returns to the login panel and its label instead of closing; the
        // close button then finishes the dialog.
        dialog.onBackPressed();
        assertTrue(shown(IdRes.loginPanel));
        assertFalse(shown(IdRes.codePanel));
        assertEquals("登录", text(IdRes.loginButton));
        assertFalse(dialog.isFinishing());
        assertTrue(shown(IdRes.loginClose));
        click(IdRes.loginClose);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void verificationShowsTheCaptchaAndItsKeysThenResendsTheLogin() throws Exception {
        // The captcha flag makes the server answer with a verification step: an image, key labels
        // and an answer kept under captchaAnswer.
        StubServer.Account a = account("captcha", true);
        openDialog();
        login(a, "secret");
        TestSupport.waitFor(() -> shown(ResourceIds.id.verifyCodeSubmit) && a.profile.containsKey("captchaAnswer")
                && ((ImageView) view(ResourceIds.id.verifyCodeImage)).getDrawable() != null);
        assertFalse(shown(IdRes.loginPanel));

        String answer = (String) a.profile.get("captchaAnswer");
        // Only two of four characters are entered, so submit is refused by the length check and
        // the listener hears nothing.
        tapKey(answer.charAt(0));
        tapKey(answer.charAt(1));
        click(ResourceIds.id.verifyCodeSubmit);
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());

        // Delete removes the last character, leaving the first.
        click(ResourceIds.id.verifyCodeDelete);
        assertEquals(String.valueOf(answer.charAt(0)), text(ResourceIds.id.verifyCodeInput));
        for (int i = 1; i < 4; i++) {
            tapKey(answer.charAt(i));
        }
        click(ResourceIds.id.verifyCodeSubmit);
        waitHeard();
        assertEquals("2000 " + a.token, heard.get(0));
    }

    @Test
    public void captchaThatFailsToLoadOffersRetryAndHidesItOnceLoaded() throws Exception {
        StubServer.Account a = account("captcha", true);
        // With captchaOutage set the first image load fails and the retry view shows; retrying
        // loads the image and hides the view.
        a.profile.put("captchaOutage", 1);
        openDialog();
        login(a, "secret");
        TestSupport.waitFor(() -> shown(ResourceIds.id.verifyRetryView));
        assertEquals("验证码加载失败，点击重试", text(ResourceIds.id.retryMessage));

        click(ResourceIds.id.retryButton);
        TestSupport.waitFor(() -> ((ImageView) view(ResourceIds.id.verifyCodeImage)).getDrawable() != null);
        assertFalse(shown(ResourceIds.id.verifyRetryView));
    }

    /** Taps the on-screen key that carries this label; the eight labels come from the stand-in. */
    private void tapKey(char label) {
        int[] keys = {ResourceIds.id.verifyCodeDigit0, ResourceIds.id.verifyCodeDigit1, ResourceIds.id.verifyCodeDigit2,
                ResourceIds.id.verifyCodeDigit3, ResourceIds.id.verifyCodeDigit4, ResourceIds.id.verifyCodeDigit5, ResourceIds.id.verifyCodeDigit6,
                ResourceIds.id.verifyCodeDigit7};
        for (int id : keys) {
            Button b = view(id);
            if (b.getText().toString().equals(String.valueOf(label))) {
                ((EditText) view(ResourceIds.id.verifyCodeInput)).setSelection(text(ResourceIds.id.verifyCodeInput).length());
                click(id);
                return;
            }
        }
        // Fails the test when no key has the label, rather than entering fewer characters.
        throw new AssertionError("no key " + label);
    }

    @Test
    public void quickPageShowsTheLastAccountAndSwitchesToTheAccountPage() throws Exception {
        // A stored last user makes the dialog open on the quick page with its account name and no
        // login button.
        Util.saveUserTO(ctx, new Gson().fromJson(
                "{\"uid\":5,\"token\":\"t\",\"account\":\"lastone\",\"nickName\":\"Nick\"}", UserTO.class));
        openDialog();
        assertEquals("最近登录: lastone", text(IdRes.lastLoginText));
        assertFalse(shown(IdRes.loginButton));

        // The action button opens the account page with the last account filled in and the
        // password left empty.
        click(IdRes.actionButton);
        assertTrue(shown(IdRes.loginButton));
        assertEquals("lastone", text(IdRes.accountInput));
        assertEquals("", text(IdRes.passwordInput));
    }
}

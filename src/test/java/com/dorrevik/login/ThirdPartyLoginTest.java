/*
 * Drives the login dialog's third-party sign-in end to end. A tap on a type icon must start the
 * web-login page for result. signInOnPage fetches that page from the StubServer over HTTP, picks
 * out the authorize link and hands it back to the dialog as the page's result. The tests then
 * check what the listener heard, the account behind the token and the stored user. Other tests
 * check which icons the stored login types leave visible, how taps move between the dialog's
 * pages, and how redirects with no success code or with empty or bare parameters are handled.
 */
package com.dorrevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends LoginTestBase {

    /**
     * Gson needs the TypeToken to know the lists' element types; the lists are saved before
     * openDialog so that the dialog reads them when it builds its rows.
     */
    private void storeTypes(String logins, String regists) {
        Gson gson = new Gson();
        DatabaseUtil db = DatabaseUtil.getInstance(ctx);
        db.saveThirdLogins(gson.<List<ThirdLoginTO>>fromJson(logins, new TypeToken<List<ThirdLoginTO>>() { }.getType()));
        db.saveThirdRegists(gson.<List<ThirdRegistTO>>fromJson(regists, new TypeToken<List<ThirdRegistTO>>() { }.getType()));
    }

    /** The web-login page the tap opened (KEY_POSITION 10, for result 1003). */
    private ShadowActivity.IntentForResult opened() {
        idle();
        // Each call pops one started-for-result intent, so a tap that started nothing fails here
        // with a NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(10, started.intent.getIntExtra("KEY_POSITION", -1));
        // The link is also the assertion message, so a wrong address shows in the failure.
        assertTrue(started.intent.getStringExtra("KEY_LINK"), started.intent.getStringExtra("KEY_LINK").startsWith("http://" + server.address() + "/link?"));
        // Only the low 16 bits are compared, because a request started from a fragment may carry
        // the fragment's index in the upper bits.
        assertEquals(1003, started.requestCode & 0xffff);
        return started;
    }

    /** Follows the stand-in's sign-in page to the address it sends the browser back to, and returns it to the host. */
    private String signInOnPage(ShadowActivity.IntentForResult started) throws Exception {
        String page;
        try (InputStream in = new URL(started.intent.getStringExtra("KEY_LINK")).openStream()) {
            // The \A delimiter makes the whole stream one token, so next returns the full page.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The pattern expects id before href in the authorize element; if nothing matches, the
        // page itself becomes the failure message.
        Matcher m = Pattern.compile("id=\"authorize\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        String callback = m.group(1);
        // Delivers RESULT_OK with the link under KEY_LINK, as the web page would when it finishes.
        shadowOf(dialog).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_LINK", callback));
        return callback;
    }

    @Test
    public void oauthLoginRunsFromStartLoginThroughTheRedirectToTheServer() throws Exception {
        // a phone that has not granted the phone-number permission
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        openDialog();
        click(IdRes.typeThreeIcon);
        ShadowActivity.IntentForResult started = opened();
        assertTrue(signInOnPage(started).startsWith("weiboconnect://")); // the app's own scheme
        waitHeard();

        // Skips the four-digit code and its space to leave the token.
        String token = heard.get(0).substring(5);
        assertEquals("2000", heard.get(0).substring(0, 4));
        StubServer.Account a = server.accountByToken(token);
        assertTrue(a.name.startsWith("sina_"));
        String[] asked = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions; // the login read getLine1Number
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_NUMBERS));
        assertEquals(token, Util.getUserTO(ctx).getToken());
        // The stored nickname must match the one in the server account's profile.
        assertEquals(a.profile.get("nickName"), Util.getUserTO(ctx).getNickName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void webLoginReturnsItsResultToTheHost() throws Exception {
        openDialog();
        click(IdRes.typeFourIcon);
        ShadowActivity.IntentForResult started = opened();

        assertTrue(signInOnPage(started).contains("/webLoginCallback?"));
        waitHeard();
        assertEquals("2000", heard.get(0).substring(0, 4));
        assertTrue(Util.isLogined(ctx));
    }

    @Test
    public void rowTapsReachTheirPages() throws Exception {
        openDialog();
        assertTrue(shown(IdRes.loginButton));
        assertFalse(shown(IdRes.typeOneIcon)); // on the account page its own icon gives way to type two
        assertTrue(shown(IdRes.typeTwoIcon));
        assertTrue(shown(IdRes.otherAccountsText));

        click(IdRes.typeTwoIcon);
        assertEquals("快速登录", text(IdRes.titleText));
        assertTrue(shown(IdRes.typeOneIcon));
        click(IdRes.typeOneIcon);
        assertTrue(shown(IdRes.loginButton));

        click(IdRes.otherAccountsText);
        assertTrue(shown(IdRes.third_register_text));
        // Each opened call checks and consumes one web-login start, so both the fourth and the
        // fifth icon must open the page.
        click(IdRes.third_icon_fourth);
        opened();
        click(IdRes.third_icon_fifth);
        opened();
        click(IdRes.third_icon_second);
        assertTrue(shown(IdRes.titleText));
        // Back from the page the second icon opened returns to the account page and its login
        // button.
        dialog.onBackPressed();
        assertTrue(shown(IdRes.loginButton));
        click(IdRes.otherAccountsText);
        click(IdRes.third_register_text);
        assertTrue(shown(IdRes.loginButton));

        click(IdRes.forgotPasswordText);
        // The forgotten-password link starts an ordinary activity, not one for result, so it is
        // read with getNextStartedActivity.
        Intent web = shadowOf(dialog).getNextStartedActivity();
        assertTrue(web.getStringExtra("KEY_LINK").contains("findPassWord"));
        assertEquals("找回密码", web.getStringExtra("KEY_TITLE"));
    }

    @Test
    public void onlyStoredTypesShowIcons() throws Exception {
        // Login type 1 is enabled and type 3 disabled, and register type 1 is the only register
        // type; with that config, none of the other type icons and no other-accounts link may
        // show.
        storeTypes("[{\"type\":1,\"enabled\":true},{\"type\":3,\"enabled\":false,\"linkParam\":\"sina\"}]",
                "[{\"type\":1,\"enabled\":true}]");
        openDialog();
        assertFalse(shown(IdRes.typeTwoIcon));
        assertFalse(shown(IdRes.typeThreeIcon));
        assertFalse(shown(IdRes.typeFourIcon));
        assertFalse(shown(IdRes.otherAccountsText));
    }

    @Test
    public void redirectWithoutSuccessCodeSendsNothing() throws Exception {
        openDialog();
        click(IdRes.typeThreeIcon);
        ShadowActivity.IntentForResult started = opened();
        // Counting the requests first limits the check to those made after the bad redirect.
        int before = server.requests.size();
        // msg_code 4003 is not the success code 2000, so the dialog must neither call the server
        // nor answer the listener.
        shadowOf(dialog).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_LINK",
                "weiboconnect://" + server.address() + "/webLoginCallback?msg_code=4003&openid=x"));
        // Real time passes so that any background request would have reached the server before the
        // check.
        Thread.sleep(300);
        idle();
        assertFalse(server.requests.subList(before, server.requests.size()).contains("/authCallback"));
        assertTrue(heard.isEmpty());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void redirectWithAnEmptyOrBareParameterStillSignsIn() throws Exception {
        openDialog();
        click(IdRes.typeThreeIcon);
        shadowOf(dialog).receiveResult(opened().intent, Activity.RESULT_OK, new Intent().putExtra("KEY_LINK",
                "weiboconnect://" + server.address() + "/webLoginCallback?msg_code=2000&state=&from&openid=x&nick=bob"));
        waitHeard();
        assertEquals("2000", heard.get(0).substring(0, 4));
        assertEquals("bob", server.accountByToken(heard.get(0).substring(5)).profile.get("nickName"));
    }
}

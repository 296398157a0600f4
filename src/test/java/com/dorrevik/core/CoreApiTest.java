/*
 * Drives the SDK's non-screen entry points (init, user info, logout, role reporting, analytics and
 * teardown) against the StubServer, checking both callback results and stored state. Each test
 * begins with init from CoreTestBase, which waits for the init callback, and most then call login
 * to store a server-issued token so that authenticated calls succeed. Listener results pile up as
 * strings in heard, asynchronous answers are awaited with TestSupport.waitFor, which pumps the
 * main looper, and repeated calls within one test are spaced by pastClickGuard.
 */
package com.dorrevik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.LogoutListener;
import com.dorrevik.TestSupport;
import com.dorrevik.UserInfo;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.service.PollingService;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The non-screen jobs of Dorrevik against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreApiTest extends CoreTestBase {

    /**
     * Every listener made here appends one string per callback, so tests check both order and
     * count; JUnit builds a new instance per test method, so the list starts empty each time.
     */
    final List<String> heard = new ArrayList<String>();

    CallbackListener<UserInfo> infoListener() {
        // On code 2000 the string is the code, umid, user name and created date; on any other code
        // it is the code and the message.
        return (code, info) -> heard.add(code + " " + (code == 2000
                ? info.getUmid() + " " + info.getUserName() + " " + info.getCreatedDate() : info.getMsg()));
    }

    @Test
    public void getInstanceInitialisesAgainstTheStandIn() throws Exception {
        // With appId 2002 the server returns a full config: four third-party logins, three
        // registration types, adverts, menu items and two message types, all checked below.
        Dorrevik sdk = init(game, "2002");

        DatabaseUtil db = DatabaseUtil.getInstance(ctx);
        assertEquals(4, db.getThirdLogins().size());
        // The link is built against the server address with plain http because TestSupport.server
        // clears UrlBuilder.useHttps.
        assertEquals("http://" + server.address() + "/link?linkParam=web&appId=2002",
                UrlBuilder.buildLink(db.getThirdLogins().get(3).getLinkParam()));
        assertEquals(3, db.getThirdRegists().size());
        assertEquals(301, db.getAdverts(128).get(0).getId());
        assertEquals(3, db.getMenuItems(2).size());
        // The message types are stored by Util under this key and read back with a TypeToken for
        // the generic list type.
        List<MsgTypeTo> types = (List<MsgTypeTo>) Util.getObject(ctx, "dj_KEY_MSG_TYPES",
                new TypeToken<List<MsgTypeTo>>() {}.getType());
        assertEquals(2, types.size());

        // A second call completes at once and keeps the first instance and credentials.
        final boolean[] again = {false};
        assertSame(sdk, Dorrevik.getInstance(game, "9", "9", "2", "k", () -> again[0] = true));
        assertTrue(again[0]);
        assertEquals("2002", Dorrevik.getAppId());
    }

    @Test
    public void refusedInitStillCompletesWithoutConfig() throws Exception {
        // An empty appId gets init refused; the callback still fires, so init returns, but no
        // third-party logins are stored.
        init(game, "");

        // server.requests records request paths, which shows the refused init did reach the
        // server.
        assertTrue(server.requests.contains("/init"));
        assertTrue(DatabaseUtil.getInstance(ctx).getThirdLogins().isEmpty());
    }

    @Test
    public void badServerSeqNumThrows() {
        // Both a mixed string and an empty one fail the digits-only check synchronously, before
        // any request.
        for (String seq : new String[] {"1a", ""}) {
            try {
                Dorrevik.getInstance(game, "1001", "2002", seq, "key", null);
                fail(seq);
            } catch (IllegalArgumentException expected) {
                assertEquals("serverSeqNum只能为数字", expected.getMessage());
            }
        }
        // A rejected call leaves no instance behind for later calls to find.
        assertNull(Dorrevik.getInstance());
    }

    @Test
    public void initDorrevikInitialisesThroughSdkLoadActivity() throws Exception {
        final boolean[] loaded = {false};
        // initDorrevik only starts SdkLoadActivity; the load callback fires once that activity is
        // set up below.
        Dorrevik.initDorrevik(ctx, "1001", "2002", "1", "key", () -> loaded[0] = true);
        Intent intent = shadowOf((Application) ctx).getNextStartedActivity();
        assertEquals(SdkLoadActivity.class.getName(), intent.getComponent().getClassName());

        // setup drives the activity through its lifecycle; it must finish itself after loading.
        SdkLoadActivity load = Robolectric.buildActivity(SdkLoadActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> loaded[0]);
        assertTrue(load.isFinishing());
        assertEquals("1001", Dorrevik.getMerchantId());
        assertEquals(4, DatabaseUtil.getInstance(ctx).getThirdLogins().size());
    }

    @Test
    public void getInfoGivesTheUserFromTheStandIn() throws Exception {
        Dorrevik sdk = init(game, "2002");
        StubServer.Account a = login(server, ctx);

        pastClickGuard();
        sdk.getInfo(ctx, infoListener());
        TestSupport.waitFor(() -> heard.size() == 1);
        // The server's created date is 1700000000000 plus the uid, so uid 12 gives 1700000000012.
        assertEquals("2000 um" + a.uid + " " + a.name + " " + (1700000000000L + a.uid), heard.get(0));

        // Without a umid the numeric uid is the id.
        a.profile.put("noUmid", true);
        pastClickGuard();
        sdk.getInfo(ctx, infoListener());
        TestSupport.waitFor(() -> heard.size() == 2);
        assertTrue(heard.get(1).startsWith("2000 " + a.uid + " "));

        // Revoking the token on the server turns the third call into code 2001 with the server's
        // message.
        server.revokeToken(a.token);
        pastClickGuard();
        sdk.getInfo(ctx, infoListener());
        TestSupport.waitFor(() -> heard.size() == 3);
        assertEquals("2001 登录已失效", heard.get(2));
    }

    @Test
    public void getInfoWithoutLoginOrNetworkFails() throws Exception {
        Dorrevik sdk = init(game, "2002");

        // The first call has no stored user; the second has one, but the shadowed
        // ConnectivityManager reports no active network.
        pastClickGuard();
        sdk.getInfo(ctx, infoListener());
        login(server, ctx);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pastClickGuard();
        sdk.getInfo(ctx, infoListener());

        // Both failures are reported synchronously, so heard is read without a waitFor.
        assertEquals("2001 没有登录", heard.get(0));
        assertEquals("2001 网络不可用", heard.get(1));
    }

    @Test
    public void logoutTellsTheServerAndClearsTheUser() throws Exception {
        Dorrevik sdk = init(game, "2002");
        StubServer.Account a = login(server, ctx);
        String token = a.token;
        // A stored message lets the test check that logout empties the message table.
        DatabaseUtil.getInstance(ctx).saveMessages(new Gson().<List<CenterMessageTO>>fromJson(
                "[{\"id\":1,\"msgCount\":\"1\"}]", new TypeToken<List<CenterMessageTO>>() {}.getType()));
        // The expected list shows the global listener is told before the per-call one.
        sdk.setLogoutListener(logoutListener("global"));

        sdk.logout(ctx, logoutListener("call"));

        assertEquals("[global ok, call ok]", heard.toString());
        assertFalse(Util.isLogined(ctx));
        // The current-user id is overwritten with the string null rather than removed.
        assertEquals("null", Util.getFromSharedPreferences("key_sp_current_user_id", ctx));
        assertTrue(DatabaseUtil.getInstance(ctx).getMessages().isEmpty());
        Intent stopped = shadowOf((Application) ctx).getNextStoppedService();
        assertEquals(PollingService.class.getName(), stopped.getComponent().getClassName());
        // The server drops the token asynchronously, so the test waits until no account matches
        // it.
        TestSupport.waitFor(() -> server.accountByToken(token) == null);

        pastClickGuard();
        // With no user left, both listeners hear the not-logged-in message in the same order.
        sdk.logout(ctx, logoutListener("call"));
        assertEquals("[global ok, call ok, global 没有登录, call 没有登录]", heard.toString());
    }

    /**
     * Success is recorded as who plus ok and an error as who plus the message, so one list shows
     * which listener heard what.
     */
    LogoutListener logoutListener(final String who) {
        return new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                heard.add(who + " ok");
            }

            @Override
            public void onLogoutError(String msg) {
                heard.add(who + " " + msg);
            }
        };
    }

    @Test
    public void submitGameRoleDataReportsToTheStandIn() throws Exception {
        Dorrevik sdk = init(game, "2002");
        StubServer.Account a = login(server, ctx);
        long now = System.currentTimeMillis();

        sdk.submitGameRoleData("z1", "一区", "r1", "角色", now - 1000, now - 500, "10", heard::add);
        TestSupport.waitFor(() -> heard.size() == 1);
        assertEquals("true", heard.get(0));
        // The server keeps the reported role in the account profile as a map.
        assertEquals("r1", ((Map<?, ?>) a.profile.get("role")).get("roleId"));

        // An empty role id passes the client checks and is refused by the server with code 4002.
        sdk.submitGameRoleData("z1", "一区", "", "角色", now - 1000, now - 500, "10", heard::add);
        TestSupport.waitFor(() -> heard.size() == 2);
        assertEquals("code:4002;desc:区服或角色为空", heard.get(1));
    }

    @Test
    public void submitGameRoleDataRefusesBadTimesAndNoLogin() throws Exception {
        Dorrevik sdk = init(game, "2002");
        long now = System.currentTimeMillis();

        // now / 1000 is far too small for a recent millisecond time, and now + 60000 lies a minute
        // ahead; both are refused, and valid times without a login are refused too, all
        // synchronously.
        sdk.submitGameRoleData("z1", "一区", "r1", "角色", now / 1000, now, "10", heard::add);
        sdk.submitGameRoleData("z1", "一区", "r1", "角色", now, now + 60000, "10", heard::add);
        sdk.submitGameRoleData("z1", "一区", "r1", "角色", now, now, "10", heard::add);

        assertEquals("[desc:roleCTime请上报合格的时间格式, desc:roleLevelMTime请上报合格的时间格式, 请登录后再提交游戏数据]",
                heard.toString());
    }

    @Test
    public void analyticsSettingsAndTeardown() throws Exception {
        Dorrevik sdk = init(game, "2002");
        StubServer.Account a = login(server, ctx);

        // The analytics string is a pipe, then uid, appId and merchantId, e.g. |42|2002|1001| for
        // uid 42.
        assertTrue(sdk.getAnaltics().startsWith("|" + a.uid + "|2002|1001|"));
        sdk.setServerSeqNum("7");
        sdk.setReqNetworkMothd(true);
        assertTrue(UrlBuilder.buildUserInfoUrl(ctx, "t").toString().startsWith("https://"));
        assertTrue(UrlBuilder.buildUserInfoUrl(ctx, "t").toString().contains("serverSeqNum=7"));

        sdk.resume(game);
        // finishGameActivity finishes the game screen, clears the login and drops the instance.
        sdk.finishGameActivity();
        assertTrue(game.isFinishing());
        assertFalse(Util.isLogined(ctx));
        assertNull(Dorrevik.getInstance());

        // A new activity is needed because the first game screen is finishing.
        sdk = init(Robolectric.buildActivity(Activity.class).setup().get(), "2002");
        sdk.setReqNetworkMothd(false);
        // After setReqNetworkMothd(false) and destroy, useHttps reads true; endGame sets it back
        // to false for the next test.
        sdk.destroy();
        assertTrue(UrlBuilder.useHttps);
        assertNull(Dorrevik.getInstance());
        assertEquals(PollingService.class.getName(),
                shadowOf((Application) ctx).getNextStoppedService().getComponent().getClassName());
    }
}

/*
 * Gives each test a fresh game Activity, the application Context and the shared StubServer,
 * destroying any Dorrevik instance before and after so no test inherits SDK state. startGame also
 * closes DatabaseUtil so no open database carries over, and endGame resets useHttps; init and
 * login are the usual first steps of a test.
 */
package com.dorrevik.core;

import android.app.Activity;
import android.content.Context;

import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.Util;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A game screen against the stand-in server, with no SDK instance left from an earlier test. */
abstract class CoreTestBase {

    StubServer server;
    Context ctx;
    Activity game;

    @Before
    public void startGame() throws Exception {
        if (Dorrevik.getInstance() != null) {
            Dorrevik.getInstance().destroy();
        }
        server = TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        DatabaseUtil.close();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void endGame() {
        if (Dorrevik.getInstance() != null) {
            Dorrevik.getInstance().destroy();
        }
        UrlBuilder.useHttps = false;
    }

    /**
     * Blocks, pumping the main looper, until the init callback runs; merchant 1001, serverSeqNum 1
     * and the key are fixed and only appId varies.
     */
    static Dorrevik init(Activity game, String appId) throws Exception {
        final boolean[] done = {false};
        Dorrevik sdk = Dorrevik.getInstance(game, "1001", appId, "1", "key", () -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
        return sdk;
    }

    /** Stores the user the stand-in signed in, as the login screen does. */
    static StubServer.Account login(StubServer server, Context ctx) {
        // nanoTime keeps account names unique across tests that share one server.
        StubServer.Account a = server.addAccount("core" + System.nanoTime(), "secret");
        server.issueToken(a);
        UserTO user = new Gson().fromJson("{\"uid\":" + a.uid + ",\"mid\":" + a.uid + ",\"token\":\"" + a.token
                + "\"}", UserTO.class);
        Util.saveUserTO(ctx, user);
        Util.sharedPreferencesSave("key_sp_current_user_id", String.valueOf(a.uid), ctx);
        return a;
    }

    /**
     * Sleeps real time, not looper time, between repeated SDK calls and clicks that the tests
     * treat as guarded against quick repeats.
     */
    static void pastClickGuard() throws InterruptedException {
        Thread.sleep(510);
    }
}

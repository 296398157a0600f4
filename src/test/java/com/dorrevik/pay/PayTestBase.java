/*
 * Before each test, tears down any SDK instance, closes the database, takes the test server and a
 * fresh game activity, and initialises the SDK, blocking until its init callback fires. Tests then
 * call the SDK through sdk(), which clears the repeat-tap guards first, catch the intent it
 * started with started(), and open that intent with open(). Callbacks land in heard as "code data"
 * strings. The bridge helpers fetch the page's JavaScript object from the WebView shadow and
 * invoke its methods reflectively.
 */
package com.dorrevik.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the payment and exit tests share: a game screen, a signed-in player and the codes the game hears. */
abstract class PayTestBase {

    StubServer server;
    Context ctx;
    Activity game;
    StubServer.Account account;
    /**
     * Every callback the game listener receives, in order; tests compare its toString, for example
     * "[2002 cancel exit.]".
     */
    final List<String> heard = new ArrayList<String>();
    final CallbackListener<String> listener = new CallbackListener<String>() {
        @Override
        public void callback(int code, String data) {
            heard.add(code + " " + data);
        }
    };
    /**
     * Controller of the last screen opened by open(); close() takes only that one through pause,
     * stop and destroy.
     */
    private ActivityController<SdkActivity> screen;

    @Before
    public void startGame() throws Exception {
        // Called here as well as in @After, so init never starts while an earlier instance is
        // alive.
        destroySdk();
        DatabaseUtil.close();
        server = TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous listener can set it; waitFor polls it until init
        // completes.
        final boolean[] ready = {false};
        Dorrevik.getInstance(game, "1001", "2002", "1", "key", new InitListener() {
            @Override
            public void onInitComplete() {
                ready[0] = true;
            }
        });
        TestSupport.waitFor(() -> ready[0]);
        // The static listener slots are emptied so that no listener kept from an earlier test
        // receives this test's results.
        CallbackHolder.paymentListener = null;
        CallbackHolder.exitListener = null;
    }

    /** The SDK instance keeps the context of the test that made it; each test makes its own. */
    @After
    public void destroySdk() {
        if (Dorrevik.getInstance() != null) {
            Dorrevik.getInstance().destroy();
        }
    }

    void signIn() {
        // nanoTime makes the account name unique for each call.
        account = server.addAccount("pay" + System.nanoTime(), "pw");
        String token = server.issueToken(account);
        // Assembles the user JSON by hand from uid, token and name, and saves it as the signed-in
        // user.
        Util.saveUserTO(ctx, new Gson().fromJson(
                "{\"uid\":" + account.uid + ",\"token\":\"" + token + "\",\"userName\":\"" + account.name + "\"}",
                UserTO.class));
    }

    /** The SDK refuses a second call within 500 ms of the last; each call of a test is a fresh tap. */
    static Dorrevik sdk() {
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(Dorrevik.class, "lastClickTimeForLogOut", 0L);
        return Dorrevik.getInstance();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the game (or an SDK screen) started last. */
    Intent started(Activity from) {
        // Idles first so that a start posted to the main looper has happened;
        // getNextStartedActivity consumes the intent, so the next call sees the one after it.
        idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) {
            throw new AssertionError("nothing started");
        }
        return i;
    }

    SdkActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // close().
        screen = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    void close() {
        screen.pause().stop().destroy();
        idle();
    }

    static Fragment page(SdkActivity a) {
        // The SDK screen shows its page as a fragment in the content container.
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static WebView webView(Activity a) {
        return (WebView) a.findViewById(ResourceIds.IdRes.web_view);
    }

    static String loadedUrl(Activity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    /** The object a page reaches as window.dorrevik. */
    static Object bridge(Activity a) {
        return shadowOf(webView(a)).getJavascriptInterface("dorrevik");
    }

    /** Calls a bridge method by name, the way the WebView does for a page's script. */
    static void js(Object bridge, String name, Object... args) throws Exception {
        // Idling afterwards runs what the call posted to the main thread; callFromPage alone is
        // used where the caller joins a thread and then idles itself.
        callFromPage(bridge, name, args);
        idle();
    }

    static void callFromPage(Object bridge, String name, Object... args) throws Exception {
        // Picks the first public method, inherited ones included, whose name and argument count
        // match; argument types are not compared. An exception thrown inside the method arrives
        // wrapped in InvocationTargetException.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }
}

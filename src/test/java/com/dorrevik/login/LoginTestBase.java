/*
 * Sets up each login test by initialising the SDK on a fresh Robolectric application with a bare
 * host activity, then opens the login dialog the way a game would. Every listener callback is
 * recorded as a string in heard, in the order it arrives. Tests call openDialog after startGame
 * and then drive the dialog through type and click. Click flushes the main looper, so each tap's
 * UI work has run before the next assertion.
 */
package com.dorrevik.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.LoginInfo;
import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginHostFragment;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.Util;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A game screen that opens the login dialog, and what the game hears back. */
abstract class LoginTestBase {

    StubServer server;
    Context ctx;
    Activity game;
    SdkActivity dialog;
    LoginHostFragment host;
    final List<String> heard = new ArrayList<String>();
    final CallbackListener<LoginInfo> listener = new CallbackListener<LoginInfo>() {
        @Override
        public void callback(int code, LoginInfo info) {
            // Each entry is the code, a space, then the token on code 2000 or the message
            // otherwise; "2000 abc" splits into the code with substring(0, 4) and the token with
            // substring(5).
            heard.add(code + " " + (code == 2000 ? info.getToken() : info.getMsg()));
        }
    };

    @Before
    public void startGame() throws Exception {
        server = TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        DatabaseUtil.close(); // a fresh database for this test's application
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Dorrevik.clearInstance(); // an instance on this test's application
        // A one-element array lets the anonymous listener set a flag this method can read; waitFor
        // polls it until init has called back.
        final boolean[] ready = {false};
        Dorrevik.getInstance(game, "1001", "2002", "1", "key", new InitListener() {
            @Override
            public void onInitComplete() {
                ready[0] = true;
            }
        });
        TestSupport.waitFor(() -> ready[0]); // the init config (third-party types) is stored
        Util.cleanUserTO(ctx);
    }

    /** An account the stand-in knows; key/value ask the server for a step (see LoginEndpoints). */
    StubServer.Account account(String key, Object value) {
        // The nanosecond suffix gives each call a distinct user name on the server; a null key
        // adds no profile entry.
        StubServer.Account a = server.addAccount("user" + System.nanoTime(), "secret");
        if (key != null) {
            a.profile.put(key, value);
        }
        return a;
    }

    void openDialog() throws Exception {
        Thread.sleep(510); // the SDK's double-click guard
        Dorrevik.getInstance().openLoginDialog(game, listener);
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup drives the dialog activity through create, start and resume with the intent the
        // SDK started from the game.
        dialog = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        idle();
        // The host fragment is looked up only after the looper is idle, so its transaction has
        // been committed.
        host = (LoginHostFragment) dialog.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) dialog.findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * A view missing from the current layout counts as not shown, and isShown is also false when
     * any ancestor is hidden.
     */
    boolean shown(int id) {
        View v = view(id);
        return v != null && v.isShown();
    }

    void waitHeard() throws InterruptedException {
        TestSupport.waitFor(() -> !heard.isEmpty());
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

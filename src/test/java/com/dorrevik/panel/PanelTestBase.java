package com.dorrevik.panel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.Util;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A game screen, a signed-in player whose user answer comes from the stand-in, and the panel it opens. */
abstract class PanelTestBase {

    StubServer server;
    Context ctx;
    Activity game;
    StubServer.Account account;
    SdkActivity panelActivity;

    @Before
    public void startGame() throws Exception {
        server = TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseUtil.close();
        // a fresh SDK for this test's application; its init config is saved before the test goes on
        final boolean[] ready = {false};
        Dorrevik.clearInstance();
        Dorrevik.getInstance(game, "1001", "2002", "1", "key", () -> ready[0] = true);
        waitFor(() -> ready[0]);
    }

    /** Signs a new account in through the login dialog, as a player does: what the dialog saves is the user. */
    void signIn(Object... profile) throws Exception {
        account = server.addAccount("panel" + System.nanoTime(), "pw");
        for (int i = 0; i < profile.length; i += 2) {
            account.profile.put((String) profile[i], profile[i + 1]);
        }
        Util.cleanUserTO(ctx); // the dialog opens on its account page, as for a new player
        Thread.sleep(510); // the SDK's double-click guard
        Dorrevik.getInstance().openLoginDialog(game, null);
        settle();
        Activity login = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(IdRes.accountInput)).setText(account.name);
        ((EditText) login.findViewById(IdRes.passwordInput)).setText("pw");
        login.findViewById(IdRes.loginButton).performClick();
        waitFor(login::isFinishing);
    }

    /** Opens the panel the way the float button does. */
    ServiceMenuFragment openPanel() {
        ServiceMenuFragment.startSdkActivity(game);
        return open(shadowOf(game).getNextStartedActivity());
    }

    ServiceMenuFragment open(Intent intent) {
        panelActivity = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        settle();
        return (ServiceMenuFragment) panelActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The page the panel shows now. */
    static Fragment current(Fragment host) {
        return host.getChildFragmentManager().findFragmentById(IdRes.fragment_container);
    }

    View view(int id) {
        return panelActivity.findViewById(id);
    }

    /** Taps sidebar row i (-1: the service button). */
    void tapRow(int i) {
        view(1000 + i).performClick();
        settle();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper, with its clock, until cond holds; fails after twenty seconds. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}

package com.dorrevik.welfare;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.CommonWebviewFragment;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.fragment.WelFareFragment;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.Util;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** A signed-in player whose panel opens on the welfare menu (type 10 without a link). */
abstract class WelfareTestBase {

    StubServer server;
    Context ctx;
    StubServer.Account account;
    String token;
    ActivityController<SdkActivity> controller;
    ServiceMenuFragment host;
    WelFareFragment welfare;
    View root;
    int mark;

    @Before
    public void signIn() throws Exception {
        server = TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Dorrevik.getInstance(game, "1001", "2002", "1", "key", null);
        account = server.addAccount("wf" + System.nanoTime(), "pw");
        token = server.issueToken(account);
    }

    /** Saves the user with the given balance and opens the panel; returns when all modules are shown. */
    void open(double balance) throws Exception {
        saveUser(balance);
        mark = server.requests.size();
        Intent intent = new Intent(ctx, SdkActivity.class).putExtra("KEY_POSITION", 17);
        controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        host = (ServiceMenuFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        idle();
        welfare = (WelFareFragment) host.getChildFragmentManager()
                .findFragmentByTag(WelFareFragment.class.getName());
        assertNotNull(welfare);
        root = welfare.getView();
        TestSupport.waitFor(() -> content().getChildCount() == 9);
    }

    void saveUser(double balance) {
        Util.saveUserTO(ctx, new Gson().fromJson("{\"uid\":" + account.uid + ",\"token\":\"" + token
                + "\",\"userName\":\"" + account.name + "\",\"balance\":" + balance
                + ",\"menus\":[{\"type\":10,\"title\":\"福利\",\"link\":\"\"}]}", UserTO.class));
    }

    ViewGroup content() {
        return (ViewGroup) root.findViewById(IdRes.welfare_content);
    }

    View view(int id) {
        return root.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the view; toasts and dialogs seen before are forgotten. */
    static void tap(View v) {
        ShadowToast.reset();
        ShadowDialog.reset();
        v.performClick();
        idle();
    }

    /** How often the SDK asked the stand-in for path since the page was opened. */
    int count(String path) {
        int n = 0;
        for (String p : server.requests.subList(mark, server.requests.size())) {
            n += p.equals(path) ? 1 : 0;
        }
        return n;
    }

    String web(String title) {
        return "http://" + server.address() + "/webPage?title=" + title;
    }

    /** Waits for the next toast and returns its text. */
    static String toast() throws Exception {
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a dialog that shows the view id (not the progress dialog) and returns it. */
    static Dialog dialog(int id) throws Exception {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the panel shows a web page and returns its link. */
    String opened() throws Exception {
        TestSupport.waitFor(() -> webPage() != null);
        return webPage().getArguments().getString("_url");
    }

    Fragment webPage() {
        return host.getChildFragmentManager().findFragmentByTag(CommonWebviewFragment.class.getName());
    }

    /** What another device of the same player sends to the stand-in. */
    String post(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + path + "?token=" + token
                + "&" + query).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.close();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Runs task with the SDK pointed at a closed port, so that its requests fail on the network. */
    static void offline(Runnable task) {
        String old = ReflectionHelpers.getStaticField(UrlBuilder.class, "sServer");
        ReflectionHelpers.setStaticField(UrlBuilder.class, "sServer", "127.0.0.1:1");
        try {
            task.run();
        } finally {
            ReflectionHelpers.setStaticField(UrlBuilder.class, "sServer", old);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

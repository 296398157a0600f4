package com.dorrevik.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.BaseLotteryFragment;
import com.dorrevik.stubs.LotteryEndpoints;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.AdvertClickHandler;
import com.dorrevik.util.Util;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/** A signed-in player and the lottery screens the SDK opens for a page's doLottery. */
abstract class LotteryTestBase {

    private static final AtomicLong NEXT_LOTTERY = new AtomicLong(900);

    StubServer server;
    Context ctx;
    Activity game;
    StubServer.Account account;
    SdkActivity screen;
    BaseLotteryFragment fragment;
    ActivityController<SdkActivity> controller;

    @Before
    public void startGame() throws Exception {
        server = TestSupport.server();
        ctx = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        account = server.addAccount("lucky" + System.nanoTime(), "pw");
        String token = server.issueToken(account);
        Util.saveUserTO(ctx, new Gson().fromJson("{\"uid\":" + account.uid + ",\"token\":\"" + token
                + "\",\"userName\":\"" + account.name + "\"}", UserTO.class));
    }

    /**
     * A lottery of count products (style 1-3 wheel, 4-6 grid) where only product {@code won} has
     * stock, of the given type; id 0 is "no prize".
     */
    static LotteryEndpoints.Lottery lottery(int style, int count, int won, long wonId, String type) {
        long id = NEXT_LOTTERY.incrementAndGet();
        LotteryEndpoints.Product[] products = new LotteryEndpoints.Product[count];
        for (int i = 0; i < count; i++) {
            boolean w = i == won;
            products[i] = new LotteryEndpoints.Product(w ? wonId : id * 100 + i, "奖品" + i,
                    w ? type : "COIN", true, w ? 1 : 0);
        }
        return LotteryEndpoints.addLottery(new LotteryEndpoints.Lottery(id, style, "<b>规则" + id + "</b>", 3,
                products));
    }

    /** What a page's doLottery(id, type, title, displayPos, appId) starts. */
    Intent entry(long lotteryId) throws Exception {
        AdvertClickHandler.handleClick(ctx, null, lotteryId, 1, "抽奖", "", 2, 1001L);
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the screen for the lottery and waits until its products are shown. */
    BaseLotteryFragment open(long lotteryId) throws Exception {
        return open(entry(lotteryId));
    }

    BaseLotteryFragment open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        screen = controller.get();
        final BaseLotteryFragment f = (BaseLotteryFragment) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertNotNull(f);
        fragment = f;
        // the image loader hands its answers on in batches a little later
        TestSupport.waitFor(() -> advance(100) && title().getVisibility() == View.VISIBLE
                || result().getVisibility() == View.VISIBLE);
        return f;
    }

    abstract int drawId();

    TextView title() {
        return ReflectionHelpers.getField(fragment, "titleText");
    }

    View result() {
        return ReflectionHelpers.getField(fragment, "resultView");
    }

    String resultText() {
        return ((TextView) screen.findViewById(com.dorrevik.util.ResourceIds.IdRes.lottery_result_text))
                .getText().toString();
    }

    /** Taps draw (after the SDK's double-tap guard) and runs the animation until a result shows. */
    void draw() throws Exception {
        tap(drawId());
        untilResult();
    }

    void untilResult() throws Exception {
        TestSupport.waitFor(() -> advance(200) && result().getVisibility() == View.VISIBLE);
    }

    void tap(int id) throws InterruptedException {
        Thread.sleep(510);
        screen.findViewById(id).performClick();
        idle();
    }

    /** Runs the main looper's clock forward; true so that it fits in a wait condition. */
    static boolean advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where v lies on the screen, in px. */
    static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** Scrolls v into view as a player would and asserts that it lies on the screen at the full height it asks for. */
    void assertWhole(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int shown = v.getHeight();
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(v.getMeasuredHeight(), shown);
        assertTrue(onScreen(screen.getWindow().getDecorView()).contains(onScreen(v)));
    }

    Intent startedBy(Activity a) {
        idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    static void assertPage(Intent i, int position, String link) {
        assertEquals(position, i.getIntExtra("KEY_POSITION", -1));
        assertEquals(link, i.getStringExtra("KEY_LINK"));
    }
}

/*
 * Checks the lottery entry point. AdvertClickHandler.handleClick looks up a lottery on the server
 * and starts an SDK screen whose intent carries the lottery's id, style, rule, source and draw id.
 * The served style decides which fragment that screen shows. The tests also check the toast for an
 * unknown lottery, the game-zone page link and the share chooser. A last test checks that both
 * lottery widgets call their finish listener when told to stop at index -1, which matches no cell.
 */
package com.dorrevik.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrevik.TestSupport;
import com.dorrevik.fragment.LotteryFragment;
import com.dorrevik.fragment.LotteryFragment2;
import com.dorrevik.stubs.LotteryEndpoints;
import com.dorrevik.util.AdvertClickHandler;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.widget.LotteryNineSquared;
import com.dorrevik.widget.LotteryWheelLeaf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SDK's lottery entry, the share sheet, and the widgets' stop for a prize they don't show. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends LotteryTestBase {

    @Override
    int drawId() {
        return IdRes.lottery_start;
    }

    @Test
    public void doLotteryOpensTheScreenOfTheServedStyle() throws Exception {
        Intent wheel = entry(101);
        assertEquals(AdvertClickHandler.POSITION_LOTTERY, wheel.getIntExtra("KEY_POSITION", -1));
        assertEquals(101L, wheel.getLongExtra("KEY_LOTTERY_ID", 0));
        assertEquals(1, wheel.getIntExtra("KEY_LOTTERY_STYLE", 0));
        assertEquals(LotteryEndpoints.lottery(101).rule, wheel.getStringExtra("KEY_LOTTERY_RULE"));
        assertEquals(2, wheel.getIntExtra("KEY_LOTTERY_FROM", 0));
        assertEquals(7101L, wheel.getLongExtra("KEY_LOTTERY_DRAW_ID", 0));
        // open(Intent) builds the screen from the intent already captured, without a second entry
        // call.
        assertTrue(open(wheel) instanceof LotteryFragment2);
        // The first screen is torn down before the second open, which replaces controller and
        // screen.
        controller.pause().stop().destroy();
        assertTrue(open(104) instanceof LotteryFragment);
    }

    @Test
    public void unknownLotteryOpensNothingAndToastsTheServer() throws Exception {
        // 4040404 is an id the server has no lottery for; the toast comes after the lookup
        // answers, hence the wait.
        AdvertClickHandler.handleClick(ctx, null, 4040404, 1, "抽奖", "", 2, 1001L);
        TestSupport.waitFor(() -> "抽奖活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void advertTargetOpensItsGameZonePage() {
        // This overload takes a game id and an advert id, and both go into the page link: 77 and 5
        // give gameId=77&advertId=5.
        AdvertClickHandler.handleClick(ctx, null, 77L, 5L);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertPage(page, 5, "http://" + server.address() + "/gameZone?gameId=77&advertId=5");
    }

    @Test
    public void shareOpensTheShareSheetWithTheTextAndLink() {
        // The expected text is the message, one space, then the link.
        AdvertClickHandler.share(ctx, null, "福利", "快来领福利", "http://x.example/w", "9", 2, "");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("福利", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("快来领福利 http://x.example/w", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void widgetsStillFinishForAPrizeOutsideTheirCells() {
        // A one-element array lets both lambdas count the finish calls.
        final int[] calls = new int[1];
        LotteryNineSquared grid = new LotteryNineSquared(game, null);
        game.setContentView(grid);
        grid.setListener(() -> calls[0]++);
        grid.startRolling();
        advance(500);
        // -1 is outside the grid's cells, yet the grid must still stop and call its listener
        // exactly once.
        grid.stopAt(-1);
        advance(1000);
        assertEquals(1, calls[0]);
        assertTrue(!grid.isRunning());
        LotteryWheelLeaf leaf = new LotteryWheelLeaf(game, null);
        game.setContentView(leaf);
        leaf.setProductCount(6);
        leaf.setOnSpinFinishedListener(() -> calls[0]++);
        // After 5 seconds the wheel has called its finish listener but still reports spinning
        // until stopSpinning is called.
        leaf.rotateTo(-1);
        advance(5000);
        assertEquals(2, calls[0]);
        assertTrue(leaf.isSpinning());
        leaf.stopSpinning();
        assertTrue(!leaf.isSpinning());
    }
}

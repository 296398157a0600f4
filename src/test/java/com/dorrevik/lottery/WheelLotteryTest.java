/*
 * Robolectric tests of the wheel-style lottery screen, driven through the helpers of
 * LotteryTestBase against a StubServer. Each test builds a lottery from a style, a product count,
 * a winning product and a reward type, then opens its fragment. It then checks the wheel view's
 * private fields by reflection, the start button's state, the result panel and the intents that
 * taps start. The draw test waits for the wheel to start spinning and then for the result before
 * it reads the final angle, so those steps must keep that order.
 */
package com.dorrevik.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.dorrevik.TestSupport;
import com.dorrevik.fragment.BaseLotteryFragment;
import com.dorrevik.fragment.LotteryFragment2;
import com.dorrevik.stubs.LotteryEndpoints;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.widget.LotteryWheelLeaf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.List;

/** The prize wheel (styles 1-3). */
@RunWith(RobolectricTestRunner.class)
public class WheelLotteryTest extends LotteryTestBase {

    /**
     * On the wheel, the control that starts a draw is the start button; some tests below also tap
     * IdRes.lottery_start themselves.
     */
    @Override
    int drawId() {
        return IdRes.lottery_start;
    }

    /**
     * Looked up on each call rather than kept, so after the screen is reopened it returns the view
     * from the screen now held in the screen field.
     */
    private LotteryWheelLeaf leaf() {
        return (LotteryWheelLeaf) screen.findViewById(IdRes.lottery_wheel_leaf);
    }

    @Test
    public void opensTheWheelWithAnImagePerSectorAndTheWinners() throws Exception {
        LotteryEndpoints.Lottery l = lottery(2, 6, 1, 6161, "COIN");
        // Sector 3 becomes a zero-value product of type NONE; the image checks below still expect
        // a bitmap for all six sectors, so a no-prize sector must get one too.
        l.products.set(3, new LotteryEndpoints.Product(0, "谢谢参与", "NONE", false, 0));
        BaseLotteryFragment f = open(l.id);
        // A style-2 lottery opens as LotteryFragment2.
        assertTrue(f instanceof LotteryFragment2);
        assertEquals(View.VISIBLE, leaf().getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.lottery_start).getVisibility());
        // The title counts the draws left: 3 here; the landscape test sees it drop to 2 after one
        // draw.
        assertEquals("您还有3次抽奖机会", title().getText().toString());
        assertEquals(6, (int) ReflectionHelpers.getField(leaf(), "productCount"));
        List<Bitmap> images = ReflectionHelpers.getField(leaf(), "images");
        assertEquals(6, images.size());
        assertFalse(images.contains(null));
        // the winners ticker repeats the list three times
        otherPlayerDraws(l);
        // Destroying the screen and opening it again makes the record list load afresh, so it
        // includes the other account's draw.
        controller.pause().stop().destroy();
        open(l.id);
        ListView records = (ListView) screen.findViewById(IdRes.lottery_record_list);
        // One record, repeated three times by the ticker, gives 3 rows.
        assertEquals(3, records.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void drawTurnsTheWheelToThePrize() throws Exception {
        LotteryEndpoints.Lottery l = lottery(1, 8, 5, 6262, "COIN");
        open(l.id);
        // the buttons show whole on a landscape screen, and below the result (its prize picture claims)
        advance(100);
        // The parent of lottery_rule is the button row; it is checked whole before the draw and
        // below the result after it.
        View buttons = (View) screen.findViewById(IdRes.lottery_rule).getParent();
        assertWhole(buttons);
        tap(IdRes.lottery_start);
        // Waits until the spin has begun, so the disabled check and the second tap both happen
        // mid-spin.
        TestSupport.waitFor(() -> leaf().isSpinning());
        assertFalse(screen.findViewById(IdRes.lottery_start).isEnabled());
        // A second tap during the spin only raises the wait toast.
        tap(IdRes.lottery_start);
        assertEquals("正在抽奖，请稍候", ShadowToast.getTextOfLatestToast());
        untilResult();
        assertEquals("获得 奖品5", resultText());
        float angle = ReflectionHelpers.getField(leaf(), "angle");
        // sector 5 of 8 (45 degrees each) ends under the pointer at the top
        assertEquals(360 - 5.5f * 45, ((angle % 360) + 360) % 360, 0.5f);
        assertFalse(leaf().isSpinning());
        assertTrue(screen.findViewById(IdRes.lottery_start).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.lottery_result_prize).getVisibility());
        assertEquals("您还有2次抽奖机会", title().getText().toString());
        advance(100);
        // After another 100 ms of layout, the buttons start at or below the result's bottom edge.
        assertTrue(onScreen(buttons).top >= onScreen(result()).bottom);
    }

    @Test
    public void redPacketIsClaimedOnItsPageAndBackResetsTheWheel() throws Exception {
        LotteryEndpoints.Lottery l = lottery(3, 4, 2, 6363, "RED_PACKET");
        open(l.id);
        draw();
        tap(IdRes.lottery_result_prize);
        Intent page = startedBy(screen);
        assertEquals(22, page.getIntExtra("KEY_POSITION", -1));
        String link = page.getStringExtra("KEY_LINK");
        // The red-packet link carries the lottery id, the account token, the lottery's style (3
        // here) and from=2.
        assertTrue(link, link.contains("/goWeixin?lotteryId=" + l.id + "&token=" + account.token + "&style=3&from=2"));
        assertTrue(link, link.contains("&drawId=" + l.drawId + "&rewardType=RED_PACKET"));
        // Back hides the result, shows the wheel panel again and resets the wheel's angle to
        // exactly 0.
        tap(IdRes.lottery_result_back);
        assertEquals(View.GONE, result().getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.lottery_wheel_panel).getVisibility());
        assertEquals(0f, (float) ReflectionHelpers.getField(leaf(), "angle"), 0f);
    }

    @Test
    public void wheelServiceRulesAndBindPhoneButtons() throws Exception {
        LotteryEndpoints.Lottery l = lottery(1, 4, 0, 0, "NONE");
        open(l.id);
        tap(IdRes.lottery_bind_phone);
        // The bind-phone button starts the web page with position 22 and the bind link.
        assertPage(startedBy(screen), 22, "http://account.portal.example/security/phone/goBind.html");
        draw();
        // A NONE reward ends in the no-prize text.
        assertEquals("很遗憾，没有抽中奖品", resultText());
        tap(IdRes.lottery_result_service);
        // The result's service button opens an external chat link.
        assertTrue(startedBy(screen).getStringExtra("KEY_LINK").startsWith("https://static.meiqia.com/"));
        tap(IdRes.lottery_result_close);
        assertEquals(View.GONE, result().getVisibility());
        // The screen's own close button finishes the activity.
        tap(IdRes.lottery_close);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oddProductCountIsAConfigError() throws Exception {
        LotteryEndpoints.Lottery l = lottery(1, 5, 0, 6464, "COIN");
        open(l.id);
        // A wheel of five products is reported in the result view as a configuration error instead
        // of being drawn.
        assertEquals("抽奖活动配置有误", resultText());
    }

    /** Another player's draw, straight at the stand-in. */
    private void otherPlayerDraws(LotteryEndpoints.Lottery l) throws Exception {
        // The nanoTime suffix keeps each added account's name distinct.
        StubServer.Account other = server.addAccount("other" + System.nanoTime(), "pw");
        String token = server.issueToken(other);
        // Calls the draw endpoint directly with the other account's token and user id; the stream
        // is opened and closed only for the server's side effect of recording the draw.
        new URL("http://" + server.address() + "/lotteryDraw?lotteryId=" + l.id + "&token=" + token
                + "&userId=" + other.uid).openStream().close();
    }
}

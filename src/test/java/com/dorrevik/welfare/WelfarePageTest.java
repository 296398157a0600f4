/*
 * Robolectric tests of the welfare page as a whole: module order, header values, module and header
 * links, the refresh on resume, and the landscape fullscreen toggle and close button. Each test
 * starts with open(balance) from WelfareTestBase, which waits until the content view holds nine
 * modules; SORTED names the class expected at each of those positions. A link is checked by
 * tapping a view and comparing the opened web fragment's "_url" argument with web(title). Delayed
 * tasks on the main looper, such as the fullscreen switch, run only when advance(ms) moves the
 * looper clock.
 */
package com.dorrevik.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dorrevik.TestSupport;
import com.dorrevik.util.ResourceIds.DrawableIds;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.Util;
import com.dorrevik.widget.welfare.WelFareActionView;
import com.dorrevik.widget.welfare.WelFareCoinView;
import com.dorrevik.widget.welfare.WelFareCouponView;
import com.dorrevik.widget.welfare.WelFareEverydayView;
import com.dorrevik.widget.welfare.WelFareGameFundView;
import com.dorrevik.widget.welfare.WelFareMissionView;
import com.dorrevik.widget.welfare.WelFareOperationView;
import com.dorrevik.widget.welfare.WelFarePackageView;
import com.dorrevik.widget.welfare.WelFareVIPView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Opening the page, its header, the module links, the refresh on resume, fullscreen and close. */
@RunWith(RobolectricTestRunner.class)
public class WelfarePageTest extends WelfareTestBase {

    /**
     * Nine classes, matching the nine children that open(...) waits for; adding or removing a
     * module means changing both.
     */
    private static final Class<?>[] SORTED = { WelFareOperationView.class, WelFareMissionView.class,
            WelFarePackageView.class, WelFareCouponView.class, WelFareCoinView.class, WelFareActionView.class,
            WelFareVIPView.class, WelFareGameFundView.class, WelFareEverydayView.class };

    private void assertSortOrder() {
        ViewGroup content = content();
        // getClass() is compared exactly, so a subclass of the expected view fails. Fewer children
        // than SORTED makes getChildAt return null and the test fail with a NullPointerException.
        for (int i = 0; i < SORTED.length; i++) {
            assertEquals(SORTED[i], content.getChildAt(i).getClass());
        }
    }

    @Test
    public void opensHeaderAndModulesInSortOrderFromOnePage() throws Exception {
        open(0);
        assertSortOrder();
        // A balance of 0 loads a single page of welfare data; compare the two requests made for a
        // balance of 12.5 in the next test.
        assertEquals(1, count("/welfareData"));
        assertEquals("8", text(IdRes.operationCount));
        // Only the suffix is fixed; the number in front of it is not checked.
        assertTrue(text(IdRes.operationReward).endsWith("W"));
        assertEquals("15", text(IdRes.operationValue));
        assertEquals("福利价值", text(IdRes.operationLabel));
        assertEquals("8折", text(IdRes.operationProgress));
        assertEquals("每日任务", text(IdRes.missionTitle));
        assertEquals("共3个任务 更多>", text(IdRes.missionDesc));
        // The gift module's name view is found through ResourceIds.id, not IdRes.
        assertEquals("新手礼包", text(ResourceIds.id.dcn_tv_first_name));
        assertEquals("VIP1", text(IdRes.vipLevel));
        // The account name is unique per test because signIn adds System.nanoTime() to it.
        assertEquals(account.name, text(IdRes.vipName));
    }

    @Test
    public void userWithBalanceLoadsTwoPagesAndKeepsPageOneModulesWorking() throws Exception {
        // A non-zero balance makes the page request /welfareData twice.
        open(12.5);
        assertSortOrder();
        assertEquals(2, count("/welfareData"));
        // the coupon module came with page 1; its handlers read it from the merged data
        tap(((ViewGroup) view(IdRes.couponContainer)).getChildAt(0));
        assertEquals(web("coupon301"), opened());
    }

    @Test
    public void headerEntriesOpenTheirLinksAndShareStartsTheShareSheet() throws Exception {
        open(0);
        tap(view(IdRes.operationFirstButton));
        assertEquals(web("welfareDetail"), opened());
        tap(view(IdRes.operationSecondButton));
        assertEquals(web("welfareRecord"), opened());
        // Thread.sleep moves real time, not the Robolectric looper clock that advance() moves.
        Thread.sleep(600); // the share button ignores a second tap within 500 ms
        tap(view(IdRes.operationThirdButton));
        // The share is started as a chooser, and the SEND intent is carried in the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(host.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("福利中心", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is a fixed phrase, one space, then the share link from
        // web("welfareShare").
        assertEquals("每天都有新福利 " + web("welfareShare"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moduleTapsOpenTheirLinks() throws Exception {
        open(0);
        // Each row pairs a view to tap with the title that web(title) turns into the expected
        // link; rows are tapped in order on the same open page.
        Object[][] taps = {
                { view(IdRes.missionDesc), "missions" },
                { ((ViewGroup) view(IdRes.actionContainer)).getChildAt(1), "action2" },
                { view(IdRes.action_more), "actions" },
                { view(IdRes.coin_item_first), "coin1" },
                { view(IdRes.coin_item_third), "coin3" },
                { view(IdRes.coin_first_link), "coinEarn" },
                { view(IdRes.coin_second_link), "coinRecord" },
                { view(IdRes.coin_more), "coins" },
                { view(IdRes.vipAvatar), "vip" },
                { view(IdRes.fundImage), "fund" },
                { view(IdRes.everyday_more), "everyday" },
                { view(ResourceIds.id.dcn_layout_second_gift_info), "gift2" },
                { view(ResourceIds.id.dcn_tv_package_notice), "gifts" },
                { view(IdRes.coupon_more), "coupons" } };
        for (Object[] t : taps) {
            tap((View) t[0]);
            assertEquals(web((String) t[1]), opened());
        }
    }

    @Test
    public void resumeRefreshesHeaderAndCoinCount() throws Exception {
        open(0);
        // the refresh that shows the count may answer after the page's modules
        TestSupport.waitFor(() -> "0".equals(text(IdRes.coinCount)));
        post("/voucher", "couponId=301");
        post("/voucher", "couponId=302");
        // Receives both coupons and claims activity 201 on the server, behind the open page's
        // back; pause().resume() then triggers the refresh.
        post("/activitySign", "activityId=201");
        controller.pause().resume();
        // The claim's 10 coins take the count from 0 to 10.
        TestSupport.waitFor(() -> "10".equals(text(IdRes.coinCount)));
        // nothing left to receive: the header shows the cost instead of the value
        assertEquals("成本价", text(IdRes.operationLabel));
        assertEquals("6 元/人次", text(IdRes.operationValue));
    }

    @Test
    @Config(qualifiers = "land")
    public void fullscreenToggleWidensTheContentAndCloseLeavesIt() throws Exception {
        open(0);
        CheckBox box = (CheckBox) view(IdRes.float_checkbox);
        // The tap goes to float_toggle, not to the box itself. The box is checked at once, but
        // fullscreen starts only after the 1500 ms that advance moves the clock on.
        tap(view(IdRes.float_toggle));
        assertTrue(box.isChecked());
        assertFalse(host.isFullscreen());
        advance(1500);
        assertTrue(host.isFullscreen());
        assertEquals(DrawableIds.close_fullscreen, shadowOf(((ImageView) view(IdRes.close_image))
                .getDrawable()).getCreatedFromResId());
        // Expected width: for example, with a screen height of 480 px and 15 dp = 30 px, (480 -
        // 60) / 3 = 140, with integer division.
        assertEquals((Util.getScreenHeight(ctx) - Util.dip2px(ctx, 15) * 2) / 3,
                view(IdRes.coin_item_first).getLayoutParams().width);

        // Closing from fullscreen finishes the activity, leaves fullscreen and unchecks the box.
        tap(view(IdRes.close_image));
        assertTrue(host.getActivity().isFinishing());
        assertFalse(host.isFullscreen());
        assertFalse(box.isChecked());
    }

    @Test
    @Config(qualifiers = "land")
    public void closingWithinTheFullscreenDelayLeavesNoTaskBehind() throws Exception {
        open(0);
        tap(view(IdRes.float_toggle));
        tap(view(IdRes.close_image));
        // The activity is destroyed before the 1500 ms have passed; advancing afterwards must not
        // switch the host to fullscreen.
        controller.pause().stop().destroy();
        advance(1500);
        assertFalse(host.isFullscreen());
    }

    @Test
    public void closeInWindowedModeFinishesTheOnlyPage() throws Exception {
        // Without the land qualifier the page is windowed, and close only finishes the activity.
        open(0);
        tap(view(IdRes.close_image));
        assertTrue(host.getActivity().isFinishing());
    }
}

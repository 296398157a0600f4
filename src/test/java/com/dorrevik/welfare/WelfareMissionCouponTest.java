/*
 * Robolectric tests of the welfare page's mission and coupon modules, built on the helpers of
 * WelfareTestBase. Each test opens the panel with open(0) and taps a row or a button, then checks
 * the result: the toast, the dialog, the opened web page, or how many requests reached a server
 * path since the page opened. Between steps the server's state is changed by post(...), acting as
 * another device of the same player, or by revoking the token. offline(...) points the SDK at a
 * closed port to force network failures. Rows are picked by index, so each test relies on the
 * order in which the server lists missions and coupons.
 */
package com.dorrevik.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.stubs.LotteryEndpoints;
import com.dorrevik.util.ResourceIds.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The missions module (status check, claim) and the coupons module (receive). */
@RunWith(RobolectricTestRunner.class)
public class WelfareMissionCouponTest extends WelfareTestBase {

    /** Row i of a module's container. */
    private View row(int container, int i) {
        // getChildAt gives null for an index past the last row, so a later findViewById or tap on
        // the result fails with a NullPointerException rather than an assertion.
        return ((ViewGroup) view(container)).getChildAt(i);
    }

    /**
     * Static so that it can search views outside the page root, such as a dialog's decor view; the
     * inherited text(int) only searches the welfare fragment's view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void missionRowChecksItsStatusThenOpensTheMission() throws Exception {
        open(0);
        tap(row(IdRes.missionContainer, 0));
        assertEquals(web("mission101"), opened());
        // count only sees requests made after open(0), so this single /delSession request comes
        // from the tap.
        assertEquals(1, count("/delSession"));
    }

    @Test
    public void missionRowBranchesByTypeAndStatus() throws Exception {
        // Stored before open(0) so that the data loaded when the page opens already carries the
        // phone entry.
        account.profile.put(LotteryEndpoints.PHONE, "13800000000");
        open(0);
        // type 1, done: a toast and no page
        tap(row(IdRes.missionContainer, 0));
        assertEquals("您已完成任务，奖励将在五分钟内完成发放！", toast());
        assertNull(webPage());
        // type 4 reacts only through its button
        tap(row(IdRes.missionContainer, 1));
        // Checked at once after the tap, without waiting, since no page is expected to appear.
        assertNull(webPage());
        // other types open at once, without a status check
        tap(row(IdRes.missionContainer, 2));
        assertEquals(web("mission103"), opened());
        // Three rows were tapped but only one /delSession request was made, so only the first row
        // checked its status.
        assertEquals(1, count("/delSession"));
    }

    @Test
    public void claimShowsTheRewardDialogGreysTheButtonAndIsSentOnce() throws Exception {
        open(0);
        View button = row(IdRes.missionContainer, 1).findViewById(IdRes.missionItemAction);
        assertEquals("领取", ((TextView) button).getText().toString());
        tap(button);
        // dialog(...) waits for a dialog that holds the title view, which skips the progress
        // dialog; its decor view is then searched with the static text helper.
        View d = dialog(IdRes.dialog_title).getWindow().getDecorView();
        assertEquals("领取成功", text(d, IdRes.dialog_title));
        assertEquals("10金币已发放到账户", text(d, IdRes.dialog_content));
        assertEquals("已领取", ((TextView) button).getText().toString());
        tap(button);
        // The button was tapped twice but the server counts one /activitySign request, so the
        // second tap on the greyed button sends nothing.
        assertEquals(1, count("/activitySign"));
    }

    @Test
    public void claimRefusedByTheServerShowsTheFailureToast() throws Exception {
        open(0);
        // Claims activity 201 directly on the server before the tap, so the app's own claim is
        // refused and the button keeps its original label.
        post("/activitySign", "activityId=201");
        View button = row(IdRes.missionContainer, 1).findViewById(IdRes.missionItemAction);
        tap(button);
        assertEquals("领取失败，请稍后重试", toast());
        assertEquals("领取", ((TextView) button).getText().toString());
    }

    @Test
    public void receivedCouponIsMarkedAndNotSentAgain() throws Exception {
        open(0);
        View receive = row(IdRes.couponContainer, 0).findViewById(IdRes.couponItemReceive);
        tap(receive);
        assertEquals("领取成功", toast());
        assertEquals("已领取", ((TextView) receive).getText().toString());
        assertFalse(receive.isEnabled());
        tap(receive);
        // Two taps, one /voucher request: the disabled, relabelled button does not receive the
        // coupon again.
        assertEquals(1, count("/voucher"));
    }

    @Test
    public void couponRefusedByTheServerShowsTheFailureToast() throws Exception {
        open(0);
        // With the token revoked the server refuses the request; this uses coupon row 1, so row 0
        // is left as it was.
        server.revokeToken(token);
        View receive = row(IdRes.couponContainer, 1).findViewById(IdRes.couponItemReceive);
        tap(receive);
        assertEquals("领取失败，请稍后重试", toast());
        assertEquals("领取", ((TextView) receive).getText().toString());
    }

    @Test
    public void networkFailuresToastForMissionStatusAndCoupons() throws Exception {
        open(0);
        // The server address is swapped only while the tap runs; toast() then waits for the
        // failure toast, and no mission page may be open.
        offline(() -> tap(row(IdRes.missionContainer, 0)));
        assertEquals("查看任务信息失败，请检查网络！", toast());
        assertNull(webPage());
        // A network failure on receive gives the same toast text as a refusal by the server.
        offline(() -> tap(row(IdRes.couponContainer, 0).findViewById(IdRes.couponItemReceive)));
        assertEquals("领取失败，请稍后重试", toast());
    }
}

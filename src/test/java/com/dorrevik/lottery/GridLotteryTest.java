/*
 * Tests the nine-square lottery screen. Each test makes a lottery on LotteryEndpoints with one
 * stocked product and opens it through the entry path in LotteryTestBase. It then taps and runs
 * the looper clock until the result view shows. Assertions read private fields of the fragment and
 * the grid by reflection, and also check the result text, view visibility, toasts, dialogs and the
 * pages started from the screen. On the server side they check how many chances are left and
 * whether a win was accepted.
 */
package com.dorrevik.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.fragment.BaseLotteryFragment;
import com.dorrevik.fragment.LotteryFragment;
import com.dorrevik.stubs.LotteryEndpoints;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.widget.LotteryNineSquared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;

/** The nine-square grid (styles 4-6) and the jobs the base class gives both screens. */
@RunWith(RobolectricTestRunner.class)
public class GridLotteryTest extends LotteryTestBase {

    @Override
    int drawId() {
        return IdRes.lotteryDraw;
    }

    private LotteryNineSquared grid() {
        return (LotteryNineSquared) screen.findViewById(IdRes.lotteryNineSquared);
    }

    @Test
    public void opensTheGridWithProductsChancesAndWinners() throws Exception {
        // Style 5 with 8 products, of which only product 1 (id 4242) has stock; every lottery
        // starts with 3 chances, and the title shows 3.
        LotteryEndpoints.Lottery l = lottery(5, 8, 1, 4242, "COIN");
        BaseLotteryFragment f = open(l.id);
        assertTrue(f instanceof LotteryFragment);
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.lotteryGamePanel).getVisibility());
        assertEquals("您还有3次抽奖机会", title().getText().toString());
        // The grid keeps one bitmap per product, so 8 products must give 8 loaded images.
        List<Bitmap> images = ReflectionHelpers.getField(grid(), "images");
        assertEquals(8, images.size());
        assertFalse(images.contains(null));
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.lottery_record_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void drawStopsOnTheWonCellAndShowsThePrize() throws Exception {
        // product index 4 (middle right) is ring cell 3
        LotteryEndpoints.Lottery l = lottery(4, 8, 4, 4343, "COIN");
        open(l.id);
        // the tabs show whole on a landscape screen, and below the result once it shows
        advance(100);
        // The tab row is the help tab's parent.
        View tabs = (View) screen.findViewById(IdRes.lotteryTabHelp).getParent();
        assertWhole(tabs);
        tap(IdRes.lotteryDraw);
        // waitFor polls until the grid reports it is rolling; only then does untilResult advance
        // the clock in 200 ms steps.
        TestSupport.waitFor(() -> grid().isRunning());
        untilResult();
        advance(100);
        // Once the result shows, the tabs' top edge must lie at or below the result view's bottom
        // edge.
        assertTrue(onScreen(tabs).top >= onScreen(result()).bottom);
        assertEquals("获得 奖品4", resultText());
        // current is the ring cell the grid stopped on: product 4 maps to ring cell 3, and that
        // cell must be left lit.
        assertEquals(3, (int) ReflectionHelpers.getField(grid(), "current"));
        assertTrue((Boolean) ReflectionHelpers.getField(grid(), "lit"));
        assertEquals(View.GONE, screen.findViewById(IdRes.lotteryGamePanel).getVisibility());
        assertEquals("您还有2次抽奖机会", title().getText().toString());
        // The draw spends one of the 3 chances on the server as well as in the title.
        assertEquals(2, l.chancesLeft(account.uid));
    }

    @Test
    public void tapWhileRollingOnlyToastsBusy() throws Exception {
        // A second tap while rolling must not start another draw, so only one of the 3 chances is
        // spent.
        LotteryEndpoints.Lottery l = lottery(4, 8, 0, 4444, "COIN");
        open(l.id);
        tap(IdRes.lotteryDraw);
        TestSupport.waitFor(() -> grid().isRunning());
        tap(IdRes.lotteryDraw);
        assertEquals("正在抽奖，请稍候", ShadowToast.getTextOfLatestToast());
        untilResult();
        assertEquals(2, l.chancesLeft(account.uid));
    }

    @Test
    public void noPrizeAndNoChancesGiveTheirResults() throws Exception {
        // Product 2 is stocked with id 0 and type NONE, the no-prize case; with a single chance,
        // the second draw must find none left.
        LotteryEndpoints.Lottery l = lottery(6, 8, 2, 0, "NONE");
        l.chances = 1;
        open(l.id);
        draw();
        assertEquals("很遗憾，没有抽中奖品", resultText());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.lotteryResultAgain).getVisibility());
        // Once the only chance is used, the title switches to the used-up text showing 0 prizes
        // left.
        assertEquals("抽奖机会已用完，今日剩余奖品0份", title().getText().toString());
        // The again button returns to the board so that the second draw can be tapped.
        tap(IdRes.lotteryResultAgain);
        draw();
        assertEquals("您的抽奖机会已用完", resultText());
        assertEquals(View.GONE, screen.findViewById(IdRes.lotteryGetMore).getVisibility());
    }

    @Test
    public void drawWithoutBoundPhoneAsksToBindIt() throws Exception {
        LotteryEndpoints.Lottery l = lottery(4, 8, 0, 4545, "COIN");
        // needPhone makes the server refuse the draw with NEED_PHONE, so the 3 chances stay
        // unspent.
        l.needPhone = true;
        open(l.id);
        draw();
        assertEquals(LotteryEndpoints.NEED_PHONE, resultText());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.bindPhone).getVisibility());
        tap(IdRes.bindPhone);
        // The bind button opens the account portal's phone-binding page at position 22.
        assertPage(startedBy(screen), 22, "http://account.portal.example/security/phone/goBind.html");
        assertEquals(3, l.chancesLeft(account.uid));
    }

    @Test
    public void drawNeedingATaskOffersBothTaskLinks() throws Exception {
        LotteryEndpoints.Lottery l = lottery(4, 8, 0, 4646, "COIN");
        // needAction makes the server answer NEED_ACTION, and the screen shows a dialog with two
        // task links; its second button opens the task2 web page at position 5.
        l.needAction = true;
        open(l.id);
        draw();
        assertEquals(LotteryEndpoints.NEED_ACTION, resultText());
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(IdRes.lottery_confirm_second).performClick();
        assertPage(startedBy(screen), 5, "http://" + server.address() + "/webPage?title=task2");
    }

    @Test
    public void virtualPrizeIsAcceptedDirectly() throws Exception {
        // Product 7 is stocked with type COIN, so get-more accepts it on the server without a
        // claim page.
        LotteryEndpoints.Lottery l = lottery(4, 8, 7, 4747, "COIN");
        open(l.id);
        draw();
        tap(IdRes.lotteryGetMore);
        TestSupport.waitFor(() -> "领奖成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领奖成功，奖品将尽快发放", resultText());
        assertTrue(LotteryEndpoints.WINS.get(LotteryEndpoints.WINS.size() - 1).accepted);
    }

    @Test
    public void refusedAcceptToastsAndFails() throws Exception {
        LotteryEndpoints.Lottery l = lottery(4, 8, 7, 4848, "COIN");
        open(l.id);
        draw();
        // Revoking the token before the tap makes the server refuse the accept, so the win stays
        // unaccepted.
        server.revokeToken(account.token);
        tap(IdRes.lotteryGetMore);
        TestSupport.waitFor(() -> "领奖失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作失败，请稍后再试", resultText());
        assertFalse(LotteryEndpoints.WINS.get(LotteryEndpoints.WINS.size() - 1).accepted);
    }

    @Test
    public void realPrizeIsClaimedOnItsPageWhichAnswersTheScreen() throws Exception {
        // A REAL prize opens a claim page at position 22 instead of being accepted directly.
        LotteryEndpoints.Lottery l = lottery(4, 8, 3, 4849, "REAL");
        open(l.id);
        draw();
        tap(IdRes.lotteryGetMore);
        Intent page = startedBy(screen);
        assertEquals(22, page.getIntExtra("KEY_POSITION", -1));
        assertTrue(page.getStringExtra("KEY_LINK").contains("/goEntity?lotteryId=" + l.id));
        // the claim page's own bridge answers, as its script does after the address is sent
        SdkActivity web = Robolectric.buildActivity(SdkActivity.class, page).setup().get();
        Object bridge = shadowOf((WebView) web.findViewById(IdRes.web_view))
                .getJavascriptInterface("dorrevik");
        Method answer = bridge.getClass().getMethod("getLotteryResult", boolean.class);
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        answer.setAccessible(true);
        answer.invoke(bridge, true);
        idle();
        assertTrue(web.isFinishing());
        // The finished page's result code and data go back to the screen as the answer to its
        // request.
        shadowOf(screen).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle();
        assertEquals("领奖成功，奖品将尽快发放", resultText());
        // A second answer with false under GET_REWARD_KEY, sent with REQUEST_CODE_LOTTERY as the
        // result code, must switch the result text to the failed claim.
        Intent failed = new Intent().putExtra(BaseLotteryFragment.GET_REWARD_KEY, false);
        shadowOf(screen).receiveResult(page, BaseLotteryFragment.REQUEST_CODE_LOTTERY, failed);
        idle();
        assertEquals("领奖失败", resultText());
    }

    @Test
    public void rulesDialogShowsTheRuleAndNoRuleToasts() throws Exception {
        LotteryEndpoints.Lottery l = lottery(4, 8, 0, 4949, "COIN");
        open(l.id);
        tap(IdRes.lotteryTabHelp);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("抽奖规则", ((TextView) d.findViewById(IdRes.dialog_title)).getText().toString());
        // The rule is stored as HTML, so for lottery 901 the rule "<b>规则901</b>" must show as
        // "规则901", without its tags.
        assertEquals("规则" + l.id, ((TextView) d.findViewById(IdRes.dialog_content)).getText().toString());
        // wide enough to read, not the title's width
        assertTrue(d.findViewById(IdRes.dialog_content).getWidth() >= 240 * ctx.getResources().getDisplayMetrics().density);
        d.onBackPressed();
        assertFalse(d.isShowing());
        // The first screen is destroyed before the same lottery is reopened with an empty rule,
        // which must give a toast instead of the dialog.
        controller.pause().stop().destroy();
        l.rule = "";
        open(l.id);
        tap(IdRes.lotteryTabHelp);
        assertEquals("暂无抽奖规则", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void winHistoryListsWinsWithTheirLinks() throws Exception {
        // Product 5 is the stocked product, with type REAL, so the history holds exactly one row
        // after the draw.
        LotteryEndpoints.Lottery l = lottery(4, 8, 5, 5050, "REAL");
        open(l.id);
        draw();
        tap(IdRes.lotteryTabAwards);
        // The history dialog's list view may not exist yet when the tap returns, so the wait polls
        // until it does.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(IdRes.lottery_history_list) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("我的中奖记录", ((TextView) d.findViewById(IdRes.dialog_title)).getText().toString());
        assertEquals(View.GONE, d.findViewById(IdRes.lottery_history_empty).getVisibility());
        ListView list = (ListView) d.findViewById(IdRes.lottery_history_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        TextView time = (TextView) row.findViewById(IdRes.lottery_history_time);
        TextView subject = (TextView) row.findViewById(IdRes.lottery_history_subject);
        assertEquals("奖品5", subject.getText().toString());
        // the date's text ends apart from the prize name's
        assertTrue(time.getRight() - time.getTotalPaddingRight() + 4 * ctx.getResources().getDisplayMetrics().density
                <= subject.getLeft() + subject.getTotalPaddingLeft());
        TextView status = (TextView) row.findViewById(IdRes.lottery_history_status);
        assertEquals("立即兑奖", status.getText().toString());
        status.performClick();
        // The last recorded win belongs to this draw, and its id goes into the details link.
        long winId = LotteryEndpoints.WINS.get(LotteryEndpoints.WINS.size() - 1).id;
        assertPage(startedBy(screen), 5,
                "http://gift.portal.example/cj/goldLottery/winDetails.html?winnerResultId=" + winId);
        d.findViewById(IdRes.lottery_history_more).performClick();
        assertPage(startedBy(screen), 5, "http://gift.portal.example/my/index.html?record=3");
    }

    @Test
    public void serviceBackToGameAndClose() throws Exception {
        // No product has stock (wonId 0, type NONE), so the draw ends without a prize.
        LotteryEndpoints.Lottery l = lottery(4, 8, 0, 0, "NONE");
        BaseLotteryFragment f = open(l.id);
        tap(IdRes.lotteryTabContact);
        Intent chat = startedBy(screen);
        assertEquals(22, chat.getIntExtra("KEY_POSITION", -1));
        // The contact tab opens a chat page at position 22 instead of a dialog.
        assertTrue(chat.getStringExtra("KEY_LINK").startsWith("https://static.meiqia.com/"));
        draw();
        // OK hides the result and brings back the board and the title.
        tap(IdRes.lotteryResultOk);
        assertEquals(View.GONE, result().getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.lotteryGamePanel).getVisibility());
        assertEquals(View.VISIBLE, title().getVisibility());
        tap(IdRes.lotteryClose);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedImagesShowThePlaceholderAndTheBoardStillOpens() throws Exception {
        LotteryEndpoints.Lottery l = lottery(4, 8, 0, 5151, "COIN");
        // Product 2 gets a negative id and product 6 becomes a NONE item; the grid must still hold
        // 8 bitmaps, none of them null.
        l.products.set(2, new LotteryEndpoints.Product(-7, "坏图", "COIN", true, 0));
        l.products.set(6, new LotteryEndpoints.Product(0, "谢谢参与", "NONE", false, 0));
        open(l.id);
        List<Bitmap> images = ReflectionHelpers.getField(grid(), "images");
        assertEquals(8, images.size());
        assertFalse(images.contains(null));
    }

    @Test
    public void wrongProductCountIsAConfigError() throws Exception {
        // Six products on a grid style, where the other grid tests use 8, must show the
        // config-error result instead of the board.
        LotteryEndpoints.Lottery l = lottery(4, 6, 0, 5252, "COIN");
        open(l.id);
        assertEquals(View.VISIBLE, result().getVisibility());
        assertEquals("抽奖活动配置有误", resultText());
    }
}

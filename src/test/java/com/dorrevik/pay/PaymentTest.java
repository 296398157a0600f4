/*
 * Tests the SDK's payment entry points: a game-supplied order, a server order, the amount screen
 * opened when the amount is 0, and the member centre. Each test opens the SDK's intent as a real
 * screen. It then either fetches the loaded URL from the test server to see what the page shows,
 * or calls the recharge bridge as the page would. It asserts on the callbacks heard, the dialogs,
 * toasts and the intents started. PayEndpoints changes order state on the server, so a test can
 * show that success is reported only once the fetched status says paid.
 */
package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.dialog.MessageDialog;
import com.dorrevik.dialog.ThemedDialog;
import com.dorrevik.fragment.AmountInputFragment;
import com.dorrevik.fragment.BridgeFragment;
import com.dorrevik.fragment.CommonWebviewFragment;
import com.dorrevik.fragment.UcenterRechargeBridge;
import com.dorrevik.stubs.PayEndpoints;
import com.dorrevik.util.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PayTestBase {

    /**
     * Opens the payment dialog with fixed item, zone and role arguments and the given amount and
     * trade number; the SDK must return that trade number, and the intent it started is returned.
     */
    private Intent pay(float money, String transNo) throws Exception {
        assertEquals(transNo, sdk().openPaymentDialog(game, money, "gems", "60 gems", transNo, "ext", "z1", "zone one",
                "r1", "role one", listener));
        return started(game);
    }

    @Test
    public void paymentPageReportsSuccessOnlyAfterTheOrderIsPaid() throws Exception {
        signIn();
        String transNo = "T" + System.nanoTime();
        SdkActivity a = open(pay(6f, transNo));
        assertTrue(page(a) instanceof BridgeFragment);
        String url = loadedUrl(a);
        // The page URL carries the order: the money in the float's string form, 6.0, and the token
        // issued at sign-in.
        assertTrue(url, url.contains("/pay?") && url.contains("transNo=" + transNo) && url.contains("money=6.0")
                && url.contains("token=" + account.token));
        // The page is fetched from the server and must show the unpaid text.
        assertTrue(TestSupport.fetch(url).contains("未支付"));
        UcenterRechargeBridge bridge = (UcenterRechargeBridge) bridge(a);
        String status = "http://" + server.address() + "/payStatus?orderNo=" + transNo;

        // Passing the unpaid status to the bridge reports nothing and shows no result dialog.
        bridge.onResult(TestSupport.fetch(status));
        idle();
        assertTrue(heard.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ThemedDialog);

        // Once the server marks the order paid, the newly fetched status is passed in from another
        // thread; after join and idle, exactly one 2000 callback is heard and the result dialog is
        // showing.
        assertTrue(PayEndpoints.markPaid(transNo));
        String paid = TestSupport.fetch(status);
        Thread js = new Thread(() -> bridge.onResult(paid)); // as the page calls, from the WebView's thread
        js.start();
        js.join();
        idle();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("2000 "));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThemedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        close();
        assertEquals("leaving after the result reports nothing more", 1, heard.size());
    }

    @Test
    public void leavingThePaymentPageUnpaidReportsCancel() throws Exception {
        signIn();
        SdkActivity a = open(pay(1.5f, "T" + System.nanoTime()));
        ((UcenterRechargeBridge) bridge(a)).closeDialog();
        assertTrue(a.isFinishing());
        close();
        assertEquals("[2002 取消支付]", heard.toString());
    }

    @Test
    public void paymentIsRefusedWithoutSignInOrNetwork() throws Exception {
        // Without sign-in the call returns null instead of the trade number and reports 2001 with
        // the not-logged-in text.
        assertNull(sdk().openPaymentDialog(game, 6f, "gems", "", "T1", "", "", "", "", "", listener));
        signIn();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A null active network makes the server-order call report 2001 with the network text;
        // neither call starts a screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk().openServerPaymentDialog(game, "S1", listener);
        idle();
        assertEquals("[2001 " + ctx.getString(ResourceIds.MessageRes.NOT_LOGGED_IN) + ", 2001 "
                + ctx.getString(ResourceIds.MessageRes.NETWORK_UNAVAILABLE) + "]", heard.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void serverOrderOpensThePageForThatOrder() throws Exception {
        signIn();
        // The order is created on the server first, so only its number is passed to the SDK.
        String orderNo = PayEndpoints.createOrder(account, "30", "month card");
        sdk().openServerPaymentDialog(game, orderNo, listener);
        Intent i = started(game);
        // A server order opens at position 111 and shows the bridge page for that order.
        assertEquals(111, i.getIntExtra("KEY_POSITION", -1));
        SdkActivity a = open(i);
        assertTrue(page(a) instanceof BridgeFragment);
        String page = TestSupport.fetch(loadedUrl(a));
        assertTrue(page, page.contains(orderNo) && page.contains("month card") && page.contains("未支付"));
    }

    @Test
    public void amountScreenRefusesBadAmountsAndReopensPaymentWithAGoodOne() throws Exception {
        signIn();
        // An amount of 0 opens the amount screen, and its intent carries no theme.
        Intent i = pay(0f, "T7");
        assertFalse(i.hasExtra("KEY_THEME"));
        SdkActivity a = open(i);
        assertTrue(page(a) instanceof AmountInputFragment);
        EditText input = (EditText) a.findViewById(ResourceIds.IdRes.amount_input);
        String invalid = ctx.getString(ResourceIds.MessageRes.amount_invalid);
        // Empty text, a lone dot, zero, an amount below 0.01 and 100000 are each refused with the
        // invalid toast and leave the screen open.
        for (String bad : new String[] {"", ".", "0", "0.001", "100000"}) {
            // Cleared on every pass, so each assertion sees a toast raised by that click alone.
            ShadowToast.reset();
            input.setText(bad);
            a.findViewById(ResourceIds.IdRes.amount_confirm).performClick();
            assertEquals(bad, invalid, ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        input.setText("12.345");
        // The keyboard's done action confirms the amount just as the button does.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(a.isFinishing());
        Intent again = started(a);
        assertEquals(1, again.getIntExtra("KEY_POSITION", -1));
        // 12.345 comes back as 12.34 (within 0.0001); the trade number and role name from pay()
        // carry into a new payment intent at position 1 in the pay dialog theme.
        assertEquals(12.34f, again.getFloatExtra("KEY_MONEY", 0), 0.0001f);
        assertEquals("T7", again.getStringExtra("KEY_TRANS_NO"));
        assertEquals("role one", again.getStringExtra("KEY_TRANS_ROLENAME"));
        assertEquals(ResourceIds.StyleIds.pay_dialog_theme, again.getIntExtra("KEY_THEME", 0));
        assertTrue(page(open(again)) instanceof BridgeFragment);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void amountScreenCancelAndBackReportCancel() throws Exception {
        signIn();
        Intent i = pay(0f, "T8");
        SdkActivity a = open(i);
        a.findViewById(ResourceIds.IdRes.amount_cancel).performClick();
        assertTrue(a.isFinishing());
        // The same intent opened again gives a second screen for the back-press path.
        SdkActivity b = open(i);
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertEquals("[2002 取消支付, 2002 取消支付]", heard.toString());
    }

    @Test
    public void memberCentreOpensTheAccountPageOfThePlayer() throws Exception {
        // Not signed in, the member centre only shows a toast.
        sdk().openMemberCenterDialog(game);
        assertEquals(ctx.getString(ResourceIds.MessageRes.NOT_LOGGED_IN), ShadowToast.getTextOfLatestToast());
        signIn();
        sdk().openMemberCenterDialog(game);
        Intent i = started(game);
        assertEquals(5, i.getIntExtra("KEY_POSITION", -1));
        SdkActivity a = open(i);
        assertTrue(page(a) instanceof CommonWebviewFragment);
        String url = loadedUrl(a);
        // The account page URL names the player's uid, and the served page shows the account name.
        assertTrue(url, url.contains("/accountIndex?") && url.contains("uid=" + account.uid));
        assertTrue(TestSupport.fetch(url).contains(account.name));
    }

    @Test
    public void rechargeBridgeCallsAsAPageMakesThem() throws Exception {
        signIn();
        SdkActivity a = open(pay(3f, "T" + System.nanoTime()));
        final UcenterRechargeBridge bridge = (UcenterRechargeBridge) bridge(a);
        // a page calls from the WebView's own thread
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.showTip("paying", 1);
            }
        });
        js.start();
        js.join();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        bridge.hideTip(0);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Neither an unpaid JSON status nor a bare text result reports anything.
        bridge.onResult("{\"desc\":\"未支付\"}");
        bridge.onResult("充值成功");
        idle();
        assertTrue(heard.isEmpty());

        bridge.openWebView("http://" + server.address() + "/webPage?title=x");
        Intent web = started(a);
        assertEquals(5, web.getIntExtra("KEY_POSITION", -1));
        // Pages opened from the recharge bridge use the web view theme at position 5.
        assertEquals(ResourceIds.StyleIds.webViewTheme, web.getIntExtra("KEY_THEME", 0));

        // With two history entries pushed, the first goBack leaves the screen open and the second
        // finishes it.
        shadowOf(webView(a)).pushEntryToHistory("http://" + server.address() + "/a");
        shadowOf(webView(a)).pushEntryToHistory("http://" + server.address() + "/b");
        bridge.goBack();
        idle();
        assertFalse(a.isFinishing());
        bridge.goBack();
        idle();
        assertTrue("back on the first page closes it", a.isFinishing());
    }
}

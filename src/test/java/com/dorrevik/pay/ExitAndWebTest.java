/*
 * Drives the SDK's exit dialog and its web screens under Robolectric, checking what each tap
 * reports to the game's listener, which screen it starts with which extras, and what state it
 * leaves behind. Every exit test enters through openExit, which asks the SDK for the dialog,
 * checks the intent the game received and opens it as a live SdkActivity; web tests build their
 * intent themselves in openWeb. Bridge tests fetch the page's JavaScript object from the WebView
 * shadow and call its methods by name, then idle the main looper so posted work runs before the
 * assertions. Some tests save advert or menu fixtures into the SDK database before opening the
 * dialog to change what it shows.
 */
package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.common.ActivityChecker;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.ExitDialogFragment;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExitAndWebTest extends PayTestBase {

    /**
     * Parses the JSON fixtures into the SDK's transfer objects; one shared instance serves every
     * test.
     */
    private static final Gson GSON = new Gson();

    @Before
    public void guideAlreadySeen() {
        ActivityChecker.hintFlag = false;
    }

    /**
     * Asks the SDK for the exit dialog, expects the intent the game received to carry position 7,
     * opens it and checks the exit fragment fills the content area; called twice in one test, it
     * opens a new screen each time.
     */
    private SdkActivity openExit() throws Exception {
        sdk().openExitDialog(game, listener);
        Intent i = started(game);
        assertEquals(7, i.getIntExtra("KEY_POSITION", -1));
        SdkActivity a = open(i);
        assertTrue(page(a) instanceof ExitDialogFragment);
        return a;
    }

    /**
     * Address of a page on the test server; the assertions compare links against it, including its
     * title query value.
     */
    private String pageUrl(String title) {
        return "http://" + server.address() + "/webPage?title=" + title;
    }

    /**
     * Saves advert fixtures parsed from a JSON array into the SDK database, so that an exit dialog
     * opened afterwards shows them.
     */
    private void adverts(String json) {
        DatabaseUtil.getInstance(ctx).saveAdverts(Arrays.asList(GSON.fromJson(json, AdvTO[].class)));
    }

    @Test
    public void exitConfirmCleansTheSdkAndReportsExit() throws Exception {
        signIn();
        // A cookie set for the server's root lets the last assertion show that confirming exit
        // leaves no cookie for that site.
        String site = "http://" + server.address() + "/";
        CookieManager.getInstance().setCookie(site, "session=1");
        SdkActivity a = openExit();
        // Pressing back first shows the dialog ignores it, so the confirm tap below acts on a
        // screen that is still open.
        a.onBackPressed();
        assertFalse("KEY_CANCELABLE false keeps the dialog", a.isFinishing());
        a.findViewById(ResourceIds.IdRes.exitConfirm).performClick();
        // Confirming yields exactly one callback, code 2000 with the exit text; afterwards the
        // player is signed out and UrlBuilder is back on HTTPS.
        assertEquals("[2000 exit game.]", heard.toString());
        assertFalse(Util.isLogined(ctx));
        assertTrue(UrlBuilder.useHttps);
        assertNull(CookieManager.getInstance().getCookie(site));
    }

    @Test
    public void exitCancelReportsCancel() throws Exception {
        // This test does not sign in, and the dialog's login entry is expected to be invisible.
        SdkActivity a = openExit();
        assertEquals(View.INVISIBLE, a.findViewById(ResourceIds.IdRes.exitLoginItem).getVisibility());
        // Cancel finishes the dialog and reports code 2002 instead of the exit code.
        a.findViewById(ResourceIds.IdRes.exitCancel).performClick();
        assertTrue(a.isFinishing());
        assertEquals("[2002 cancel exit.]", heard.toString());
    }

    @Test
    public void exitAdOpensItsPageAndCloseHidesItForTwoDays() throws Exception {
        // the stand-in's config, stored at init, has one advert for the exit dialog
        SdkActivity a = openExit();
        // Tapping the advert image starts a web screen at position 5 whose link is the advert
        // page.
        a.findViewById(ResourceIds.IdRes.exitAdImage).performClick();
        Intent web = started(a);
        assertEquals(5, web.getIntExtra("KEY_POSITION", -1));
        assertEquals(pageUrl("advert"), web.getStringExtra("KEY_LINK"));

        // The times read around the close tap bound the stored trigger time: a tap at time t must
        // store t + 172800000 ms (two days), which lies between before + 172800000 and now +
        // 172800000.
        long before = System.currentTimeMillis();
        a.findViewById(ResourceIds.IdRes.exitAdClose).performClick();
        // Closing the advert swaps the advert panel for the plain exit prompt.
        assertEquals(View.VISIBLE, a.findViewById(ResourceIds.IdRes.exitPrompt).getVisibility());
        assertEquals(View.GONE, a.findViewById(ResourceIds.IdRes.exitAdPanel).getVisibility());
        // Read with a default of 0, so a missing value fails the range check below.
        long next = Util.getFromSharedPreferences("dj_key_exit_next_trigger_time_301", ctx, 0L);
        assertTrue(next >= before + 172800000L && next <= System.currentTimeMillis() + 172800000L);

        // the closed ad is not chosen again: the hall entry shows and opens its scheme
        SdkActivity b = openExit();
        b.findViewById(ResourceIds.IdRes.exitAdImage).performClick();
        assertEquals(Intent.ACTION_VIEW, started(b).getAction());
    }

    @Test
    public void exitAdWithoutTargetSaysNoLink() throws Exception {
        // An advert with id 9 and showFlags 4 but no link fields: tapping it must toast the
        // no-link text and start nothing.
        adverts("[{\"id\":9,\"showFlags\":4}]");
        SdkActivity a = openExit();
        a.findViewById(ResourceIds.IdRes.exitAdImage).performClick();
        assertEquals(ctx.getString(ResourceIds.MessageRes.noLink), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when the tap queued no intent.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void exitMenuButtonsOpenTheirPages() throws Exception {
        // the stand-in's config gives types 3, 6 and a web page
        String[] names = {"礼包", "消息", "论坛"};
        int[] ids = {ResourceIds.IdRes.exitMenu1, ResourceIds.IdRes.exitMenu2, ResourceIds.IdRes.exitMenu3};
        int[] positions = {13, 14, 5};
        for (int k = 0; k < 3; k++) {
            // A fresh exit screen per button, because each click finishes the screen it was on.
            SdkActivity a = openExit();
            View button = a.findViewById(ids[k]);
            assertEquals(names[k],
                    ((TextView) button.findViewById(android.R.id.title)).getText().toString());
            button.performClick();
            assertTrue(a.isFinishing());
            Intent i = started(a);
            assertEquals(positions[k], i.getIntExtra("KEY_POSITION", -1));
            // The first two buttons open SDK pages in the SDK theme showing the service menu; the
            // third opens a web page whose link carries appId=2002, the second value passed to
            // Dorrevik.getInstance in the base setup.
            if (k < 2) {
                assertEquals(ResourceIds.StyleIds.sdkTheme, i.getIntExtra("KEY_THEME", 0));
                assertTrue(page(open(i)) instanceof ServiceMenuFragment);
            } else {
                String link = i.getStringExtra("KEY_LINK");
                assertTrue(link, link.startsWith(pageUrl("forum")) && link.contains("appId=2002"));
            }
        }
        // Menu buttons start screens but report nothing to the game's listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void exitMenuWithTwoItemsHidesTheThirdButtonAndItsDivider() throws Exception {
        // With only two items at location 2 saved, the dialog shows two buttons: the third button
        // and the second divider are gone, while the first divider stays.
        DatabaseUtil.getInstance(ctx).saveMenuItems(Arrays.asList(GSON.fromJson("["
                + "{\"id\":1,\"location\":2,\"type\":3,\"name\":\"a\"},"
                + "{\"id\":2,\"location\":2,\"type\":6,\"name\":\"b\"}]", FloatMenuItemTO[].class)));
        SdkActivity a = openExit();
        assertEquals(View.VISIBLE, a.findViewById(ResourceIds.IdRes.exitMenu2).getVisibility());
        assertEquals(View.GONE, a.findViewById(ResourceIds.IdRes.exitMenu3).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(ResourceIds.IdRes.exitDivider1).getVisibility());
        assertEquals(View.GONE, a.findViewById(ResourceIds.IdRes.exitDivider2).getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void exitGuideTapHidesTheGuideForGood() throws Exception {
        // Turns the guide on for this test only; the @Before above had turned it off.
        ActivityChecker.hintFlag = true;
        SdkActivity a = openExit();
        LinearLayout guides = (LinearLayout) a.findViewById(ResourceIds.IdRes.exitGuideLayout);
        int children = guides.getChildCount();
        View guide = guides.getChildAt(1); // beside the panel in landscape
        // A positive width shows the guide was laid out, not merely present in the view tree.
        assertTrue(guide.getWidth() > 0);
        guide.performClick();
        assertEquals(ctx.getString(ResourceIds.MessageRes.guideHidden), ShadowToast.getTextOfLatestToast());
        // The tap removes exactly one child from the guide layout and clears the static flag.
        assertEquals(children - 1, guides.getChildCount());
        assertFalse(ActivityChecker.hintFlag);
        // The flag is set again so the check below cannot pass merely through the in-memory flag
        // that the tap cleared.
        ActivityChecker.hintFlag = true;
        assertTrue("the saved choice keeps it hidden", ActivityChecker.isChecked(ctx));
    }

    /**
     * Builds a web screen intent directly instead of going through the SDK, with a caller-chosen
     * position, and confirms the WebView loaded the given link.
     */
    private SdkActivity openWeb(int position) {
        Intent i = new Intent(ctx, SdkActivity.class);
        i.putExtra("KEY_POSITION", position);
        i.putExtra("KEY_LINK", pageUrl("web"));
        i.putExtra("KEY_TITLE", "web");
        i.putExtra("KEY_THEME", ResourceIds.StyleIds.web_theme);
        SdkActivity a = open(i);
        assertEquals(pageUrl("web"), loadedUrl(a));
        return a;
    }

    @Test
    public void webPageBridgeCopiesAndTitles() throws Exception {
        SdkActivity a = openWeb(5);
        assertEquals(ResourceIds.StyleIds.web_theme, a.getThemeResId());
        // An empty message argument gives the default copy toast; a non-empty one is shown as
        // given.
        js(bridge(a), "copyToClipboard", "GIFT-123", "");
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ctx.getString(ResourceIds.MessageRes.copySuccess), ShadowToast.getTextOfLatestToast());
        js(bridge(a), "copyToClipboard", "x", "copied!");
        assertEquals("copied!", ShadowToast.getTextOfLatestToast());

        js(bridge(a), "setActionBarTitle", "new title");
        ViewGroup title = (ViewGroup) a.findViewById(ResourceIds.IdRes.web_title);
        // The new title lands in the second child of the title bar.
        assertEquals("new title", ((TextView) title.getChildAt(1)).getText().toString());
    }

    @Test
    public void webPageBridgeReturnsTheLotteryResult() throws Exception {
        // At position 22, a lottery result of true finishes the screen with result code 2000 and
        // GET_REWARD_KEY set in the result intent.
        SdkActivity a = openWeb(22);
        js(bridge(a), "getLotteryResult", true);
        assertTrue(a.isFinishing());
        assertEquals(2000, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("GET_REWARD_KEY", false));
    }

    @Test
    public void webPageBridgeOpensAndClosesPages() throws Exception {
        SdkActivity a = openWeb(5);
        // openWebView starts another web screen at the same position, 5, with the given link.
        js(bridge(a), "openWebView", pageUrl("next"));
        Intent next = started(a);
        assertEquals(5, next.getIntExtra("KEY_POSITION", -1));
        assertEquals(pageUrl("next"), next.getStringExtra("KEY_LINK"));

        // closeWebView reads the result query parameter: true gives the success toast and finishes
        // the screen, false gives the failure toast; a second screen is needed because the first
        // is already finishing.
        js(bridge(a), "closeWebView", pageUrl("done") + "&result=true");
        assertEquals(ctx.getString(ResourceIds.MessageRes.webResultSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        SdkActivity b = openWeb(5);
        js(bridge(b), "closeWebView", pageUrl("done") + "&result=false");
        assertEquals(ctx.getString(ResourceIds.MessageRes.webResultFailure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageBridgeLogsOut() throws Exception {
        signIn();
        SdkActivity a = openWeb(5);
        final Object bridge = bridge(a);
        // Resets the SDK's click guards, so the logout below is not refused as a repeat tap.
        sdk();
        // logout is called from a separate thread, as a page's script would call it; after join,
        // idle runs whatever the call posted to the main thread before the checks.
        Thread js = new Thread(() -> {
            try {
                callFromPage(bridge, "logout");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        js.start();
        js.join();
        idle();
        assertFalse(Util.isLogined(ctx));
        assertTrue(a.isFinishing());
    }

    @Test
    public void webLoginFinishesWithTheCallbackAddress() throws Exception {
        SdkActivity a = openWeb(10);
        WebView w = webView(a);
        // At position 10 the WebView client lets ordinary pages load (false) and keeps the screen
        // open.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, pageUrl("step2")));
        assertFalse(a.isFinishing());
        String callback = "http://" + server.address() + "/webLoginCallback?code=abc";
        // The callback address is intercepted (true): the screen finishes with RESULT_OK and hands
        // back the full callback URL in KEY_LINK.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, callback));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(callback, shadowOf(a).getResultIntent().getStringExtra("KEY_LINK"));
    }

    @Test
    public void plainWebPageIgnoresTheLoginCallback() throws Exception {
        SdkActivity a = openWeb(5);
        WebView w = webView(a);
        // The same callback address at position 5 is not intercepted, so this handling depends on
        // the position the screen was opened with.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w,
                "http://" + server.address() + "/webLoginCallback?code=abc"));
        assertFalse(a.isFinishing());
    }
}

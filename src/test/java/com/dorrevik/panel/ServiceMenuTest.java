/*
 * Robolectric tests of the service panel's sidebar menu, its page switching, its back handling and
 * its advert slot, built on PanelTestBase. Each test signs in or stays a guest, then opens the
 * panel the way the float button, a web link or the message hint would. It taps sidebar rows by
 * their generated view ids: 1000 plus the row index, 999 for the service button, and 2000 and 2001
 * for the guest icons. It then checks which fragment current() reports and that fragment's _url
 * argument. The server records each requested path in uris, which the advert test reads to show
 * that a second panel takes the image from the file cache.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.CommonWebviewFragment;
import com.dorrevik.fragment.FabMenuFragment;
import com.dorrevik.fragment.MenuDetailFragment;
import com.dorrevik.fragment.MessageCenterFragment;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.fragment.WelFareFragment;
import com.dorrevik.util.ResourceIds.DrawableIds;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.MessageRes;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServiceMenuTest extends PanelTestBase {

    /**
     * The server's web page for a title; fragments' _url arguments are compared against it.
     */
    private String page(String title) {
        return "http://" + server.address() + "/webPage?title=" + title;
    }

    /**
     * Settles first, so the icon reflects the last tap; getCreatedFromResId gives the resource the
     * drawable was built from.
     */
    private int iconOf(int id) {
        settle();
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static String url(Fragment f) {
        // Pages keep their link in the _url argument.
        return f.getArguments().getString("_url");
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void panelShowsTheUserMenusOpensTheDefaultAndBadgesNewMessages() throws Exception {
        signIn();
        // Seeding two unread messages before the panel opens makes the service badge start out
        // visible.
        Dorrevik.getInstance().initLocalUnReadMsgNum(2);
        ServiceMenuFragment panel = openPanel();

        // type 1 is the service button; the other five are rows, and the last is scrolled to whole above the advert
        ViewGroup service = (ViewGroup) view(999);
        // The service button sits in service_menu_layout, outside the row list.
        assertSame(view(IdRes.service_menu_layout), service.getParent());
        assertEquals(5, ((ViewGroup) view(IdRes.menu_list)).getChildCount());
        waitFor(() -> ((ImageView) view(IdRes.advert_landscape)).getDrawable() != null);
        ((ScrollView) view(IdRes.menu_list).getParent()).scrollTo(0, view(IdRes.menu_list).getHeight());
        Rect shown = new Rect();
        assertTrue(view(1004).getGlobalVisibleRect(shown));
        assertEquals(view(1004).getHeight(), shown.height());
        // With no tap yet, the panel shows the default notice page.
        assertTrue(current(panel) instanceof CommonWebviewFragment);
        assertEquals(page("notice"), url(current(panel)));

        ImageView badge = (ImageView) service.getChildAt(0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Setting the unread count to 0 hides the badge once the looper has run.
        Dorrevik.getInstance().setNewMsgNumForFloating(0, null, false);
        settle();
        assertEquals(View.GONE, badge.getVisibility());

        // the panel's view made again from the kept one holds one service button
        panelActivity.getSupportFragmentManager().beginTransaction().detach(panel).commit();
        panelActivity.getSupportFragmentManager().executePendingTransactions();
        panelActivity.getSupportFragmentManager().beginTransaction().attach(panel).commit();
        panelActivity.getSupportFragmentManager().executePendingTransactions();
        // Reattaching builds the view again, and the service button must not be added a second
        // time.
        assertEquals(1, ((ViewGroup) view(IdRes.service_menu_layout)).getChildCount());
    }

    @Test
    public void eachRowTypeOpensItsPage() throws Exception {
        signIn();
        ServiceMenuFragment panel = openPanel();
        // Rows 1 to 4 each open a different fragment type; row 0 is the notice link.
        tapRow(1);
        assertTrue(current(panel) instanceof MenuDetailFragment);
        tapRow(2);
        assertTrue(current(panel) instanceof MessageCenterFragment);
        tapRow(3);
        assertTrue(current(panel) instanceof FabMenuFragment);
        tapRow(4);
        assertTrue(current(panel) instanceof WelFareFragment);
        tapRow(0);
        assertEquals(page("notice"), url(current(panel)));

        // the service button's detail page shows its link; tapping it again starts that page over
        tapRow(-1);
        MenuDetailFragment detail = (MenuDetailFragment) current(panel);
        Fragment web = detail.getChildFragmentManager().findFragmentById(IdRes.menu_detail_content);
        // The account page link carries the signed-in user's uid.
        assertTrue(url(web).contains("/accountIndex?uid=" + account.uid));
        tapRow(-1);
        // The same detail fragment stays, but its inner web fragment is replaced, which restarts
        // the page.
        assertSame(detail, current(panel));
        assertFalse(web == detail.getChildFragmentManager().findFragmentById(IdRes.menu_detail_content));
    }

    @Test
    public void fabPageOpensItsItemsOverItselfAndReTapReturnsToIt() throws Exception {
        signIn();
        ServiceMenuFragment panel = openPanel();
        // The tag is the second child of row 3.
        assertEquals("the customer-service tag shows all day", View.VISIBLE,
                ((ViewGroup) view(1003)).getChildAt(1).getVisibility());
        tapRow(3);
        FabMenuFragment fab = (FabMenuFragment) current(panel);
        Fragment web = fab.getChildFragmentManager().findFragmentById(IdRes.fab_web_container);
        assertEquals(page("service"), url(web));
        // the page's own close, on its first opening too, goes back in the panel and opens its link there
        Object js = shadowOf((WebView) web.getView().findViewById(IdRes.web_view)).getJavascriptInterface("dorrevik");
        // The bridge method is found by reflection on the JavaScript object; setAccessible lets
        // invoke go through even when that class is not public.
        Method close = js.getClass().getMethod("closeWebView", String.class);
        close.setAccessible(true);
        close.invoke(js, page("done"));
        settle();
        // Closing the page must not finish the panel; its link opens as the panel's current page.
        assertFalse(panelActivity.isFinishing());
        assertEquals(page("done"), url(current(panel)));
        // Tapping row 3 again returns to the fab page.
        tapRow(3);

        ViewGroup items = (ViewGroup) view(IdRes.fab_menu_items);
        // The fab button shows the item list.
        view(IdRes.fab_menu_button).performClick();
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals("常见问题", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        settle();
        assertEquals(page("faq"), url(current(panel)));

        tapRow(3);
        // Re-tapping the row brings back the same fab fragment instance, not a new one.
        assertSame(fab, current(panel));
        items.getChildAt(1).performClick();
        settle();
        assertTrue(current(panel) instanceof MessageCenterFragment);
        // The message centre was opened over the fab page, so back returns to it.
        panelActivity.onBackPressed();
        settle();
        assertSame(fab, current(panel));
    }

    @Test
    public void backPopsPagesThenClosesAndLeavesFullscreenFirst() throws Exception {
        signIn();
        ServiceMenuFragment panel = openPanel();
        // Pushes a second page over the default notice page.
        panel.openLink("", page("more"));
        settle();
        assertEquals(page("more"), url(current(panel)));

        panel.setFullscreen(true);
        assertEquals(View.GONE, view(IdRes.sidebar).getVisibility());
        // In fullscreen, the first back only brings the sidebar back.
        panelActivity.onBackPressed();
        assertEquals(View.VISIBLE, view(IdRes.sidebar).getVisibility());
        assertEquals("leaving fullscreen keeps the page", page("more"), url(current(panel)));
        // Leaving fullscreen sets the container's width back to getSidebarWidth().
        assertEquals(panel.getSidebarWidth(), view(IdRes.fragment_container).getLayoutParams().width);

        // The second back pops to the notice page; the third, with only that page left, finishes
        // the activity.
        panelActivity.onBackPressed();
        settle();
        assertEquals(page("notice"), url(current(panel)));
        panelActivity.onBackPressed();
        waitFor(() -> panelActivity.isFinishing());
    }

    @Test
    public void openAppOrLinkOpensTheLinkWhenNoAppAnswersAndRefusesAnEmptyOne() throws Exception {
        signIn();
        ServiceMenuFragment panel = openPanel();
        panel.openAppOrLink("", "", "");
        // An empty link is refused with a toast.
        assertEquals(ctx.getString(MessageRes.link_empty_tip), ShadowToast.getTextOfLatestToast());
        // No app answers an empty package name, so the link opens as a panel page.
        panel.openAppOrLink("", page("gift"), "");
        settle();
        assertEquals(page("gift"), url(current(panel)));
    }

    @Test
    public void guestPanelHasTheLinkRowAndCustomerService() throws Exception {
        ServiceMenuFragment.startWebActivity(ctx, page("forgot"), "");
        // startWebActivity was given the application context, so the started intent is read from
        // the application's shadow.
        ServiceMenuFragment panel = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.GONE, view(IdRes.service_menu_layout).getVisibility());
        // A guest gets two rows: the link row and customer service.
        assertEquals(2, ((ViewGroup) view(IdRes.menu_list)).getChildCount());
        assertEquals(page("forgot"), url(current(panel)));
        assertEquals("local icons stay after layout", DrawableIds.customer_service_icon, iconOf(2001));
        tapRow(1);
        // Selecting the customer-service row swaps its icon to the selected one and the link row's
        // icon to menu_bg_user.
        assertEquals(DrawableIds.customer_service_icon_sel, iconOf(2001));
        assertEquals(DrawableIds.menu_bg_user, iconOf(2000));
        assertEquals(ServiceMenuFragment.DEFAULT_SERVICE_URL, url(current(panel)));
    }

    @Test
    public void panelWithoutLinkOpensNoBlankPage() throws Exception {
        ServiceMenuFragment panel = openPanel();
        // This runs before any sign-in, so the panel is a guest's.
        assertEquals("a guest gets only customer service", 1,
                ((ViewGroup) view(IdRes.menu_list)).getChildCount());
        assertEquals(ServiceMenuFragment.DEFAULT_SERVICE_URL, url(current(panel)));
        // This panel is finished before signing in, so the next openPanel builds a fresh one.
        panelActivity.finish();

        signIn();
        panel = openPanel();
        // With only the default page open, the first back finishes the panel, and the page stays
        // as it was.
        panelActivity.onBackPressed();
        waitFor(() -> panelActivity.isFinishing());
        assertEquals("the default page is the only one", page("notice"), url(current(panel)));
    }

    @Test
    public void sidebarAdvertShowsFromTheFileCacheAndItsTapOpensTheTarget() throws Exception {
        signIn();
        openPanel(); // the advert of the stand-in's init config
        ImageView advert = (ImageView) view(IdRes.advert_portrait);
        waitFor(() -> advert.getDrawable() != null);
        assertEquals(View.VISIBLE, advert.getVisibility());
        advert.performClick();
        // Tapping the advert starts a web page at position 5, whose link names the game and advert
        // ids.
        Intent target = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(5, target.getIntExtra("KEY_POSITION", -1));
        assertTrue(target.getStringExtra("KEY_LINK").contains("gameId=42&advertId=301"));

        // the second panel takes the image from the file cache, without asking the server
        panelActivity.finish();
        // Only requests made after this count are searched for the image path.
        int asked = server.uris.size();
        openPanel();
        assertNotNull(((ImageView) view(IdRes.advert_portrait)).getDrawable());
        assertFalse(server.uris.subList(asked, server.uris.size()).contains("/panelImage?name=advert"));
    }

    @Test
    public void advertWithoutImageOrWithAFailingImageHidesTheSlot() throws Exception {
        signIn();
        // An advert saved locally with no imageUrl.
        DatabaseUtil.getInstance(ctx).saveAdverts(Arrays.asList(new Gson().fromJson(
                "[{\"id\":7,\"showFlags\":128}]", AdvTO[].class)));
        openPanel();
        assertEquals(View.GONE, view(IdRes.advert_portrait).getVisibility());
        panelActivity.finish();

        // Now the advert has an image URL on a path the server is not expected to serve.
        DatabaseUtil.getInstance(ctx).saveAdverts(Arrays.asList(new Gson().fromJson("[{\"id\":7,\"showFlags\":128,"
                + "\"imageUrl\":\"http://" + server.address() + "/noSuchImage\"}]", AdvTO[].class)));
        openPanel();
        View advert = view(IdRes.advert_portrait);
        // The slot hides only after the load fails, which is asynchronous, so the test waits.
        waitFor(() -> advert.getVisibility() == View.GONE);
    }
}

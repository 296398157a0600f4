/*
 * Robolectric tests of the VIP view, which the panel opens as a second SdkActivity above itself
 * once the VIP info has been fetched. openVip taps sidebar row 1 and builds that overlay from the
 * intent the panel started. The overridden view() looks in the overlay first and falls back to the
 * panel, so the shared helpers work on both. The tests read level icons, spend figures, progress
 * and privilege pages, then check that links from the overlay close it and open in the panel. They
 * also check that saved VIP info is reused once the token is revoked, and, on its own,
 * StyleableUtil.getIndexMap.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.fragment.CommonWebviewFragment;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.fragment.VipFragment;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.MessageRes;
import com.dorrevik.util.StyleableUtil;
import com.dorrevik.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VipPanelTest extends PanelTestBase {

    private ServiceMenuFragment panel;
    /**
     * Null until openOverlay runs; view() falls back to the panel while it is null.
     */
    private SdkActivity vip;

    /** Opens the panel and its VIP entry (row 1: type 2 without a link). */
    private void openVip() throws Exception {
        panel = openPanel();
        tapRow(1);
        openOverlay();
    }

    /** The VIP info is fetched first; then the VIP view opens in an overlay above the panel. */
    private void openOverlay() throws Exception {
        // The panel starts the overlay only after the VIP fetch, so the test waits for a started
        // intent before building it.
        waitFor(() -> shadowOf(panelActivity).peekNextStartedActivity() != null);
        vip = Robolectric.buildActivity(SdkActivity.class, shadowOf(panelActivity).getNextStartedActivity())
                .setup().get();
        settle();
    }

    /** The overlay's view, else the panel's. */
    @Override
    View view(int id) {
        // Ids missing from the overlay, or any id before it exists, resolve in the panel.
        View v = vip == null ? null : vip.findViewById(id);
        return v != null ? v : super.view(id);
    }

    /** The overlay has closed and the panel stays, showing url. */
    private void assertPanelShows(String url) {
        // Settles first, so the finish and the page switch have both been applied.
        settle();
        assertTrue(vip.isFinishing());
        assertFalse(panelActivity.isFinishing());
        assertEquals(url, current(panel).getArguments().getString("_url"));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int drawableOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int icon(String name) {
        // Maps a drawable name to its resource id; getIdentifier gives 0 when no such drawable
        // exists.
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    private ViewPager pager() {
        return (ViewPager) view(IdRes.privilege_pager);
    }

    /** The privileges are fetched on the first open and shown when they come. */
    private void showLevel(int level) throws Exception {
        waitFor(() -> view(IdRes.privilege_pager).getVisibility() == View.VISIBLE);
        // Taps next level − 1 times from the level now shown, so it reaches the asked level only
        // when level 1 is showing; showLevel(2) after showLevel(1) taps once.
        for (int l = 1; l < level; l++) {
            view(IdRes.next_level_button).performClick();
        }
        settle();
    }

    @Test
    public void vipPanelShowsLevelProgressAndBrowsesPrivileges() throws Exception {
        signIn();
        openVip();
        showLevel(1);
        // spent 300 of the 500 that VIP 2 needs
        assertEquals(icon("dcn_vip1"), drawableOf(IdRes.level_icon_current));
        assertEquals(icon("dcn_vip2"), drawableOf(IdRes.level_icon_right));
        assertEquals("300", text(IdRes.current_exp_text));
        assertEquals("500", text(IdRes.next_exp_text));
        // Worked numbers: 300 of 500 is 60 percent, and 500 − 300 = 200 is the spend the tip asks
        // for.
        assertEquals(60, ((ProgressBar) view(IdRes.exp_progress)).getProgress());
        assertEquals("再消费200元升级VIP2", text(IdRes.upgrade_tip_text));

        showLevel(2);
        assertEquals(icon("dcn_vip2"), drawableOf(IdRes.level_icon_current));
        // Level 2's four privileges fill two pager pages, and the indicator shows.
        assertEquals("four privileges make two pages", 2, pager().getAdapter().getCount());
        assertEquals(View.VISIBLE, view(IdRes.privilege_indicator).getVisibility());
        view(IdRes.prev_level_button).performClick();
        assertEquals("我的特权", text(IdRes.privilege_title));
        // Back at level 1, one page of privileges hides the indicator.
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals(View.GONE, view(IdRes.privilege_indicator).getVisibility());
        view(IdRes.prev_level_button).performClick();
        assertEquals("level 0 has none", View.VISIBLE, view(IdRes.privilege_empty).getVisibility());
        // Level 0 has no lower level, so the left icon is hidden.
        assertEquals(View.INVISIBLE, view(IdRes.level_icon_left).getVisibility());
    }

    @Test
    public void privilegeArrowOpensItsLinkInThePanel() throws Exception {
        signIn();
        openVip();
        showLevel(1);
        ViewGroup page = (ViewGroup) pager().getChildAt(0);
        View arrow = page.findViewById(IdRes.privilege_arrow_button);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        page.findViewById(IdRes.privilege_icon_2).performClick();
        // Selecting a privilege with no link hides the shared arrow; selecting one with a link
        // shows it again.
        assertEquals("privilege 2 has no link", View.GONE, arrow.getVisibility());
        page.findViewById(IdRes.privilege_icon_3).performClick();
        assertEquals("VIP1特权3", ((TextView) page.findViewById(IdRes.privilege_name_3)).getText().toString());
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // The arrow closes the overlay and opens the privilege's link in the panel.
        arrow.performClick();
        assertPanelShows("http://" + server.address() + "/webPage?title=privilege3");
        assertTrue(current(panel) instanceof CommonWebviewFragment);
    }

    @Test
    public void upgradeOpensTheChargePageWithTheMissingAmount() throws Exception {
        signIn();
        openVip();
        showLevel(1);
        view(IdRes.upgrade_button).performClick();
        settle();
        String url = current(panel).getArguments().getString("_url");
        // The charge link asks for the missing 200 (500 − 300).
        assertTrue(url, url.contains("/charge?userId=" + account.uid) && url.contains("amount=200"));
        assertPanelShows(url);
        // Fetches the served charge page, which must show amount 200 and an unpaid state.
        String page = TestSupport.fetch(url);
        assertTrue(page, page.contains("金额：200") && page.contains("未支付"));

        tapRow(1);
        // Row 1 opens a fresh overlay, which must be built again from the new intent.
        openOverlay();
        view(IdRes.level_instruction).performClick();
        assertPanelShows("http://portal.example/vipLevelInstruction.html?_f=sdk");
    }

    @Test
    public void styleableIndicesFollowTheSortedIds() {
        // Worked example: getIndexMap sorts attrs in place to 10, 20, 30 and maps each name to
        // where its id landed, so c (30) gets 2, a (10) gets 0 and b (20) gets 1.
        int[] attrs = {30, 10, 20};
        HashMap<String, Integer> index = StyleableUtil.getIndexMap(attrs, new String[] {"c", "a", "b"});
        assertArrayEquals(new int[] {10, 20, 30}, attrs);
        assertEquals(Integer.valueOf(2), index.get("c"));
        assertEquals(Integer.valueOf(0), index.get("a"));
        assertEquals(Integer.valueOf(1), index.get("b"));
    }

    @Test
    public void closeButtonClosesTheVipViewAndLeavesThePanel() throws Exception {
        signIn();
        openVip();
        view(IdRes.close_button).performClick();
        // The close button finishes only the overlay.
        assertTrue(vip.isFinishing());
        assertFalse(panelActivity.isFinishing());
    }

    @Test
    public void svipUserBrowsesNineLevelsAndBackCloses() throws Exception {
        // A VIP type of 2 with 6000 spent shows SVIP 2. The next threshold of 20000 is displayed
        // as 2W, and the tip asks for 20000 − 6000 = 14000.
        signIn("vipType", 2, "vipSpent", 6000);
        openVip();
        waitFor(() -> view(IdRes.privilege_pager).getVisibility() == View.VISIBLE);
        assertEquals(icon("dcn_svip2"), drawableOf(IdRes.level_icon_current));
        assertEquals("2W", text(IdRes.next_exp_text));
        assertEquals("再消费14000元升级SVIP3", text(IdRes.upgrade_tip_text));
        // Eight taps from SVIP 2 still end on SVIP 8, with no level icon to the right.
        for (int i = 0; i < 8; i++) {
            view(IdRes.next_level_button).performClick();
        }
        assertEquals(icon("dcn_svip8"), drawableOf(IdRes.level_icon_current));
        assertEquals(View.INVISIBLE, view(IdRes.level_icon_right).getVisibility());
        // Back in the overlay finishes the overlay and leaves the panel open.
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
        assertFalse(panelActivity.isFinishing());
    }

    @Test
    public void expiredLoginKeepsTheSavedVipInfoAndWithoutAnyNoPanelOpens() throws Exception {
        signIn();
        openVip();
        vip.finish();
        panelActivity.finish();
        // With the token revoked and the server's spend raised to 600, the overlay still shows the
        // 300 saved on the first open.
        server.revokeToken(account.token);
        account.profile.put("vipSpent", 600);
        openVip();
        showLevel(1);
        assertEquals("the info saved before stays", "300", text(IdRes.current_exp_text));
        panelActivity.finish();

        // A new account with a revoked token has no saved info, so the fetch fails with a toast
        // and no overlay starts.
        signIn();
        server.revokeToken(account.token);
        panel = openPanel();
        tapRow(1);
        waitFor(() -> ctx.getString(MessageRes.vip_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(panelActivity).getNextStartedActivity());
        assertNull(VipFragment.loadVipInfo(ctx, Util.getUserTO(ctx)));
    }
}

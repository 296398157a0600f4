/*
 * Tests the gift package module on the welfare screen opened by the base class: snatching, booking
 * and exchanging codes, and how the screen shows the server's refusals. Each test sets up the
 * player's server profile, opens the screen, taps a gift row's button, then checks the result
 * dialog, the row's status and button texts, the clipboard and the toasts. Request counts for
 * /getPackage show when a tap is handled on the device without calling the server.
 */
package com.dorrevik.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.dorrevik.TestSupport;
import com.dorrevik.stubs.LotteryEndpoints;
import com.dorrevik.stubs.WelfareEndpoints;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.ResourceIds.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The gift package module: snatch, book and exchange, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class WelfareGiftTest extends WelfareTestBase {

    /**
     * Puts a phone number in the player's server profile before opening, so the gift actions go
     * ahead instead of asking for a phone binding.
     */
    private void openWithPhone() throws Exception {
        account.profile.put(LotteryEndpoints.PHONE, "13800000000");
        open(0);
    }

    /**
     * Reads a text view inside a dialog; the one-argument text(id) from the base class reads the
     * screen.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Text of the first item of the primary clip, the text the last copy put there.
     */
    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void snatchShowsTheCodeWhichBothCopyButtonsCopy() throws Exception {
        openWithPhone();
        tap(view(ResourceIds.id.dcn_tv_first_button));
        Dialog d = dialog(ResourceIds.id.dcn_tv_title);
        assertEquals("抢号成功", text(d, ResourceIds.id.dcn_tv_title));
        String code = text(d, ResourceIds.id.dcn_tv_gift_code);
        // The code carries the gift's prefix, G1- for gift 1, and the row's status and button
        // change to show and copy it.
        assertTrue(code.startsWith("G1-"));
        assertEquals("激活码：" + code, text(ResourceIds.id.dcn_tv_first_status));
        assertEquals("复制", text(ResourceIds.id.dcn_tv_first_button));

        // Copying from the dialog fills the clipboard, shows a toast and dismisses the dialog.
        tap(d.findViewById(ResourceIds.id.dcn_btn_copy_gift_code));
        assertEquals(code, clipboard());
        assertEquals("复制成功", toast());
        assertFalse(d.isShowing());

        ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
        int sent = count("/getPackage");
        tap(view(ResourceIds.id.dcn_tv_first_button));
        assertEquals(code, clipboard());
        assertEquals(sent, count("/getPackage"));
    }

    @Test
    public void bookWorksOnTheSecondOfThreeGiftsAndOnlyOnce() throws Exception {
        openWithPhone();
        // The notice counts three gifts; booking the second one shows a booking dialog, a
        // count-of-bookings status and a booked button.
        assertEquals("共3个礼包，查看更多", text(ResourceIds.id.dcn_tv_package_notice));
        tap(view(ResourceIds.id.dcn_tv_second_button));
        assertEquals("预订成功", text(dialog(ResourceIds.id.dcn_tv_title), ResourceIds.id.dcn_tv_title));
        assertTrue(text(ResourceIds.id.dcn_tv_second_status).matches("已有\\d+人预订"));
        assertEquals("已预订", text(ResourceIds.id.dcn_tv_second_button));
        // A second tap on a booked gift sends no request.
        int sent = count("/getPackage");
        tap(view(ResourceIds.id.dcn_tv_second_button));
        assertEquals(sent, count("/getPackage"));
    }

    @Test
    public void exchangeShowsThreeCodesToCopy() throws Exception {
        // Listing gift 3 in the profile turns the first button into an exchange, whose dialog
        // shows three G3- codes, the middle one differing from the previous one.
        account.profile.put(WelfareEndpoints.GIFT_LIST, Arrays.asList(3L));
        openWithPhone();
        tap(view(ResourceIds.id.dcn_tv_first_button));
        Dialog d = dialog(ResourceIds.id.dcn_tv_title);
        assertEquals("淘号成功", text(d, ResourceIds.id.dcn_tv_title));
        String middle = text(d, ResourceIds.id.dcn_tv_middle_code);
        assertTrue(middle.startsWith("G3-"));
        assertFalse(middle.equals(text(d, ResourceIds.id.dcn_tv_previous_code)));
        assertTrue(text(d, ResourceIds.id.dcn_tv_latter_code).startsWith("G3-"));
        assertTrue(text(ResourceIds.id.dcn_tv_first_status).matches("已有\\d+人淘号"));
        // The middle copy button copies the middle code.
        tap(d.findViewById(ResourceIds.id.dcn_btn_middle_copy_button));
        assertEquals(middle, clipboard());
    }

    @Test
    public void giftTakenElsewhereShowsTheServersMessage() throws Exception {
        openWithPhone();
        // The gift is claimed by a direct request first, so the button's snatch meets the server's
        // refusal: its message is shown in a toast, no dialog opens and the button keeps its
        // snatch text.
        post("/getPackage", "giftId=1&receiveType=1");
        tap(view(ResourceIds.id.dcn_tv_first_button));
        assertEquals("您已领取过该礼包", toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("抢号", text(ResourceIds.id.dcn_tv_first_button));
    }

    @Test
    public void unboundPhoneAsksToBindAndOpensTheBindPage() throws Exception {
        // Opened without a phone in the profile, the first button shows the bind dialog; its bind
        // button dismisses it and opens the bind page.
        open(0);
        tap(view(ResourceIds.id.dcn_tv_first_button));
        Dialog d = dialog(ResourceIds.id.dcn_tv_title);
        assertEquals("绑定手机", text(d, ResourceIds.id.dcn_tv_title));
        tap(d.findViewById(ResourceIds.id.dcn_btn_bind_phone));
        assertFalse(d.isShowing());
        assertEquals("http://account.example/security/phone/goBind.html", opened());
    }

    @Test
    public void failedSnatchToastsAndLeavesTheGiftToSnatchAgain() throws Exception {
        openWithPhone();
        // A revoked token and then an offline tap give the same failure toast and leave the button
        // unchanged.
        server.revokeToken(token);
        tap(view(ResourceIds.id.dcn_tv_first_button));
        assertEquals("领取失败，请稍后再试", toast());
        assertEquals("抢号", text(ResourceIds.id.dcn_tv_first_button));

        offline(() -> tap(view(ResourceIds.id.dcn_tv_first_button)));
        assertEquals("领取失败，请稍后再试", toast());

        // the gift is still one to snatch: with a valid token the same button sends the snatch
        token = server.issueToken(account);
        saveUser(0);
        tap(view(ResourceIds.id.dcn_tv_first_button));
        assertEquals("抢号成功", text(dialog(ResourceIds.id.dcn_tv_title), ResourceIds.id.dcn_tv_title));
    }
}

/*
 * Robolectric tests of the panel's message centre, built on PanelTestBase. openMessages signs in,
 * starts the panel on the message page and waits for the two categories the server returns. The
 * first test follows the SDK's unread count through opening each category, the list's count badge
 * and the service button's badge. The second flips notification check boxes and reads back what
 * MessageHelper then lets through. Read marks and counts change after work posted to the main
 * looper, so both tests use waitFor rather than asserting at once.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.ChatMessageFragment;
import com.dorrevik.fragment.MessageCenterFragment;
import com.dorrevik.fragment.NotifyFragment;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.fragment.SystemMessageFragment;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest extends PanelTestBase {

    /**
     * Both are set by openMessages; list is fetched again after going back because the message
     * page's view is made anew.
     */
    private ServiceMenuFragment panel;
    private ListView list;

    /** Opens the panel on the message centre, as the message hint does, and waits for the stand-in's categories. */
    private void openMessages() throws Exception {
        signIn();
        ServiceMenuFragment.startMessageActivity(ctx);
        panel = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(current(panel) instanceof MessageCenterFragment);
        list = (ListView) view(IdRes.message_list);
        // Two rows means both categories have arrived.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    private View row(int position) {
        // Makes a fresh row view from the adapter instead of reading the list's children, so it
        // works whether or not the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void openRow(int position) {
        // performItemClick needs the row view, its position and its adapter id; settle then lets
        // the fragment switch run.
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
        settle();
    }

    @Test
    public void openingACategoryMarksItReadAndShowsItsMessages() throws Exception {
        openMessages();
        // Three unread in all; row 1 shows 2 of them, so row 0 holds the remaining 1.
        assertEquals(3, Dorrevik.getInstance().getNewMsgNum());
        assertEquals("newest first", "客服回复", text(row(0), IdRes.message_title));
        assertEquals("2", text(row(1), IdRes.message_count));
        // View 999 is the service button; its first child is its badge.
        View serviceBadge = ((ViewGroup) view(999)).getChildAt(0);
        assertEquals(View.VISIBLE, serviceBadge.getVisibility());

        openRow(1);
        assertTrue(current(panel) instanceof SystemMessageFragment);
        assertEquals("系统公告", text(panelActivity.getWindow().getDecorView(), IdRes.message_title));
        assertEquals("服务器今晚维护", text(panelActivity.getWindow().getDecorView(), IdRes.message_content).trim());
        // Opening row 1 reads its 2 messages, so 3 − 2 leaves 1.
        waitFor(() -> Dorrevik.getInstance().getNewMsgNum() == 1);

        panelActivity.onBackPressed();
        settle();
        // The message page was rebuilt on return, so the old ListView is stale.
        list = (ListView) view(IdRes.message_list);
        waitFor(() -> row(1).findViewById(IdRes.message_count).getVisibility() == View.GONE);

        openRow(0);
        assertTrue(current(panel) instanceof ChatMessageFragment);
        assertEquals("您好，您的问题已处理。", text(panelActivity.getWindow().getDecorView(), IdRes.message_content));
        // Opening row 0 reads its last message, so the count falls to 0.
        waitFor(() -> Dorrevik.getInstance().getNewMsgNum() == 0);
        waitFor(() -> serviceBadge.getVisibility() == View.GONE);
    }

    @Test
    public void notifySettingsWriteWhatTheMessageHintsRead() throws Exception {
        openMessages();
        view(IdRes.message_settings).performClick();
        settle();
        assertTrue(current(panel) instanceof NotifyFragment);
        CheckBox all = (CheckBox) view(IdRes.notify_all);
        assertTrue(all.isChecked());
        all.performClick();
        // Unchecking the all-messages box writes false under this key; true is only the default
        // used when the key is unset.
        assertFalse(Util.getFromSharedPreferences(ctx, "dj_KEY_SETTING_ALL_MSG", true));

        LinearLayout categories = (LinearLayout) view(IdRes.notify_list);
        assertEquals(2, categories.getChildCount());
        for (int i = 0; i < categories.getChildCount(); i++) {
            CheckBox box = (CheckBox) categories.getChildAt(i);
            if (box.getText().toString().equals("系统公告")) {
                box.performClick();
            }
        }
        // With the system category switched off, only one of the two categories is still listed by
        // the filter.
        assertEquals("only the customer-service category is still listed", 1,
                MessageHelper.filterVisibleMessages(ctx, DatabaseUtil.getInstance(ctx).getMessages()).size());
    }
}

/*
 * Covers the float button added to the game's content view, its badge and popup hint for new
 * messages, the read-state bookkeeping in MessageHelper and the polling service. Each test gets an
 * initialised SDK from initSdk and usually logs in first, since the button and hints show only for
 * a logged-in user. floatView finds the button by scanning the content view, and idle advances the
 * main looper's clock so posted and delayed work runs without real waiting.
 */
package com.dorrevik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

/** The float button, the new-message hint and message polling. */
@RunWith(RobolectricTestRunner.class)
public class FloatMessageTest extends CoreTestBase {

    Dorrevik sdk;

    @Before
    public void initSdk() throws Exception {
        sdk = init(game, "2002");
    }

    /**
     * Returns null when no FloatView is attached, which the tests use to check hiding and pause.
     */
    FloatView floatView() {
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView) {
                return (FloatView) content.getChildAt(i);
            }
        }
        return null;
    }

    static int gravity(View v) {
        return ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity;
    }

    /**
     * Advances the paused looper's clock by the given time, running every message that falls due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void floatButtonShowsForALoggedInUserAndOpensThePanel() throws Exception {
        // Before login, resume adds no button.
        sdk.resume(game);
        assertNull(floatView());

        login(server, ctx);
        sdk.resume(game);
        FloatView button = floatView();
        assertEquals(View.VISIBLE, button.getVisibility());
        // Right-bottom is where the button goes when no location was set.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, gravity(button));

        sdk.pause();
        assertNull(floatView());
        sdk.setInitLocation(Dorrevik.LOCATION_LEFT_CENTER_VERTICAL);
        sdk.resume(game);
        // The location set while paused applies at the next resume and holds across a
        // configuration change.
        sdk.onConfigurationChanged(new Configuration());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, gravity(floatView()));

        pastClickGuard();
        floatView().performClick();
        Intent panel = shadowOf(game).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(17, panel.getIntExtra("KEY_POSITION", -1));

        sdk.hideFloatView();
        assertNull(floatView());
        sdk.showFloatView();
        assertTrue(floatView() != null);
        // With showing after login turned off, a pause and resume leave no button even for a
        // logged-in user.
        sdk.showDorrevikIconAfterLogined(false);
        sdk.pause();
        sdk.resume(game);
        assertNull(floatView());
    }

    @Test
    public void setAllMsgToHintCountsFiltersAndShowsOneHint() throws Exception {
        login(server, ctx);
        sdk.resume(game);
        // Each message tests one case: id 2 has count 0, id 3 is muted by the setting below, id
        // 113 is left out of the count, and id 8888 carries businessId 9 and expireTime 100.
        List<CenterMessageTO> msgs = new Gson().fromJson("["
                + "{id:1,msgCount:'2',title:'one',statusFlag:'1',typeStatus:'1',time:10},"
                + "{id:2,msgCount:'0',title:'two',statusFlag:'1',time:20},"
                + "{id:3,msgCount:'3',title:'muted',statusFlag:'1',time:30},"
                + "{id:113,msgCount:'5',title:'not counted',statusFlag:'1',time:40},"
                + "{id:8888,msgCount:'1',title:'closed notice',statusFlag:'1',businessId:9,expireTime:100,time:50}]",
                new TypeToken<List<CenterMessageTO>>() {}.getType());
        // The setting with suffix 3 matches message 3, and the value 100 stored under suffix 9
        // matches message 8888's businessId and expireTime.
        Util.sharedPreferencesSave(ctx, "dj_KEY_SETTING_PREFIX_3", false);
        Util.sharedPreferencesSave("dj_MESSAGE_SP_KEY9", 100L, ctx);

        // The expected total of 6 is 2 + 0 + 3 + 1 from ids 1, 2, 3 and 8888; id 113 adds nothing.
        sdk.setAllMsgToHint(msgs, true);
        idle(100);

        // Muted and closed messages count, but neither is listed nor hinted.
        assertEquals(6, sdk.getNewMsgNum());
        // All five messages are saved, counted or not.
        assertEquals(5, DatabaseUtil.getInstance(ctx).getMessages().size());
        // The badge is the button's second child.
        TextView badge = (TextView) floatView().getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Only message 1 is hinted, so the latest popup carries its title.
        PopupWindow hint = shadowOf((Application) ctx).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertEquals("one", ((TextView) hint.getContentView()
                .findViewById(ResourceIds.IdRes.message_hint_title)).getText().toString());

        // The same message is not hinted twice; pause clears the hint.
        sdk.setAllMsgToHint(msgs, true);
        idle(100);
        // assertSame shows the repeat created no second popup.
        assertSame(hint, shadowOf((Application) ctx).getLatestPopupWindow());
        sdk.pause();
        assertFalse(hint.isShowing());
    }

    @Test
    public void aMessageMarkedReadStaysRead() throws Exception {
        login(server, ctx);
        // Fetches the user's messages from the server; the wait confirms the two it returns were
        // saved.
        MessageHelper.syncMessageHints(ctx);
        TestSupport.waitFor(() -> DatabaseUtil.getInstance(ctx).getMessages().size() == 2);
        CenterMessageTO msg = DatabaseUtil.getInstance(ctx).getMessages().get(0);

        MessageHelper.markMessageRead(ctx, msg, false);
        final CenterMessageTO again = copy(msg, "1");
        // The check runs inside waitFor so it is retried until marking message read has taken
        // effect for a copy with typeStatus 1.
        TestSupport.waitFor(() -> {
            MessageHelper.clearReadMessageFlag(ctx, again);
            return "0".equals(again.getStatusFlag());
        });

        // New messages in the category (another typeStatus) are unread again.
        CenterMessageTO newer = copy(msg, "2");
        MessageHelper.clearReadMessageFlag(ctx, newer);
        assertEquals("1", newer.getStatusFlag());
    }

    @Test
    public void aMarkReadAnsweredAfterLogoutIsIgnored() throws Exception {
        login(server, ctx);
        MessageHelper.syncMessageHints(ctx);
        TestSupport.waitFor(() -> DatabaseUtil.getInstance(ctx).getMessages().size() == 2);
        final boolean[] answered = {false};
        // Volley calls this for every finished request, success or error, so the test waits for
        // the setRead request to end although its answer comes after logout.
        RequestQueueHelper.getQueue(ctx).addRequestFinishedListener(r -> answered[0] |= r.getUrl().contains("/setRead?"));

        MessageHelper.markMessageRead(ctx, DatabaseUtil.getInstance(ctx).getMessages().get(0), true);
        pastClickGuard();
        sdk.logout(game); // before the answer is delivered on the main looper
        // The test passes if delivering the late answer with no user stored throws nothing.
        TestSupport.waitFor(() -> answered[0]);
    }

    /**
     * Builds a new unread message with the stored id and the given typeStatus, separate from the
     * stored object.
     */
    static CenterMessageTO copy(CenterMessageTO msg, String typeStatus) {
        CenterMessageTO c = new Gson().fromJson("{id:" + msg.getId() + ",statusFlag:'1',typeStatus:'" + typeStatus
                + "'}", CenterMessageTO.class);
        return c;
    }

    @Test
    public void pollingServiceHintsNewMessagesWhileLoggedIn() throws Exception {
        login(server, ctx);
        sdk.resume(game);
        // Creates the service and delivers one start command with its action, as the system would.
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class,
                new Intent(PollingService.ACTION)).create().startCommand(0, 1);

        // Each pass advances looper time 100 ms so the service's delayed work runs, until the
        // server's three new messages are counted.
        TestSupport.waitFor(() -> {
            idle(100);
            return sdk.getNewMsgNum() == 3;
        });
        assertTrue(shadowOf((Application) ctx).getLatestPopupWindow().isShowing());

        // With the user cleared, 61 s of looper time lets the next poll find no login, and the
        // service stops itself.
        Util.cleanUserTO(ctx);
        idle(61000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}

/*
 * Shows the message categories saved in the database, sorted by time with the newest first, and
 * each row shows its new-message count. The list is reloaded each time the page view is created,
 * and again whenever the message receiver calls onMessageReceived between onStart and onStop. With
 * a logged-in user, opening the page also asks MessageHelper to sync message hints. Tapping a row
 * marks that category read and asks the host to switch to the chat page or the system message
 * page. The settings view switches to the notification settings page.
 */
package com.dorrevik.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Message centre (menu type 6): the user's message categories as saved in the database, newest
 * first, with their new-message counts. The list is fetched again from the server when the page
 * opens and follows the message broadcast. Opening a category marks it read and shows its
 * messages; a settings row opens the notification settings.
 */
public class MessageCenterFragment extends DialogHostFragment implements MessageHelper.MessageCallback,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /** Category of the customer-service conversations, shown as a chat. */
    public static final int CATEGORY_CHAT = 2;

    /**
     * The view is kept across view recreation, so the list, its empty view and the listeners are
     * set up only once per fragment instance.
     */
    private ViewGroup rootView;
    /**
     * This is the adapter's only data. onMessageReceived refills it in place, so the adapter
     * always reads the same list instance.
     */
    private final List<CenterMessageTO> messages = new ArrayList<CenterMessageTO>();
    private final MessageAdapter adapter = new MessageAdapter();
    private final MessageHelper.MessageReceiver receiver = new MessageHelper.MessageReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(LayoutRes.message_center, null);
            ListView list = (ListView) rootView.findViewById(IdRes.message_list);
            list.setEmptyView(rootView.findViewById(IdRes.message_empty));
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            rootView.findViewById(IdRes.message_settings).setOnClickListener(this);
        }
        // The list is reloaded on every view creation, not only the first, so a category marked
        // read on another page shows its updated count when the user comes back.
        onMessageReceived();
        if (Util.getUserTO(appContext) != null) {
            // The server sync is skipped without a logged-in user, but the local list loaded above
            // is shown either way.
            MessageHelper.syncMessageHints(appContext);
        }
        // A reused rootView may still hang in the container of an earlier view. A view with a
        // parent cannot be added elsewhere, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so broadcasts sent while the fragment is stopped
        // never reach it.
        receiver.register(appContext, this);
    }

    @Override
    public void onStop() {
        receiver.unregister(appContext);
        super.onStop();
    }

    /** Reads the categories from the database again. */
    @Override
    public void onMessageReceived() {
        messages.clear();
        messages.addAll(DatabaseUtil.getInstance(appContext).getMessages());
        Collections.sort(messages, new Comparator<CenterMessageTO>() {

            @Override
            public int compare(CenterMessageTO a, CenterMessageTO b) {
                // The sort is descending by time. For example, a.time 1000 and b.time 3000 give
                // signum(2000) = 1, so b comes first. Long.signum turns the long difference into
                // -1, 0 or 1, which avoids cutting a large difference down to int.
                return Long.signum(b.getTime() - a.getTime());
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as an index into messages, the same list the adapter
        // shows.
        CenterMessageTO msg = messages.get(position);
        // The category is marked read before the switch, even when no host is set.
        MessageHelper.markMessageRead(appContext, msg, true);
        if (host != null) {
            // Category 2 opens the chat page and every other category opens the system message
            // page. The tapped category is passed along in both cases.
            host.switchFragment(msg.getCategory() == CATEGORY_CHAT ? ServiceMenuFragment.TYPE_CHAT
                    : ServiceMenuFragment.TYPE_SYSTEM_MESSAGE, msg);
        }
    }

    @Override
    public void onClick(View v) {
        if (host != null) {
            host.switchFragment(ServiceMenuFragment.TYPE_NOTIFY, null);
        }
    }

    /** New messages of a category: its count while its status is not read ("0"). */
    static int newCount(CenterMessageTO msg) {
        // A status flag of "0" or an empty count gives 0. For example, flag "1" with count "3"
        // gives 3, and flag "0" with count "3" gives 0. A count that is not a number makes
        // parseInt throw NumberFormatException.
        if ("0".equals(msg.getStatusFlag()) || TextUtils.isEmpty(msg.getMsgCount())) {
            return 0;
        }
        return Integer.parseInt(msg.getMsgCount());
    }

    private final class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is offered. A new row is inflated without
            // attaching it, so the ListView itself adds it.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(LayoutRes.message_item, parent, false);
            CenterMessageTO msg = messages.get(position);
            ((TextView) v.findViewById(IdRes.message_title)).setText(msg.getTitle());
            TextView count = (TextView) v.findViewById(IdRes.message_count);
            int n = newCount(msg);
            count.setText(String.valueOf(n));
            // The count badge is hidden when there are no new messages and shown when there is at
            // least one.
            count.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
            return v;
        }
    }
}

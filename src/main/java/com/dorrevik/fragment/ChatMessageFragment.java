/*
 * Shows one customer-service conversation taken from the activity intent. The shared binder fills
 * the header fields, and the reply goes in as plain text. The view is built once and reused on
 * later onCreateView calls.
 */
package com.dorrevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;

/**
 * A customer-service conversation, given in the activity intent as "MESSAGE_CHAT_TO": its title,
 * time and the reply as plain text.
 */
public class ChatMessageFragment extends DialogHostFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its text are built only the first time, and later calls return the same
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.message_detail, null);
            CenterMessageTO msg = getActivity().getIntent().getParcelableExtra("MESSAGE_CHAT_TO");
            SystemMessageFragment.bind(rootView, msg);
            ((TextView) rootView.findViewById(IdRes.message_content)).setText(msg.getContent());
        }
        // A view can have only one parent, so the kept view is detached from its old container
        // before it is returned for a new attach.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}

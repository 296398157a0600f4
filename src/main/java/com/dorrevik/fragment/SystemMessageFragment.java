/*
 * Shows a single message taken from the hosting activity's intent. Its title and time are set
 * through the static bind, which other pages can share. Its content is parsed as HTML, with null
 * content treated as an empty string. The view is built once and detached from any earlier parent
 * when it is reused.
 */
package com.dorrevik.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The messages of a system category, given in the activity intent as "KEY_MESSAGE_TYPE": its
 * title, time and HTML content.
 */
public class SystemMessageFragment extends DialogHostFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.message_detail, null);
            // The message comes from the activity's intent rather than from the fragment's
            // arguments, so the activity must have been started with this extra.
            CenterMessageTO msg = getActivity().getIntent().getParcelableExtra("KEY_MESSAGE_TYPE");
            // bind formats the time as "yyyy-MM-dd HH:mm" in the default locale, treating getTime
            // as milliseconds since the epoch.
            bind(rootView, msg);
            ((TextView) rootView.findViewById(IdRes.message_content)).setText(
                    Html.fromHtml(msg.getContent() == null ? "" : msg.getContent()));
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /** Title and time of a message page. */
    static void bind(View view, CenterMessageTO msg) {
        ((TextView) view.findViewById(IdRes.message_title)).setText(msg.getTitle());
        ((TextView) view.findViewById(IdRes.message_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(msg.getTime())));
    }
}

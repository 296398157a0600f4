/*
 * Builds the notification settings page: one check box for KEY_ALL, plus one per message category
 * saved in the database. Each box is bound to a boolean shared preference that defaults to true
 * and is written on every toggle. The view and its rows are built only once per fragment instance,
 * so categories saved later do not appear until a new instance builds the view. A reused view is
 * detached from its earlier parent before it is returned.
 */
package com.dorrevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;
import com.dorrevik.util.Util;

/**
 * Notification settings of the messages: whether new messages pop up a hint at all
 * ("dj_KEY_SETTING_ALL_MSG"), and for each message category whether it is listed with the float
 * button's messages ("dj_KEY_SETTING_PREFIX_" + id). Both are on unless switched off here.
 */
public class NotifyFragment extends DialogHostFragment {

    static final String KEY_ALL = "dj_KEY_SETTING_ALL_MSG";
    static final String KEY_PREFIX = "dj_KEY_SETTING_PREFIX_";

    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(LayoutRes.notify_settings, null);
            bindSwitch((CheckBox) rootView.findViewById(IdRes.notify_all), KEY_ALL);
            LinearLayout list = (LinearLayout) rootView.findViewById(IdRes.notify_list);
            // Each row is keyed by the category id, not its title, so two categories with the same
            // title keep separate settings.
            for (CenterMessageTO msg : DatabaseUtil.getInstance(appContext).getMessages()) {
                CheckBox box = (CheckBox) inflater.inflate(LayoutRes.notify_item, list, false);
                box.setText(msg.getTitle());
                bindSwitch(box, KEY_PREFIX + msg.getId());
                list.addView(box);
            }
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindSwitch(CheckBox box, final String key) {
        // The saved state is applied before the listener is attached, so setting the initial check
        // does not write the preference back.
        box.setChecked(Util.getFromSharedPreferences(appContext, key, true));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved at once; the page has no separate save step.
                Util.sharedPreferencesSave(appContext, key, isChecked);
            }
        });
    }
}

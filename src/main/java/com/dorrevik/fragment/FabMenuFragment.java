/*
 * Menu page of type 8: a child web page for _url/_title under a floating button. The button folds
 * and unfolds the buttons built from _fab_menu, and each of those asks the host to switch to its
 * own page. Each onCreateView collapses the items, lays them out for the screen orientation and
 * installs a fresh web page fragment. Back is passed to that web page.
 */
package com.dorrevik.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;

import java.util.ArrayList;

/**
 * Customer-service page of the menu type 8: the web page of "_url" (title "_title") with a
 * floating button that unfolds the "_fab_menu" items; an item opens its page over this one.
 */
public class FabMenuFragment extends DialogHostFragment implements View.OnClickListener {

    private ViewGroup rootView;
    private View fabButton;
    private LinearLayout itemsView;
    private CommonWebviewFragment webPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The button and item views are built only once. Collapsing, layout and the child web page
        // run on every call.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(LayoutRes.fab_menu, null);
            fabButton = rootView.findViewById(IdRes.fab_menu_button);
            fabButton.setOnClickListener(this);
            itemsView = (LinearLayout) rootView.findViewById(IdRes.fab_menu_items);
            ArrayList<DrogueMenuTo> items = args.getParcelableArrayList("_fab_menu");
            // With no items, or a missing list, the floating button is hidden and the page shows
            // only the web view.
            if (items == null || items.isEmpty()) {
                fabButton.setVisibility(View.GONE);
            } else {
                for (DrogueMenuTo item : items) {
                    TextView tv = (TextView) inflater.inflate(LayoutRes.fab_menu_item, itemsView, false);
                    tv.setText(item.getTitle());
                    // The item is stored in the tag so onClick can read its type and pass it to
                    // the host.
                    tv.setTag(item);
                    tv.setOnClickListener(this);
                    itemsView.addView(tv);
                }
            }
        }
        // Items always start folded when the view is shown again.
        itemsView.setVisibility(View.GONE);
        applyOrientation();

        // The web page is a child fragment, which does not outlive a removal of this page.
        webPage = new CommonWebviewFragment();
        Bundle b = new Bundle();
        b.putString("_url", args.getString("_url"));
        b.putString("_title", args.getString("_title"));
        webPage.setArguments(b);
        // The web page gets this page's host, so its fullscreen exit and logout act on the same
        // floating menu.
        webPage.setHost(host);
        FragmentTransaction ta = getChildFragmentManager().beginTransaction();
        // Replace by container and tag, so a web page added on an earlier call is swapped out and
        // not stacked.
        ta.replace(IdRes.fab_web_container, webPage, CommonWebviewFragment.class.getName());
        // Allows state loss, so the commit does not throw if onCreateView runs after the state is
        // saved.
        ta.commitAllowingStateLoss();

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /** Lays the unfolded items out for the current orientation: a row in landscape, else a column. */
    public void applyOrientation() {
        // Returns early if the view is not built yet or the fragment is detached. Landscape gives
        // a row, portrait or undefined a column.
        if (itemsView == null || getActivity() == null) {
            return;
        }
        int orientation = getActivity().getResources().getConfiguration().orientation;
        itemsView.setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL
                : LinearLayout.VERTICAL);
    }

    @Override
    public void onClick(View v) {
        if (v == fabButton) {
            // The button toggles the items. Any other click comes from an item.
            itemsView.setVisibility(itemsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        // The items fold before the switch, so they are closed if this page is shown again.
        // Without a host, an item tap only folds them.
        itemsView.setVisibility(View.GONE);
        DrogueMenuTo item = (DrogueMenuTo) v.getTag();
        if (host != null) {
            host.switchFragment(item.getType(), item);
        }
    }

    @Override
    public boolean isBackPressHandled() {
        // Back is handled only while the web page can go back. Before onCreateView, webPage is
        // null and back is not handled.
        return webPage != null && webPage.isBackPressHandled();
    }
}

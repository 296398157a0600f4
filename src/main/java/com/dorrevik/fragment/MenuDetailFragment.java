package com.dorrevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.VipInfoTO;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;
import com.dorrevik.util.ResourceIds.MessageRes;
import com.dorrevik.util.Util;

/**
 * Detail page of the menu types 1, 2 and 3 (argument "menu"). A menu with a link shows its web
 * page; the entry without a link is the user's VIP privileges: the user's VIP info is fetched and
 * saved first, then {@link VipFragment} shows it in an overlay above the panel (SdkActivity
 * position {@link #POSITION_VIP}): it finishes that overlay on close, back and its links, and
 * opens its links in the panel.
 */
public class MenuDetailFragment extends DialogHostFragment {

    public static final int POSITION_VIP = 24;

    /** The panel that the VIP overlay opens its links in. */
    private static ServiceMenuFragment vipHost;

    private ViewGroup rootView;
    private DrogueMenuTo menu;
    private DialogHostFragment page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            menu = (DrogueMenuTo) getArguments().getParcelable("menu");
            rootView = (ViewGroup) inflater.inflate(LayoutRes.menu_detail, null);
        }
        // The pages inside are child fragments, which do not outlive a removal of this page.
        showPage();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /** The service button was tapped again while this page shows: the page starts over. */
    public void onReselected() {
        showPage();
    }

    private void showPage() {
        if (!TextUtils.isEmpty(menu.getLink())) {
            CommonWebviewFragment web = new CommonWebviewFragment();
            Bundle b = new Bundle();
            b.putString("_url", menu.getLink());
            b.putString("_title", menu.getTitle());
            web.setArguments(b);
            showChild(web);
            return;
        }
        final UserTO user = Util.getUserTO(appContext);
        if (user == null) {
            return;
        }
        showLoadingDialog();
        RequestQueueHelper.add(appContext, new ApiRequest<VipInfoTO>(Request.Method.POST,
                UrlBuilder.buildVipInfoUrl(appContext, user.getToken()), new Response.Listener<VipInfoTO>() {

                    @Override
                    public void onResponse(VipInfoTO response) {
                        VipFragment.saveVipInfo(appContext, user, response);
                        showVip(user);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showVip(user);
                    }
                }, null, VipInfoTO.class));
    }

    /** Shows the VIP panel from the saved VIP info; without any, says it could not be had. */
    private void showVip(UserTO user) {
        dismissDialog();
        if (getActivity() == null) {
            return;
        }
        if (VipFragment.loadVipInfo(appContext, user) == null) {
            Util.showToast(appContext, getString(MessageRes.vip_load_failed));
            return;
        }
        vipHost = host;
        Intent intent = new Intent(getActivity(), SdkActivity.class);
        intent.putExtra("KEY_POSITION", POSITION_VIP);
        intent.putExtra("menu", menu);
        startActivity(intent);
    }

    /** The VIP overlay's page, for SdkActivity. */
    public static DialogHostFragment newVipPage() {
        VipFragment vip = new VipFragment();
        vip.setHost(vipHost);
        return vip;
    }

    private void showChild(DialogHostFragment f) {
        f.setHost(host);
        FragmentTransaction ta = getChildFragmentManager().beginTransaction();
        ta.replace(IdRes.menu_detail_content, f, f.getClass().getName());
        ta.commitAllowingStateLoss();
        page = f;
    }

    @Override
    public boolean isBackPressHandled() {
        return page != null && page.isBackPressHandled();
    }
}

/*
 * On a reply with code 2000, rebinds the operation area to the fresh data and updates the coin
 * count text; any other reply leaves the views unchanged. Views not yet created are skipped.
 */
package com.dorrevik.fragment;

import com.android.volley.Response;
import com.dorrevik.data.to.WelFareTO;

final class WelFareRefreshListener implements Response.Listener<WelFareTO> {

    final WelFareFragment fragment;

    WelFareRefreshListener(WelFareFragment fragment) {

    	this.fragment= fragment;
    }
    @Override
    public void onResponse(WelFareTO response) {
		if(response != null && response.getCode() == 2000){
			if(fragment.operationView != null){
				fragment.operationView.bind(response);
			}
			if(fragment.coinView != null){
				fragment.coinView.setCoinCount(String.valueOf(response.getCoinCount()));
			}
		}
    }
}

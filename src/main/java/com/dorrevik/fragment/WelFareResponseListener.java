/*
 * Applies a full welfare reply to WelFareFragment. It stores the reply, sets up the operation area
 * on the first pass, then tags, binds, collects and lays out the reply's modules. For a balance
 * user, the first pass starts a second request with merge set, and that pass merges the cached
 * first-pass modules back into welfareData.
 */
package com.dorrevik.fragment;

import com.android.volley.Response;
import com.dorrevik.data.to.WelFareTO;

final class WelFareResponseListener implements Response.Listener<WelFareTO> {

    final WelFareFragment fragment;
    private final boolean merge;

    WelFareResponseListener(WelFareFragment fragment, boolean merge) {
    	this.fragment = fragment;
        this.merge = merge;
    }

    @Override
    public void onResponse(WelFareTO response) {
        fragment.dismissDialog();
        if(response != null && response.getCode() == 2000){
			fragment.welfareData = response;
			if(!fragment.isInitialized){
				fragment.contentLayout.addView(fragment.operationView);
				fragment.operationView.bind(fragment.welfareData);
				fragment.bindOperationView();
			}
			
			if(response == null || response.getModules() == null){
				return;
			}
			fragment.assignViewTypes();
			fragment.bindViews();
			fragment.collectModels();
			fragment.addViewsToLayout();

			if(merge){
				fragment.mergeCachedData();
			}
			if(fragment.hasBalance){
				if(!fragment.isInitialized){
					fragment.modelList.clear();
					fragment.requestWelfare(fragment.appContext, fragment.userInfo, 4, 2, true);
					// cachedData and isInitialized must be set before the second reply is handled:
					// mergeCachedData reads cachedData, and the isInitialized check stops a third
					// request.
					fragment.cachedData = fragment.welfareData;
					fragment.isInitialized = true;
				}
			} 
		} 
    }
}

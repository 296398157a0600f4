/*
 * Closes the dialog opened for a mission-reward request when that request fails; no message is
 * shown.
 */
package com.dorrevik.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MissionRewardErrorListener implements Response.ErrorListener {

    final WelFareFragment fragment;

    MissionRewardErrorListener(WelFareFragment fragment) {
    	this.fragment = fragment;
    }
	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.dismissDialog();
	}

}

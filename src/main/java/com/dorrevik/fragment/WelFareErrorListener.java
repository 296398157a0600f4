/*
 * Ignores failures of the light welfare refresh, leaving the operation area and coin count as they
 * were.
 */
package com.dorrevik.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class WelFareErrorListener implements Response.ErrorListener {

    final WelFareFragment fragment;

    WelFareErrorListener(WelFareFragment fragment) {

    	this.fragment = fragment;
    }

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}
}

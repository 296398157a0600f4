/*
 * Handles a failed coupon-claim request from WelFareFragment. It shows the claim-failed message
 * and closes the dialog that showSizedDialog opened for the request.
 */
package com.dorrevik.fragment;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.util.ResourceIds.MessageRes;

final class CouponErrorListener implements Response.ErrorListener {

    final WelFareFragment fragment;

    CouponErrorListener(WelFareFragment fragment) {

    	this.fragment = fragment;
    }
	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(fragment.appContext, fragment.getResources().getString(MessageRes.coupon_receive_failed), Toast.LENGTH_LONG)
		.show();
		// Runs for any Volley error, and the error itself is not inspected.
		fragment.dismissDialog();
	}

}

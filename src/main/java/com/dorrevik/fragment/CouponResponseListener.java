/*
 * Handles a coupon-claim reply. The dialog is dismissed first. A null reply or any code other than
 * 2000 shows the failure toast. A 2000 reply shows success and marks the coupon at the stored
 * position as received, using the reply's data.
 */
package com.dorrevik.fragment;

import android.widget.Toast;

import com.android.volley.Response;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.util.ResourceIds.MessageRes;

final class CouponResponseListener implements Response.Listener<BaseTO> {

    final WelFareFragment fragment;
    /**
     * Index into the coupon list the claim was made from, passed on to markReceived.
     */
    private final int position;

    CouponResponseListener(WelFareFragment fragment, int position) {

    	this.fragment = fragment;
        this.position = position;
    }
	
	@Override
	public void onResponse(BaseTO response) {
		fragment.dismissDialog();
		if (response == null
				|| response.getCode() != 2000) {
		    Toast.makeText(fragment.appContext, fragment.getResources().getString(MessageRes.coupon_receive_failed), Toast.LENGTH_LONG)
			.show();
			return;
		}
		Toast.makeText(fragment.appContext, fragment.getResources().getString(MessageRes.coupon_receive_success), Toast.LENGTH_LONG)
		.show();
		fragment.couponView.markReceived(position, response.getData());
	}
    
}

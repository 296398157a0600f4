package com.dorrevik.widget.welfare;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.util.ResourceIds;

/**
 * A gift request that fails on the network shows the same failure toast as a rejected one, and
 * leaves the gift as it was.
 */
final class GiftErrorListener implements Response.ErrorListener {
	final WelFarePackageView owner;

	GiftErrorListener(WelFarePackageView owner) {
		this.owner = owner;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Toast.makeText(owner.context,
				owner.getResources().getString(ResourceIds.string.dcn_gift_snatch_failed), Toast.LENGTH_LONG).show();
	}
}

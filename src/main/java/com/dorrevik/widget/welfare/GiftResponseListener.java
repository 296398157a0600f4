/*
 * Handles the server's reply to a gift request that WelFarePackageView.requestGift sends. Here
 * type is the receive type sent with that request, and index is the gift row (0 or 1) that started
 * it. By reply code it shows one of four things: the phone-binding dialog, the server's own
 * message as a toast, the success path that updates the gift and the owner's row, or the generic
 * failure toast.
 */
package com.dorrevik.widget.welfare;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.dorrevik.data.to.PackageTO;
import com.dorrevik.data.to.WelFareGiftTO;
import com.dorrevik.util.ResourceIds;

final class GiftResponseListener implements Response.Listener<PackageTO> {
	final WelFarePackageView owner;
	private final WelFareGiftTO gift;
	private final int type;
	private final int index;

	GiftResponseListener(WelFarePackageView owner, WelFareGiftTO gift, int type, int index) {
		this.owner = owner;
		this.gift = gift;
		this.type = type;
		this.index = index;
	}
   
	@Override
	public final void onResponse(PackageTO pkgTo) {
		 
		// 需要先绑定手机
		if (pkgTo.getCode() == 6075) {
			owner.showResultDialog(4, pkgTo, gift.getContent());
			return;
		}

		// Codes 6073 and 6074 show the server message only when it is non-empty; with an empty
		// message they fall through to the generic failure toast at the end.
		if (!TextUtils.isEmpty(pkgTo.getMessage()) && (pkgTo.getCode() == 6073 || pkgTo.getCode() == 6074)) {
			Toast.makeText(owner.context, pkgTo.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		// Only 2000 changes the gift's state, shows the result dialog and redraws the row; every
		// other code ends with the failure toast.
		if (pkgTo.getCode() == 2000) {
			// Type 1 turns the gift into type 4 and type 2 into type 3, so a later click on the
			// same button copies the code or does nothing.
			WelFarePackageView.updateGiftState(gift, type);
			if (type == 1) {
				gift.setGiftCode(pkgTo.getGiftCode());
			}
			owner.showResultDialog(type, pkgTo, gift.getContent());
			owner.updateStatus(pkgTo, index, type);
			return;
		}

		Toast.makeText(owner.context,
				owner.getResources().getString(ResourceIds.string.dcn_gift_snatch_failed), Toast.LENGTH_LONG).show();
	}
}

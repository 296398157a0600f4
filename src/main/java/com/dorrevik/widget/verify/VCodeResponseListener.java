/*
 * Receives the captcha response and hands it to the controller: a non-empty Base64 image goes to
 * showCaptcha, and a non-empty digit list becomes the keypad labels.
 */
package com.dorrevik.widget.verify;

import android.text.TextUtils;

import com.android.volley.Response;
import com.dorrevik.data.to.VCodeTO;

final class VCodeResponseListener implements Response.Listener<VCodeTO> {
	final VerifyCodeController controller;
	VCodeResponseListener(VerifyCodeController controller){
		super();
		this.controller = controller;
	}
	private void handleVCode(VCodeTO to){
		String imageBase64 = to==null ? null :to.getImageData();
		if(!TextUtils.isEmpty(imageBase64)){
			controller.showCaptcha(imageBase64);
		}
		String digitKeys = to==null ? null : to.getDigitKeys();
		if(!TextUtils.isEmpty(digitKeys)){
			//去掉[ ]
			digitKeys = digitKeys.substring(1,digitKeys.length()-1);
			controller.setDigitLabels(digitKeys.split(","));
		}
	}
	@Override
	public void onResponse(VCodeTO response) {
		handleVCode(response);
	}
}

/*
 * Holds a captcha response parsed from JSON. The image arrives as a base64 string and the key
 * labels arrive as one unparsed string; both are read-only.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * 图形验证码：base64 图片和八个按键的文字（"[a,b,c,d,e,f,g,h]"）。
 */
public class VCodeTO extends BaseTO {

	@SerializedName("imageData")
	private String imageData;

	@SerializedName("digitKeys")
	private String digitKeys;

	public String getImageData() {
		return imageData;
	}

	public String getDigitKeys() {
		return digitKeys;
	}
}

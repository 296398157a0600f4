/*
 * Describes one third-party login option as parsed from JSON: its type, whether it is enabled, its
 * icon and a link parameter. All four values are read-only through getters.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * 第三方登录方式。type 4 为网页登录，linkParam 是其地址参数。
 */
public class ThirdLoginTO {

	@SerializedName("type")
	private int type;

	@SerializedName("enabled")
	private boolean enabled;

	@SerializedName("iconUrl")
	private String iconUrl;

	@SerializedName("linkParam")
	private String linkParam;

	public int getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getLinkParam() {
		return linkParam;
	}
}

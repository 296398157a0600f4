/*
 * Describes one third-party registration option parsed from JSON: its type, an enabled flag and an
 * icon URL, all read-only through getters.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * 第三方注册方式
 */
public class ThirdRegistTO {

	@SerializedName("type")
	private int type;

	@SerializedName("enabled")
	private boolean enabled;

	@SerializedName("iconUrl")
	private String iconUrl;

	public int getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}

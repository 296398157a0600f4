/*
 * Read-only advertisement record that Gson fills from the JSON keys named in the annotations.
 * Example: showFlags 0x84 has both the 0x4 and 0x80 bits set, so the ad belongs to both slots.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * 广告。showFlags 按位表示广告位：0x4 退出界面，0x80 浮窗侧边栏。
 */
public class AdvTO {

	@SerializedName("id")
	private long id;

	@SerializedName("imageUrl")
	private String imageUrl;

	@SerializedName("target")
	private long target;

	@SerializedName("showFlags")
	private int showFlags;

	@SerializedName("gameId")
	private long gameId;

	@SerializedName("url")
	private String url;

	@SerializedName("title")
	private String title;

	public long getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getTarget() {
		return target;
	}

	public int getShowFlags() {
		return showFlags;
	}

	public long getGameId() {
		return gameId;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}

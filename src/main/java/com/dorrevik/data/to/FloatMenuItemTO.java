/*
 * Holds one floating-menu button as parsed from JSON. Each field is bound to its JSON key by
 * @SerializedName and has only a getter, so the values are never changed after parsing.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * 菜单按钮。location 2 为退出界面；type 3、6 为SDK内的页面，其他为网页。
 */
public class FloatMenuItemTO {

	@SerializedName("id")
	private long id;

	@SerializedName("location")
	private int location;

	@SerializedName("type")
	private int type;

	@SerializedName("url")
	private String url;

	@SerializedName("title")
	private String title;

	@SerializedName("name")
	private String name;

	@SerializedName("iconUrl")
	private String iconUrl;

	public long getId() {
		return id;
	}

	public int getLocation() {
		return location;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}

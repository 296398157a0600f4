package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * One coin item of the coins module: its title and link.
 */
public class WelFareCoinTO {
    @SerializedName("title")
    String title;
    @SerializedName("link_url")
    String linkUrl;

    public final String getTitle() {
        return title;
    }

    public final String getLinkUrl() {
        return linkUrl;
    }
}

package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * VIP module of the welfare page. The level is text, shown as it comes.
 */
public class WelFareVipModelTO extends WelFareModelTO {
    @SerializedName("level")
    String level;
    @SerializedName("name")
    String name;
    @SerializedName("image_url")
    String imageUrl;
    @SerializedName("link_url")
    String linkUrl;

    public final String getLevel() {
        return level;
    }

    public final String getName() {
        return name;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getLinkUrl() {
        return linkUrl;
    }
}

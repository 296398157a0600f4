package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * Everyday module of the welfare page: one image and its link.
 */
public class WelFareEverydayModelTO extends WelFareModelTO {
    @SerializedName("image_url")
    String imageUrl;
    @SerializedName("link_url")
    String linkUrl;

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getLinkUrl() {
        return linkUrl;
    }
}

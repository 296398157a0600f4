/*
 * Holds one coupon as parsed from JSON. Only status can change after parsing, and only through
 * markReceived.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * One coupon of the coupons module. Status 0 can be received, 1 is received.
 */
public class WelFareCouponTO {
    @SerializedName("coupon_id")
    long couponId;
    @SerializedName("title")
    String title;
    @SerializedName("status")
    int status;
    @SerializedName("link_url")
    String linkUrl;

    public final long getCouponId() {
        return couponId;
    }

    public final String getTitle() {
        return title;
    }

    public final int getStatus() {
        return status;
    }

    /**
     * Sets status to 1 on this parsed object only; nothing in this method sends the change to the
     * server.
     */
    public final void markReceived() {
        this.status = 1;
    }

    public final String getLinkUrl() {
        return linkUrl;
    }
}

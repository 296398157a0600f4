/*
 * Adds a more link and the coupon list, parsed from more_url and coupons, to the sort order and
 * view type inherited from WelFareModelTO.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Coupons module of the welfare page.
 */
public class WelFareCouponModelTO extends WelFareModelTO {
    @SerializedName("more_url")
    String moreUrl;
    @SerializedName("coupons")
    List<WelFareCouponTO> coupons;

    public final String getMoreUrl() {
        return moreUrl;
    }

    public final List<WelFareCouponTO> getCoupons() {
        return coupons;
    }
}

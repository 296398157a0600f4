/*
 * Adds a more link, two extra links and the coin list, parsed from snake_case keys, to the sort
 * order and view type inherited from WelFareModelTO.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Coins module of the welfare page: three coin items and two links.
 */
public class WelFareCoinModelTO extends WelFareModelTO {
    @SerializedName("more_url")
    String moreUrl;
    @SerializedName("first_link_url")
    String firstLinkUrl;
    @SerializedName("second_link_url")
    String secondLinkUrl;
    /**
     * Filled as is from JSON. Nothing here checks that the list holds three items, so code that
     * reads fixed positions must check its size.
     */
    @SerializedName("coins")
    List<WelFareCoinTO> coins;

    public final String getMoreUrl() {
        return moreUrl;
    }

    public final String getFirstLinkUrl() {
        return firstLinkUrl;
    }

    public final String getSecondLinkUrl() {
        return secondLinkUrl;
    }

    public final List<WelFareCoinTO> getCoins() {
        return coins;
    }
}

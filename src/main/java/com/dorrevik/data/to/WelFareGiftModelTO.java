package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gift package module of the welfare page. Status 1 shows the tag, and an empty tip when there are
 * no gifts.
 */
public class WelFareGiftModelTO extends WelFareModelTO {
    @SerializedName("status")
    int status;
    @SerializedName("title")
    String title;
    @SerializedName("gift_count")
    int giftCount;
    @SerializedName("more_url")
    String moreUrl;
    @SerializedName("gifts")
    List<WelFareGiftTO> gifts;

    public final int getStatus() {
        return status;
    }

    public final String getTitle() {
        return title;
    }

    public final int getGiftCount() {
        return giftCount;
    }

    public final String getMoreUrl() {
        return moreUrl;
    }

    public final List<WelFareGiftTO> getGifts() {
        return gifts;
    }
}

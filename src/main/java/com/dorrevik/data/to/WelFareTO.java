/*
 * Holds the welfare page response, extending BaseTO. It carries header numbers, entry and share
 * fields, and a nested Modules object that groups each page module under its JSON key. Every
 * module class extends WelFareModelTO, so the page can read each module's sort and tag its view
 * type the same way. Modules is the only part with setters, so a caller can replace or drop one
 * module in place while the header fields stay read-only. A response that carries only the header
 * leaves modules null.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * Welfare page data: the operation header, the share fields and the modules. The simple refresh
 * answers with the header and the coin count.
 */
public class WelFareTO extends BaseTO {
    /**
     * The long and int header fields keep 0 when their key is missing from the JSON.
     */
    @SerializedName("count")
    long count;
    @SerializedName("reward_amount")
    long rewardAmount;
    @SerializedName("value")
    int value;
    /**
     * Kept as the server's text, with no numeric parsing, unlike the other header amounts.
     */
    @SerializedName("cost")
    String cost;
    /**
     * A float, so a value such as 0.1 is held only approximately.
     */
    @SerializedName("rate")
    float rate;
    @SerializedName("coin_count")
    long coinCount;
    /**
     * Each entry URL is null when its key is absent.
     */
    @SerializedName("first_entry_url")
    String firstEntryUrl;
    @SerializedName("second_entry_url")
    String secondEntryUrl;
    @SerializedName("share_title")
    String shareTitle;
    @SerializedName("share_content")
    String shareContent;
    @SerializedName("share_url")
    String shareUrl;
    @SerializedName("share_id")
    String shareId;
    @SerializedName("share_image_url")
    String shareImageUrl;
    /**
     * Null when the response has no modules key, as with the header-only refresh, so check it
     * before calling the Modules getters.
     */
    @SerializedName("modules")
    Modules modules;

    public final long getCount() {
        return count;
    }

    public final long getRewardAmount() {
        return rewardAmount;
    }

    public final int getValue() {
        return value;
    }

    public final String getCost() {
        return cost;
    }

    public final float getRate() {
        return rate;
    }

    public final long getCoinCount() {
        return coinCount;
    }

    public final String getFirstEntryUrl() {
        return firstEntryUrl;
    }

    public final String getSecondEntryUrl() {
        return secondEntryUrl;
    }

    public final String getShareTitle() {
        return shareTitle;
    }

    public final String getShareContent() {
        return shareContent;
    }

    public final String getShareUrl() {
        return shareUrl;
    }

    public final String getShareId() {
        return shareId;
    }

    public final String getShareImageUrl() {
        return shareImageUrl;
    }

    public final Modules getModules() {
        return modules;
    }

    /**
     * The modules of one page; a module the page does not hold is null.
     */
    public static class Modules {
        @SerializedName("mission")
        WelFareMissionModelTO mission;
        @SerializedName("action")
        WelFareActionModelTO action;
        @SerializedName("game_fund")
        WelFareFundModelTO gameFund;
        @SerializedName("coin")
        WelFareCoinModelTO coin;
        /**
         * The JSON key package is read into giftPackage because package is a Java keyword;
         * getPackage and setPackage keep the JSON name.
         */
        @SerializedName("package")
        WelFareGiftModelTO giftPackage;
        @SerializedName("vip")
        WelFareVipModelTO vip;
        @SerializedName("everyday")
        WelFareEverydayModelTO everyday;
        @SerializedName("coupon")
        WelFareCouponModelTO coupon;

        public final WelFareMissionModelTO getMission() {
            return mission;
        }

        /**
         * The setters change this shared object in place. Setting null makes a module
         * indistinguishable from one that the JSON left out.
         */
        public final void setMission(WelFareMissionModelTO mission) {
            this.mission = mission;
        }

        public final WelFareActionModelTO getAction() {
            return action;
        }

        public final void setAction(WelFareActionModelTO action) {
            this.action = action;
        }

        public final WelFareFundModelTO getGameFund() {
            return gameFund;
        }

        public final void setGameFund(WelFareFundModelTO gameFund) {
            this.gameFund = gameFund;
        }

        public final WelFareCoinModelTO getCoin() {
            return coin;
        }

        public final void setCoin(WelFareCoinModelTO coin) {
            this.coin = coin;
        }

        public final WelFareGiftModelTO getPackage() {
            return giftPackage;
        }

        public final void setPackage(WelFareGiftModelTO giftPackage) {
            this.giftPackage = giftPackage;
        }

        public final WelFareVipModelTO getVip() {
            return vip;
        }

        public final void setVip(WelFareVipModelTO vip) {
            this.vip = vip;
        }

        public final WelFareEverydayModelTO getEveryday() {
            return everyday;
        }

        public final void setEveryday(WelFareEverydayModelTO everyday) {
            this.everyday = everyday;
        }

        public final WelFareCouponModelTO getCoupon() {
            return coupon;
        }

        public final void setCoupon(WelFareCouponModelTO coupon) {
            this.coupon = coupon;
        }
    }
}

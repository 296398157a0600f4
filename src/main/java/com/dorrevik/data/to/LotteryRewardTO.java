package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * Response of a draw, in the lottery envelope "code" (1 = success), "msg" and "data". The server
 * always sends a message, also on success.
 */
public class LotteryRewardTO {
    @SerializedName("code")
    int resultCode;
    @SerializedName("msg")
    String message;
    @SerializedName("data")
    LotteryRewardInfoTO rewardInfo;

    public final int getResultCode() {
        return resultCode;
    }

    public final String getMessage() {
        return message;
    }

    public final LotteryRewardInfoTO getRewardInfo() {
        return rewardInfo;
    }
}

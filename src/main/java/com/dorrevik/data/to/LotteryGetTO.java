package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * Response of accepting a prize, in the lottery envelope: "code" 1 = accepted.
 */
public class LotteryGetTO {
    @SerializedName("code")
    int resultCode;
    @SerializedName("msg")
    String message;

    public final int getResultCode() {
        return resultCode;
    }
}

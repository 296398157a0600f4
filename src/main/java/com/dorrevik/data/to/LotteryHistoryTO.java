package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the user's win history, in the lottery envelope "code" (1 = success), "msg" and
 * "data" with its "items".
 */
public class LotteryHistoryTO {
    @SerializedName("code")
    int resultCode;
    @SerializedName("msg")
    String message;
    Data data;

    public final int getResultCode() {
        return resultCode;
    }

    public final String getMessage() {
        return message;
    }

    public final Data getData() {
        return data;
    }

    public static class Data {
        List<LotteryHistoryItemTO> items;

        public final List<LotteryHistoryItemTO> getItems() {
            return items;
        }
    }
}

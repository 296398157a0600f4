/*
 * Holds one winner row, a nickname and a time string, and makes it Parcelable so lists of records
 * can travel inside LotteryInfoBaseTO. Both values are written and read as strings in the order
 * nickName, then time. CREATOR is what createTypedArrayList uses to rebuild each row.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the winners ticker. The time is display text as the server sends it.
 */
public class LotteryRecordTO implements Parcelable {
    String nickName;
    String time;

    public final String getNickName() {
        return nickName;
    }

    public final String getTime() {
        return time;
    }

    public LotteryRecordTO() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickName);
        dest.writeString(this.time);
    }

    protected LotteryRecordTO(Parcel in) {
        // Reads must follow the write order; both fields are strings, so swapping them would
        // exchange the two values without any error.
        this.nickName = in.readString();
        this.time = in.readString();
    }

    public static final Parcelable.Creator<LotteryRecordTO> CREATOR =
            new Parcelable.Creator<LotteryRecordTO>() {
                @Override
                public LotteryRecordTO createFromParcel(Parcel in) {
                    return new LotteryRecordTO(in);
                }

                @Override
                public LotteryRecordTO[] newArray(int size) {
                    return new LotteryRecordTO[size];
                }
            };
}

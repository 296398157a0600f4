/*
 * Holds a response envelope that Gson fills from the JSON keys code, msg and data, and makes it
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor handle the three fields in the same order, and CREATOR is what Android calls to
 * rebuild instances.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryTO implements Parcelable {
    @SerializedName("code")
    int resultCode;
    @SerializedName("msg")
    String message;
    @SerializedName("data")
    LotteryInfoBaseTO lotteryInfo;

    public final int getResultCode() {
        return resultCode;
    }

    private void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public final String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public final LotteryInfoBaseTO getLotteryInfo() {
        return lotteryInfo;
    }

    private void setLotteryInfo(LotteryInfoBaseTO lotteryInfo) {
        this.lotteryInfo = lotteryInfo;
    }



    public LotteryTO() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is a contract with the Parcel constructor: an int, then a string, then the
        // nested parcelable. Reordering either side misreads the stream.
        dest.writeInt(this.resultCode);
        dest.writeString(this.message);
        dest.writeParcelable(this.lotteryInfo, flags);
    }

    protected LotteryTO(Parcel in) {
        this.resultCode = in.readInt();
        this.message = in.readString();
        // The nested type's class loader is passed so readParcelable can resolve the class that
        // writeParcelable recorded. A null lotteryInfo comes back as null.
        this.lotteryInfo = in.readParcelable(LotteryInfoBaseTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<LotteryTO> CREATOR =
            new Parcelable.Creator<LotteryTO>() {
                @Override
                public LotteryTO createFromParcel(Parcel in) {
                    return new LotteryTO(in);
                }

                @Override
                public LotteryTO[] newArray(int size) {
                    return new LotteryTO[size];
                }
            };
}

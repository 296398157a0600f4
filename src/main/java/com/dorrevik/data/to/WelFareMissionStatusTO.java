/*
 * Wraps a single numeric status code, which Gson reads from the JSON key code, on top of BaseTO.
 * It parcels the base state first and then the long.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 任务完成状态.
 */
public class WelFareMissionStatusTO extends BaseTO {
    @SerializedName("code")
    long statusCode;

    public final long getStatusCode() {
        return statusCode;
    }

    private void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The super call must stay first because the Parcel constructor calls super(in) before
        // readLong. The constructor reads a long, so the value must also be written with writeLong
        // to keep positions aligned.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.statusCode);
    }

    public WelFareMissionStatusTO() {
        super();
    }

    protected WelFareMissionStatusTO(Parcel in) {
        super(in);
        this.statusCode = in.readLong();
    }

    public static final Parcelable.Creator<WelFareMissionStatusTO> CREATOR =
            new Parcelable.Creator<WelFareMissionStatusTO>() {
                @Override
                public WelFareMissionStatusTO createFromParcel(Parcel in) {
                    return new WelFareMissionStatusTO(in);
                }

                @Override
                public WelFareMissionStatusTO[] newArray(int size) {
                    return new WelFareMissionStatusTO[size];
                }
            };
}

/*
 * Holds one mission reward as parsed from JSON and makes it Parcelable so rewards can pass between
 * Android components. writeToParcel writes type and then amount as ints, and the Parcel
 * constructor reads them back in that same order. CREATOR builds single instances and arrays from
 * a Parcel.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One reward of a mission: its type (1 to 6, picks the icon) and amount.
 */
public class WelFareRewardTO implements Parcelable {
    @SerializedName("type")
    int type;
    @SerializedName("amount")
    int amount;

    public WelFareRewardTO() {
    }

    /**
     * Must read type and then amount to mirror writeToParcel. Both are ints, so a swap would go
     * unnoticed and exchange the two values.
     */
    protected WelFareRewardTO(Parcel in) {
        this.type = in.readInt();
        this.amount = in.readInt();
    }

    public final int getType() {
        return type;
    }

    public final int getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.amount);
    }

    public static final Parcelable.Creator<WelFareRewardTO> CREATOR = new Parcelable.Creator<WelFareRewardTO>() {
        @Override
        public WelFareRewardTO createFromParcel(Parcel source) {
            return new WelFareRewardTO(source);
        }

        @Override
        public WelFareRewardTO[] newArray(int size) {
            return new WelFareRewardTO[size];
        }
    };
}

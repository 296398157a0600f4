/*
 * Carries one lottery product's id and image URL and makes them Parcelable. writeToParcel and the
 * Parcel constructor move id and then imageUrl in the same order. The image URL is the only value
 * with a setter, so a screen can replace it on the same instance.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product of a lottery. An empty image URL is replaced by a placeholder key on the screen.
 */
public class LotteryProductInfo implements Parcelable {
    long id;
    String imageUrl;

    public final long getId() {
        return id;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    /**
     * Overwrites the URL on this instance, so every list holding the product sees the change, and
     * the new value is what the next writeToParcel writes.
     */
    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public LotteryProductInfo() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first as a long and read back first as a long; changing the order or
        // the type on one side corrupts every parcelled product.
        dest.writeLong(this.id);
        dest.writeString(this.imageUrl);
    }

    protected LotteryProductInfo(Parcel in) {
        this.id = in.readLong();
        this.imageUrl = in.readString();
    }

    public static final Parcelable.Creator<LotteryProductInfo> CREATOR =
            new Parcelable.Creator<LotteryProductInfo>() {
                @Override
                public LotteryProductInfo createFromParcel(Parcel in) {
                    return new LotteryProductInfo(in);
                }

                @Override
                public LotteryProductInfo[] newArray(int size) {
                    return new LotteryProductInfo[size];
                }
            };
}

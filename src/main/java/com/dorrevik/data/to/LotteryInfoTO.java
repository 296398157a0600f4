package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One lottery: its products, in the order the screens place them, the count shown when the
 * user has no draws left, and the style (1 to 3 wheel, 4 to 6 grid), rule (HTML) and draw that
 * its screen is opened with.
 */
public class LotteryInfoTO implements Parcelable {
    List<LotteryProductInfo> products;
    int remainingCount;
    int style;
    String rule;
    long drawId;

    public final List<LotteryProductInfo> getProducts() {
        return products;
    }

    public final int getRemainingCount() {
        return remainingCount;
    }

    public final int getStyle() {
        return style;
    }

    public final String getRule() {
        return rule;
    }

    public final long getDrawId() {
        return drawId;
    }

    public LotteryInfoTO() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.products);
        dest.writeInt(this.remainingCount);
        dest.writeInt(this.style);
        dest.writeString(this.rule);
        dest.writeLong(this.drawId);
    }

    protected LotteryInfoTO(Parcel in) {
        this.products = in.createTypedArrayList(LotteryProductInfo.CREATOR);
        this.remainingCount = in.readInt();
        this.style = in.readInt();
        this.rule = in.readString();
        this.drawId = in.readLong();
    }

    public static final Parcelable.Creator<LotteryInfoTO> CREATOR =
            new Parcelable.Creator<LotteryInfoTO>() {
                @Override
                public LotteryInfoTO createFromParcel(Parcel in) {
                    return new LotteryInfoTO(in);
                }

                @Override
                public LotteryInfoTO[] newArray(int size) {
                    return new LotteryInfoTO[size];
                }
            };
}

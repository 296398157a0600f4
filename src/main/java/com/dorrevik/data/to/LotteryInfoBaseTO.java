/*
 * Holds the lottery info payload and makes it Parcelable so it can pass between Android
 * components. writeToParcel writes info, participantCount and records in that order. The Parcel
 * constructor, which CREATOR calls, reads them back in the same order, rebuilding the nested
 * lottery through LotteryInfoTO's loader and each record through LotteryRecordTO.CREATOR.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The "data" of a lottery info response: the lottery itself, the user's draws left and the
 * latest winners.
 */
public class LotteryInfoBaseTO implements Parcelable {
    LotteryInfoTO info;
    int participantCount;
    List<LotteryRecordTO> records;

    public final LotteryInfoTO getInfo() {
        return info;
    }

    public final int getParticipantCount() {
        return participantCount;
    }

    public final List<LotteryRecordTO> getRecords() {
        return records;
    }

    public LotteryInfoBaseTO() {
        super();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor, because Parcel values carry
        // no names; reordering one side shifts every later value.
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.participantCount);
        dest.writeTypedList(this.records);
    }

    protected LotteryInfoBaseTO(Parcel in) {
        // The LotteryInfoTO class loader lets readParcelable find that class's CREATOR, and a null
        // info written by writeParcelable reads back as null.
        this.info = in.readParcelable(LotteryInfoTO.class.getClassLoader());
        this.participantCount = in.readInt();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.records = in.createTypedArrayList(LotteryRecordTO.CREATOR);
    }

    public static final Parcelable.Creator<LotteryInfoBaseTO> CREATOR =
            new Parcelable.Creator<LotteryInfoBaseTO>() {
                @Override
                public LotteryInfoBaseTO createFromParcel(Parcel in) {
                    return new LotteryInfoBaseTO(in);
                }

                @Override
                public LotteryInfoBaseTO[] newArray(int size) {
                    return new LotteryInfoBaseTO[size];
                }
            };
}

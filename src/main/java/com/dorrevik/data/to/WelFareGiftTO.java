/*
 * Models one gift entry. Gson annotations map JSON keys such as id, title, type, detail_url and
 * the count fields onto its fields, and Parcelable support lets it be passed between Android
 * components. Two nested interfaces hold plain int constants, and GiftKind's values 1 to 4 are
 * what the type field is documented to hold. Only type and the gift code have public setters, so
 * after parsing those two are the only fields callers can change. Parcelling writes BaseTO's state
 * and then eleven fields in a fixed order, which the Parcel constructor mirrors.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareGiftTO extends BaseTO {
    /**
     * Fields declared in an interface are implicitly public static final, so these serve as named
     * int constants, referenced for example as GiftKind.kindOne.
     */
    public interface GiftKind{

        int kindOne = 1;
        int kindTwo = 2;
        int kindThree = 3;
        int kindFour = 4;
    }
    public interface GiftState{
        int stateOne = 1;
        int stateTwo = 2;
        int stateThree = 3;
        int stateFour = 4;
        int stateFive = 5;
        int stateSix = 6;
    }
    /**
     * Held as a long, so JSON ids beyond the int range still fit. It is parcelled with writeLong
     * and readLong to match.
     */
    @SerializedName("id")
    long giftId;
    @SerializedName("title")
    String title;
    @SerializedName("content")
    String content;
    @SerializedName("type")
    int type; //见 GiftKind
    @SerializedName("detail_url")
    String detailUrl;
    @SerializedName("code")
    String code;
    @SerializedName("total_count")
    int totalCount;
    @SerializedName("surplus_count")
    int surplusCount;
    @SerializedName("reserve_count")
    int reserveCount;
    @SerializedName("used_count")
    int usedCount;
    @SerializedName("use_str")
    String useText;

    public WelFareGiftTO() {
        super();
    }

    public final long getGiftId() {
        return giftId;
    }

    private void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public final String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return content;
    }

    private void setContent(String content) {
        this.content = content;
    }

    public final int getType() {
        return type;
    }

    /**
     * Unlike most setters here this one is public, so callers can overwrite the parsed type. There
     * is no range check, so values outside GiftKind's 1 to 4 are stored as given.
     */
    public final void setType(int type) {
        this.type = type;
    }

    public final String getDetailUrl() {
        return detailUrl;
    }

    private void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public final String getGiftCode() {
        return code;
    }

    public final void setGiftCode(String code) {
        this.code = code;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    private void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final int getSurplusCount() {
        return surplusCount;
    }

    private void setSurplusCount(int surplusCount) {
        this.surplusCount = surplusCount;
    }

    public final int getReserveCount() {
        return reserveCount;
    }

    private void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    public final int getExchangeCount() {
        return usedCount;
    }

    private void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public final String getUseText() {
        return useText;
    }

    private void setUseText(String useText) {
        this.useText = useText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor must read back exactly this sequence: the long id; strings for title and
        // content; type as an int; strings for detailUrl and code; four ints; and finally useText.
        // Any new field needs a write here and a read at the same position there.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.giftId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeString(this.detailUrl);
        dest.writeString(this.code);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.surplusCount);
        dest.writeInt(this.reserveCount);
        dest.writeInt(this.usedCount);
        dest.writeString(this.useText);
    }

    protected WelFareGiftTO(Parcel in) {
        super(in);
        this.giftId = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.detailUrl = in.readString();
        this.code = in.readString();
        this.totalCount = in.readInt();
        this.surplusCount = in.readInt();
        this.reserveCount = in.readInt();
        this.usedCount = in.readInt();
        this.useText = in.readString();
    }

    /**
     * createFromParcel goes through the protected constructor, which restores the base state
     * before this class's fields.
     */
    public static final Parcelable.Creator<WelFareGiftTO> CREATOR = new Parcelable.Creator<WelFareGiftTO>() {
        @Override
        public WelFareGiftTO createFromParcel(Parcel source) {
            return new WelFareGiftTO(source);
        }

        @Override
        public WelFareGiftTO[] newArray(int size) {
            return new WelFareGiftTO[size];
        }
    };
}

/*
 * Describes one gift package's activation codes as Gson reads them from JSON: up to three code
 * groups, reserve and used counts, and usage text. It carries them between Android components as a
 * Parcelable. Serialization first delegates to BaseTO for the inherited state and then appends
 * this class's seven fields. The Parcel constructor reads them back in that same sequence, so the
 * two methods must always be changed together.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PackageTO extends BaseTO {
    /**
     * 一个礼包下的激活码集合
     */
    @SerializedName("code")
    String code;

    /**
     * 一个礼包下激活码的数量
     */
    @SerializedName("reserve_count")
    int reserveCount;

    /**
     * 已使用激活码数量
     */
    @SerializedName("used_count")
    int usedCount;
    /**
     * 第一组激活码
     */
    @SerializedName("code1")
    String primaryCode;
    /**
     * 第二组激活码
     */
    @SerializedName("code2")
    String secondaryCode;
    /**
     * 第三组激活码
     */
    @SerializedName("code3")
    String tertiaryCode;

    /**
     * 激活码使用方法
     */
    @SerializedName("use_str")
    String useText;

    public PackageTO() {
    }

    public final String getGiftCode() {
        return code;
    }

    private void setCode(String code) {
        this.code = code;
    }

    public final int getReserveCount() {
        return reserveCount;
    }

    private void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    /**
     * Returns the value read from the used_count key, even though the getter's name differs from
     * the field it exposes.
     */
    public final int getExchangeCount() {
        return usedCount;
    }

    private void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public final String getFirstCode() {
        return primaryCode;
    }

    private void setPrimaryCode(String primaryCode) {
        this.primaryCode = primaryCode;
    }

    public final String getSecondCode() {
        return secondaryCode;
    }

    private void setSecondaryCode(String secondaryCode) {
        this.secondaryCode = secondaryCode;
    }

    public final String getThirdCode() {
        return tertiaryCode;
    }

    private void setTertiaryCode(String tertiaryCode) {
        this.tertiaryCode = tertiaryCode;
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
        // Base-class data must be written first because the Parcel constructor calls super(in)
        // before it reads anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeString(this.code);
        // Both counts are ints, so swapping their order here or in the constructor would not fail
        // loudly. It would silently swap the values: 10 reserved and 3 used would come back as 3
        // reserved and 10 used.
        dest.writeInt(this.reserveCount);
        dest.writeInt(this.usedCount);
        dest.writeString(this.primaryCode);
        dest.writeString(this.secondaryCode);
        dest.writeString(this.tertiaryCode);
        dest.writeString(this.useText);
    }

    protected PackageTO(Parcel in) {
        super(in);
        this.code = in.readString();
        this.reserveCount = in.readInt();
        this.usedCount = in.readInt();
        this.primaryCode = in.readString();
        this.secondaryCode = in.readString();
        this.tertiaryCode = in.readString();
        this.useText = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild one package, and newArray when it unparcels a
     * typed array of packages.
     */
    public static final Parcelable.Creator<PackageTO> CREATOR = new Parcelable.Creator<PackageTO>() {
        @Override
        public PackageTO createFromParcel(Parcel source) {
            return new PackageTO(source);
        }

        @Override
        public PackageTO[] newArray(int size) {
            return new PackageTO[size];
        }
    };
}

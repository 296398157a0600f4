/*
 * Represents one mission parsed by Gson from JSON, including its activity link, end date, redirect
 * address, login requirement and a nested list of reward objects, and parcels all of it after
 * BaseTO's state. The Parcel constructor reads the fields back in the order writeToParcel writes
 * them, using WelFareRewardTO.CREATOR to rebuild the reward list. Apart from the getters, the only
 * public way to change state is markActivated, which sets activityStatus to 1.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelFareMissionTO extends BaseTO {
    @SerializedName("id")
    long missionId;
    @SerializedName("name")
    String name;
    @SerializedName("type")
    int type;
    @SerializedName("activity_id")
    long activityId;
    @SerializedName("activity_status")
    int activityStatus; //是否活动过
    @SerializedName("end_date")
    long endDate; //结束时间
    /**
     * The key string, not the field name, decides which JSON property fills this field, so it must
     * match the payload exactly as written.
     */
    @SerializedName("redirct_url")
    String redirectUrl; //跳转的网址
    @SerializedName("reward_list")
    List<WelFareRewardTO> rewardList;
    @SerializedName("mission_des")
    String description;
    @SerializedName("need_login")
    boolean needLogin;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.missionId);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeLong(this.activityId);
        dest.writeInt(this.activityStatus);
        dest.writeLong(this.endDate);
        dest.writeString(this.redirectUrl);
        // writeTypedList writes the element count followed by each reward, and
        // createTypedArrayList in the constructor reads it back. A null list is written as a count
        // of -1 and comes back as null, not as an empty list.
        dest.writeTypedList(this.rewardList);
        dest.writeString(this.description);
        // The flag is stored as 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(this.needLogin ? 1 : 0);
    }

    public WelFareMissionTO() {
        super();
    }

    protected WelFareMissionTO(Parcel in) {
        super(in);
        this.missionId = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.activityId = in.readLong();
        this.activityStatus = in.readInt();
        this.endDate = in.readLong();
        this.redirectUrl = in.readString();
        this.rewardList = in.createTypedArrayList(WelFareRewardTO.CREATOR);
        this.description = in.readString();
        this.needLogin = in.readInt() == 1;
    }

    public static final Parcelable.Creator<WelFareMissionTO> CREATOR =
            new Parcelable.Creator<WelFareMissionTO>() {
                @Override
                public WelFareMissionTO createFromParcel(Parcel source) {
                    return new WelFareMissionTO(source);
                }

                @Override
                public WelFareMissionTO[] newArray(int size) {
                    return new WelFareMissionTO[size];
                }
            };

    public final long getMissionId() {
        return missionId;
    }

    private void setMissionId(long missionId) {
        this.missionId = missionId;
    }

    public final String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public final int getType() {
        return type;
    }

    private void setType(int type) {
        this.type = type;
    }

    public final long getActivityId() {
        return activityId;
    }

    private void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public final int getActivityStatus() {
        return activityStatus;
    }

    /**
     * Writes 1 directly into activityStatus. No other method in the class changes this field after
     * parsing or unparcelling.
     */
    public final void markActivated(){
        this.activityStatus = 1;
    }

    /**
     * Boxes the primitive endDate into a Long, so the result is never null. The private setter
     * unboxes its argument, so passing it null would throw NullPointerException.
     */
    public final Long getEndDate() {
        return endDate;
    }

    private void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public final String getRedirectUrl() {
        return redirectUrl;
    }

    private void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public final List<WelFareRewardTO> getRewardList() {
        return rewardList;
    }

    private void setRewardList(List<WelFareRewardTO> rewardList) {
        this.rewardList = rewardList;
    }

    public final boolean isNeedLogin() {
        return needLogin;
    }

    public final String getDescription() {
        return description;
    }

    private void setDescription(String description) {
        this.description = description;
    }
}

/*
 * One message category from the message centre, parsed by Gson and passed between screens as a
 * Parcelable. Gson uses the public no-argument constructor, so keys missing from the reply leave
 * numbers at 0 and strings null. The Parcel constructor reads the ten fields in the same order and
 * with the same types that writeToParcel writes them. A new field has to be added to both at the
 * same position, or every field after it is misread.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 消息中心的一类消息。id 8888 为公告，113 不计入未读。
 */
public class CenterMessageTO implements Parcelable {

	@SerializedName("id")
	private long id;

	/**
	 * A count held as text; parse it before doing any arithmetic.
	 */
	@SerializedName("msgCount")
	private String msgCount;

	@SerializedName("time")
	private long time;

	@SerializedName("statusFlag")
	private String statusFlag;

	@SerializedName("typeStatus")
	private String typeStatus;

	@SerializedName("businessId")
	private long businessId;

	@SerializedName("expireTime")
	private long expireTime;

	@SerializedName("category")
	private int category;

	@SerializedName("title")
	private String title;

	@SerializedName("content")
	private String content;

	public CenterMessageTO() {
	}

	protected CenterMessageTO(Parcel in) {
		// The order here mirrors writeToParcel: long, string, long, two strings, two longs, int,
		// two strings.
		this.id = in.readLong();
		this.msgCount = in.readString();
		this.time = in.readLong();
		this.statusFlag = in.readString();
		this.typeStatus = in.readString();
		this.businessId = in.readLong();
		this.expireTime = in.readLong();
		this.category = in.readInt();
		this.title = in.readString();
		this.content = in.readString();
	}

	public long getId() {
		return id;
	}

	public String getMsgCount() {
		return msgCount;
	}

	public long getTime() {
		return time;
	}

	public String getStatusFlag() {
		return statusFlag;
	}

	/**
	 * This is the only setter, so statusFlag is the one field that can change after parsing.
	 */
	public void setStatusFlag(String statusFlag) {
		this.statusFlag = statusFlag;
	}

	public String getTypeStatus() {
		return typeStatus;
	}

	public long getBusinessId() {
		return businessId;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public int getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.msgCount);
		dest.writeLong(this.time);
		dest.writeString(this.statusFlag);
		dest.writeString(this.typeStatus);
		dest.writeLong(this.businessId);
		dest.writeLong(this.expireTime);
		dest.writeInt(this.category);
		dest.writeString(this.title);
		dest.writeString(this.content);
	}

	public static final Parcelable.Creator<CenterMessageTO> CREATOR = new Parcelable.Creator<CenterMessageTO>() {
		@Override
		public CenterMessageTO createFromParcel(Parcel in) {
			return new CenterMessageTO(in);
		}

		@Override
		public CenterMessageTO[] newArray(int size) {
			return new CenterMessageTO[size];
		}
	};
}

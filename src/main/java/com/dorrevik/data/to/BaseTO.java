/*
 * Common response envelope, parsed by Gson and passed between components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so a new
 * field must be added to both at the same position.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器应答的公共部分。状态码 2000 为成功。
 * 状态码用 "retCode"，因为子类已把 "code" 用作礼包码和任务状态。
 */
public class BaseTO implements Parcelable {

	/**
	 * This is a Long rather than a long, so a reply without retCode leaves it null; comparing it
	 * with 2000 needs a null check first, or unboxing throws.
	 */
	@SerializedName("retCode")
	private Long code;

	@SerializedName("desc")
	private String desc;

	@SerializedName("message")
	private String message;

	@SerializedName("vcodeUrl")
	private String vcodeUrl;

	/** 应答附带的数据（JSON原样解析） */
	@SerializedName("data")
	private Object data;

	public BaseTO() {
	}

	protected BaseTO(Parcel in) {
		// readValue and writeValue carry a type tag, which lets a null code survive the round
		// trip.
		this.code = (Long) in.readValue(Long.class.getClassLoader());
		this.desc = in.readString();
		this.message = in.readString();
		this.vcodeUrl = in.readString();
		this.data = in.readValue(BaseTO.class.getClassLoader());
	}

	public Long getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getMessage() {
		return message;
	}

	public String getVcodeUrl() {
		return vcodeUrl;
	}

	public Object getData() {
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.code);
		dest.writeString(this.desc);
		dest.writeString(this.message);
		dest.writeString(this.vcodeUrl);
		dest.writeValue(this.data);
	}

	public static final Parcelable.Creator<BaseTO> CREATOR = new Parcelable.Creator<BaseTO>() {
		@Override
		public BaseTO createFromParcel(Parcel in) {
			return new BaseTO(in);
		}

		@Override
		public BaseTO[] newArray(int size) {
			return new BaseTO[size];
		}
	};
}

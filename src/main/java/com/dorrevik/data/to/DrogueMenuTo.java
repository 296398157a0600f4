/*
 * A floating-window menu item that can nest further items in fabMenus; it is parsed by Gson and
 * carried between screens as a Parcelable. iconRes and selectedIconRes are transient, so Gson
 * neither reads nor writes them. The Parcel code does carry them, so icons set locally survive
 * parceling. Setters on type, title, link and both icons let code adjust an item after parsing.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮窗菜单项。type: 1 服务按钮，2/3 详情，6 消息中心，8 客服，10 福利，其他为网页。
 */
public class DrogueMenuTo implements Parcelable {

	@SerializedName("type")
	private int type;

	@SerializedName("title")
	private String title;

	@SerializedName("name")
	private String name;

	@SerializedName("link")
	private String link;

	@SerializedName("iconUrl")
	private String iconUrl;

	@SerializedName("selectedIconUrl")
	private String selectedIconUrl;

	@SerializedName("defaultFlag")
	private int defaultFlag;

	/** 当天显示时段 "HH:MM:SS" */
	@SerializedName("showBegin")
	private String showBegin;

	@SerializedName("showEnd")
	private String showEnd;

	/**
	 * Child items of the same type; null when the reply has no fabMenus key.
	 */
	@SerializedName("fabMenus")
	private ArrayList<DrogueMenuTo> fabMenus;

	/** 本地图标，不来自服务器 */
	private transient int iconRes;

	private transient int selectedIconRes;

	public DrogueMenuTo() {
	}

	/**
	 * Must mirror writeToParcel field for field; the two transient icon ids come last in both.
	 */
	protected DrogueMenuTo(Parcel in) {
		this.type = in.readInt();
		this.title = in.readString();
		this.name = in.readString();
		this.link = in.readString();
		this.iconUrl = in.readString();
		this.selectedIconUrl = in.readString();
		this.defaultFlag = in.readInt();
		this.showBegin = in.readString();
		this.showEnd = in.readString();
		// Each child is rebuilt through this class's CREATOR, so nesting of any depth round-trips.
		// A null list, which writeTypedList writes as length -1, comes back as null.
		this.fabMenus = in.createTypedArrayList(CREATOR);
		this.iconRes = in.readInt();
		this.selectedIconRes = in.readInt();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getSelectedIconUrl() {
		return selectedIconUrl;
	}

	public int getDefaultFlag() {
		return defaultFlag;
	}

	public String getShowBegin() {
		return showBegin;
	}

	public String getShowEnd() {
		return showEnd;
	}

	/**
	 * Returns the field itself, so changes made through the returned list change this item.
	 */
	public List<DrogueMenuTo> getFabMenus() {
		return fabMenus;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getSelectedIconRes() {
		return selectedIconRes;
	}

	public void setSelectedIconRes(int selectedIconRes) {
		this.selectedIconRes = selectedIconRes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeString(this.title);
		dest.writeString(this.name);
		dest.writeString(this.link);
		dest.writeString(this.iconUrl);
		dest.writeString(this.selectedIconUrl);
		dest.writeInt(this.defaultFlag);
		dest.writeString(this.showBegin);
		dest.writeString(this.showEnd);
		// Writes the children before the icon ids, matching the read order in the Parcel
		// constructor.
		dest.writeTypedList(this.fabMenus);
		dest.writeInt(this.iconRes);
		dest.writeInt(this.selectedIconRes);
	}

	public static final Parcelable.Creator<DrogueMenuTo> CREATOR = new Parcelable.Creator<DrogueMenuTo>() {
		@Override
		public DrogueMenuTo createFromParcel(Parcel in) {
			return new DrogueMenuTo(in);
		}

		@Override
		public DrogueMenuTo[] newArray(int size) {
			return new DrogueMenuTo[size];
		}
	};
}

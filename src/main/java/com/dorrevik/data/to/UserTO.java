/*
 * Holds the logged-in user's profile as parsed from JSON, extending BaseTO, with each field bound
 * to its JSON key by @SerializedName. Every field has a getter and no setter, except loginType.
 * That field has a setter and no getter in this class, so the client can overwrite it but this
 * class never reads it back.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 登录用户。登录和用户信息接口的应答，登录后由Util保存。
 */
public class UserTO extends BaseTO {

	/**
	 * The JSON key uid fills userId, so the Java field can be renamed freely, while the annotation
	 * must stay uid for parsing to work.
	 */
	@SerializedName("uid")
	private long userId;

	@SerializedName("umid")
	private String umid;

	@SerializedName("mid")
	private long mid;

	@SerializedName("token")
	private String token;

	@SerializedName("sessionId")
	private String sessionId;

	@SerializedName("account")
	private String account;

	@SerializedName("userName")
	private String userName;

	@SerializedName("nickName")
	private String nickName;

	@SerializedName("gender")
	private String gender;

	@SerializedName("vipLevel")
	private int vipLevel;

	@SerializedName("vipType")
	private int vipType;

	/**
	 * Kept as the raw long the server sends; this class converts no units.
	 */
	@SerializedName("createdDate")
	private long createdDate;

	@SerializedName("avatarUrl")
	private String avatarUrl;

	/**
	 * A double, so amounts carry binary floating-point rounding.
	 */
	@SerializedName("balance")
	private double balance;

	@SerializedName("action")
	private String action;

	/** 4 = 帐号登录，3 = 第三方登录 */
	@SerializedName("loginType")
	private int loginType;

	/**
	 * Left null when the JSON has no menus key, so check it before iterating.
	 */
	@SerializedName("menus")
	private List<DrogueMenuTo> menus;

	public long getUserId() {
		return userId;
	}

	public String getUmid() {
		return umid;
	}

	public long getMid() {
		return mid;
	}

	public String getToken() {
		return token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getAccount() {
		return account;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getGender() {
		return gender;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public int getVipType() {
		return vipType;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public double getBalance() {
		return balance;
	}

	public String getAction() {
		return action;
	}

	/**
	 * Replaces any loginType value that the JSON carried.
	 */
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public List<DrogueMenuTo> getMenus() {
		return menus;
	}
}

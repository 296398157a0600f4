/*
 * Immutable user profile, built in one of two ways. The message-only constructor marks a failure
 * and leaves every string field other than msg null; the seven-argument constructor fills the
 * profile and leaves msg null.
 */
package com.dorrevik;

/**
 * 用户信息，getInfo的结果。失败时只有msg。
 */
public class UserInfo {

	private String umid;

	private String userName;

	private String nickName;

	private String gender;

	/**
	 * In a failure result this stays 0, so a 0 by itself does not show whether the lookup
	 * succeeded.
	 */
	private int vipLevel;

	private String createdDate;

	private String avatarUrl;

	private String msg;

	public UserInfo(String msg) {
		this.msg = msg;
	}

	public UserInfo(String umid, String userName, String nickName, String gender, int vipLevel,
			String createdDate, String avatarUrl) {
		this.umid = umid;
		this.userName = userName;
		this.nickName = nickName;
		this.gender = gender;
		this.vipLevel = vipLevel;
		this.createdDate = createdDate;
		this.avatarUrl = avatarUrl;
	}

	public String getUmid() {
		return umid;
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

	public String getCreatedDate() {
		return createdDate;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getMsg() {
		return msg;
	}
}

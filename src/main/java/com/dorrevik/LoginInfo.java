/*
 * Immutable login result. The one-argument constructor builds a failure with only msg and leaves
 * umid, userName, nickName and token null; the four-argument constructor builds a success whose
 * msg stays null.
 */
package com.dorrevik;

/**
 * 登录结果。失败时只有msg。
 */
public class LoginInfo {

	private String umid;

	private String userName;

	private String nickName;

	private String token;

	private String msg;

	public LoginInfo(String msg) {
		this.msg = msg;
	}

	public LoginInfo(String umid, String userName, String nickName, String token) {
		this.umid = umid;
		this.userName = userName;
		this.nickName = nickName;
		this.token = token;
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

	public String getToken() {
		return token;
	}

	public String getMsg() {
		return msg;
	}
}

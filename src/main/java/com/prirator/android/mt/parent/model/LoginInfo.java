package com.prirator.android.mt.parent.model;

/**
 * 本机登录过的一个账号：登录名和用户编号（最近登录列表里的一项）
 */
public class LoginInfo {

	private String userName;
	private String userId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

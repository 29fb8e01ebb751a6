/*
 * Serializable holder for a remembered account's user id and login name, so it can be written with
 * Java serialization or passed in a Bundle.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;

/**
 * 登录过的账号：用户ID和登录名
 */
public class LoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

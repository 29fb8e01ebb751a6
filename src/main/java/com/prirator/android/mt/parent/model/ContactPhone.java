/*
 * Plain holder that links a user id to a mobile number; both are unchecked strings, with no logic
 * beyond getters and setters.
 */
package com.prirator.android.mt.parent.model;

/**
 * 好友的手机号（app.url.friends 按 userIds 返回的列表项）
 */
public class ContactPhone {

	private String userId;
	private String mobile;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}

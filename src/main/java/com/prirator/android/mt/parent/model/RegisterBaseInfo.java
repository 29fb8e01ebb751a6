/*
 * Serializable holder for a child's id number, name and sex; the two-argument constructor fills
 * only id number and name, so userSex stays at its int default of 0.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;

/**
 * 新生报名孩子的基本信息：证件号、姓名、性别，填写报名表时预先填入
 */
public class RegisterBaseInfo implements Serializable {

	/**
	 * No serialVersionUID is declared, so the serialized version id is computed from the class
	 * shape and can change when fields change.
	 */
	private String userIdNumber;
	private String userName;
	private int userSex;

	public RegisterBaseInfo() {
	}

	public RegisterBaseInfo(String userIdNumber, String userName) {
		this.userIdNumber = userIdNumber;
		this.userName = userName;
	}

	public String getUserIdNumber() {
		return userIdNumber;
	}

	public void setUserIdNumber(String userIdNumber) {
		this.userIdNumber = userIdNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}
}

/*
 * Plain holder for a student's name and number, both unchecked strings, with no logic beyond
 * getters and setters.
 */
package com.prirator.android.mt.parent.model;

/**
 * 班级里与要绑定的孩子同名的学生：姓名、学号
 */
public class Student {

	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}

/*
 * Plain holder for a group's display data, an int icon value and a name string, with no logic
 * beyond getters and setters.
 */
package com.prirator.android.mt.parent.model;

/**
 * 群简介：群头像与群名
 */
public class GroupIntro {

	private int groupIcon;
	private String groupName;

	public int getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(int groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}

/*
 * Holder for one group member's display data; the three private fields go through accessors, while
 * slideView is a public field set directly by whoever binds the row, so it stays null until then.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.mt.parent.view.slidelistview.SlideView;

/**
 * 群成员：头像、名字、身份（1 群主，2 管理员，其余普通成员）；slideView 是成员所在的可侧滑行
 */
public class GroupMember {

	private int memberIcon;
	private String memberName;
	private int memberType;
	public SlideView slideView;

	public int getMemberIcon() {
		return memberIcon;
	}

	public void setMemberIcon(int memberIcon) {
		this.memberIcon = memberIcon;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public int getMemberType() {
		return memberType;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}
}

/*
 * Serializable holder for a record id, a list of registration info groups and an int source type.
 */
package com.prirator.android.mt.parent.model;

import com.prirator.android.mt.parent.bean.children.signup.RegistrationInfoGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 注册时接受的子女信息
 */
public class RegisterRecord implements Serializable{
	
	private String recordId;
	private List<RegistrationInfoGroup> groups;
	/**
	 * An int field with no initializer, so it is 0 until setFromType is called; recordId and
	 * groups are null until set.
	 */
	private int fromType;
		
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public List<RegistrationInfoGroup> getGroups() {
		return groups;
	}
	public void setGroups(List<RegistrationInfoGroup> groups) {
		this.groups = groups;
	}
	public int getFromType() {
		return fromType;
	}
	public void setFromType(int fromType) {
		this.fromType = fromType;
	}
}

/*
 * Serializable receiver of a notice, holding a user id and real name with equality and hashing
 * over both. Unlike Receiver, whose same-named fields start as empty strings, both fields here
 * start as null.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;

public class NoticeReceiver implements Serializable{
	private String userId;
	private String userRealName;
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserRealName() {
		return userRealName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeReceiver that = (NoticeReceiver) o;

        // Dereferences this receiver's userId and userRealName, so both must be set before
        // comparing.
        if (!userId.equals(that.userId)) return false;
        if (!userRealName.equals(that.userRealName)) return false;

        return true;
    }

	@Override
    public int hashCode() {
        // Also dereferences both fields, so an unset receiver cannot be put in a hash-based
        // collection.
        int result = userId.hashCode();
        result = 31 * result + userRealName.hashCode();
        return result;
    }

	@Override
	public String toString() {
		return "NoticeReceiver{" +
				"userId='" + userId + '\'' +
				", userRealName='" + userRealName + '\'' +
				'}';
	}

}

/*
 * Serializable user id and real name pair with equality and hashing over both. Both fields start
 * as empty strings.
 */
package com.prirator.android.mt.parent.model;

import java.io.Serializable;

public class Receiver implements Serializable{
	/**
	 * Package-private, so code in this package can assign the fields without the setters,
	 * including null.
	 */
	String userId = "";
	String userRealName = "";
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
	
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Receiver that = (Receiver) o;

        // Needs this receiver's fields to be non-null, which the empty-string defaults ensure
        // until null is stored.
        if (!userId.equals(that.userId)) return false;
        return userRealName.equals(that.userRealName);
    }

	@Override
    public int hashCode() {
        int result = userId.hashCode();
        result = 31 * result + userRealName.hashCode();
        return result;
    }
    
	
	@Override
	public String toString() {
		return "Receiver{" +
				"userId='" + userId + '\'' +
				", userRealName='" + userRealName + '\'' +
				'}';
	}
}

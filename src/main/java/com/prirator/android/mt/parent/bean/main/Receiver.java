/*
 * Identifies one receiver of a notice or homework by user id and real name.
 */
package com.prirator.android.mt.parent.bean.main;

import java.io.Serializable;

/**
 * 功能描述：通知、作业的接收人
 */
public class Receiver implements Serializable {

    /**
     * Both fields start as empty strings, so a new instance returns "" rather than null until a
     * setter stores another value, null included.
     */
    private String userId = "";
    private String userRealName = "";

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
}

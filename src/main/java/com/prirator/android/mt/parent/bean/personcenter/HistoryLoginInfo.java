/*
 * Records one past login as a user id and the account name used. It is built empty and filled by
 * the setters, or built in one step by the two-argument constructor.
 */
package com.prirator.android.mt.parent.bean.personcenter;

import java.io.Serializable;

/**
 * 功能描述：一条登录历史：用户id和登录用的账号
 */
public class HistoryLoginInfo implements Serializable {

    private String userId;
    private String username;

    /**
     * The no-argument constructor leaves both fields null.
     */
    public HistoryLoginInfo() {
        super();
    }

    public HistoryLoginInfo(String userId, String username) {
        this.userId = userId;
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

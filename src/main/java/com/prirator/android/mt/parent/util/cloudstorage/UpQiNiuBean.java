/*
 * Holds one upload token string, read and written through its getter and setter.
 */
package com.prirator.android.mt.parent.util.cloudstorage;

/**
 * 应用服务器给出的七牛上传凭证
 */
public class UpQiNiuBean {

    private String upToken;

    public String getUpToken() {
        return upToken;
    }

    public void setUpToken(String upToken) {
        this.upToken = upToken;
    }
}

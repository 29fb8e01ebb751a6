package com.prirator.android.components.mt.sdk.android.service.pojo;

import java.io.Serializable;

/**
 * A login request as the app hands it to the SDK (as JSON): account, password, the status and role to log in
 * with, the device and language, and the captcha the server may ask for.
 */
public class LoginData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    /** a Messages.Status name, e.g. ONLINE */
    private String status;
    /** a Messages.Role name, e.g. PARENT_MOBILE */
    private String role;
    private String deviceInfo;
    /** e.g. zh_cn */
    private String language;
    /** the captcha code the user typed; empty when none was asked for */
    private String identityCode;
    /** whether the server shall ask for a captcha */
    private boolean needIdentify;
    /** whether the server shall report an expired login */
    private boolean needOverdue;

    public LoginData() {
    }

    public LoginData(String username, String password, String status, String role, String deviceInfo) {
        this(username, password, status, role, deviceInfo, null);
    }

    public LoginData(String username, String password, String status, String role, String deviceInfo,
                     String language) {
        this.username = username;
        this.password = password;
        this.status = status;
        this.role = role;
        this.deviceInfo = deviceInfo;
        this.language = language;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public boolean isNeedIdentify() {
        return needIdentify;
    }

    public void setNeedIdentify(boolean needIdentify) {
        this.needIdentify = needIdentify;
    }

    public boolean isNeedOverdue() {
        return needOverdue;
    }

    public void setNeedOverdue(boolean needOverdue) {
        this.needOverdue = needOverdue;
    }
}

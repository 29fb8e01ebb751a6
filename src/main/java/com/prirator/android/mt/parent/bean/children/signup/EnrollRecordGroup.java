/*
 * Holds one person's record within an enrollment batch: identity fields, the groups of entries,
 * the review outcome in verifyType and verifyReason, and file links along with a FileDto. The
 * getters and setters store values with no conversion or validation. The int fields read as 0 and
 * the booleans as false until they are set. Java serialization of this object also requires the
 * referenced EnrollGroup elements and FileDto to be serializable whenever they are non-null.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

public class EnrollRecordGroup implements Serializable {

    private int fromType;

    /**
     * Null until setGroups is called; the list passed in is stored directly, not copied.
     */
    private List<EnrollGroup> groups;

    private String recordId;

    private String userIdNumber;

    private String userName;

    private int userSex;

    private boolean hasTemple;

    private int verifyType;

    private String verifyReason;

    private String previewUrl;

    private String url;

    private boolean ifhttps;

    /**
     * Null until set; it is serialized together with this record.
     */
    private FileDto fileDto;

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public List<EnrollGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<EnrollGroup> groups) {
        this.groups = groups;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getUserIdNumber() {
        return userIdNumber;
    }

    public void setUserIdNumber(String userIdNumber) {
        this.userIdNumber = userIdNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyReason() {
        return verifyReason;
    }

    public void setVerifyReason(String verifyReason) {
        this.verifyReason = verifyReason;
    }

    /**
     * The accessor is isHasTemple, so accessor-based bean tools see the property as hasTemple.
     */
    public boolean isHasTemple() {
        return hasTemple;
    }

    public void setHasTemple(boolean hasTemple) {
        this.hasTemple = hasTemple;
    }

    /**
     * The accessor is isIfhttps, so accessor-based bean tools see the property as ifhttps.
     */
    public boolean isIfhttps() {
        return ifhttps;
    }

    public void setIfhttps(boolean ifhttps) {
        this.ifhttps = ifhttps;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FileDto getFileDto() {
        return fileDto;
    }

    public void setFileDto(FileDto fileDto) {
        this.fileDto = fileDto;
    }
}

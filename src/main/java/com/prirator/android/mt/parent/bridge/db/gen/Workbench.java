package com.prirator.android.mt.parent.bridge.db.gen;

/**
 * Entity mapped to table "WORKBENCH": one cell of the workbench for one user. typeId names the
 * function (a native module, or an H5 app opened at url); cells are shown in groups by groupName.
 * showType 0 shows the unread count as a number, any other value as a dot.
 */
public class Workbench {

    private Long id;
    private String userId;
    private String typeId;
    private String groupName;
    private String title;
    private String icon;
    private String url;
    private int showType;
    private int unreadNum;
    private String serverName;

    public Workbench() {
    }

    public Workbench(Long id, String userId, String typeId, String groupName, String title, String icon, String url, int showType, int unreadNum, String serverName) {
        this.id = id;
        this.userId = userId;
        this.typeId = typeId;
        this.groupName = groupName;
        this.title = title;
        this.icon = icon;
        this.url = url;
        this.showType = showType;
        this.unreadNum = unreadNum;
        this.serverName = serverName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

}

/*
 * Holds one row of KEY_VALUE_INFO as a plain object: a value saved under a key for a user id.
 * KeyValueInfoDao uses its getters and setters to bind and read the four columns.
 */
package com.prirator.android.mt.parent.bridge.db.gen;

/**
 * Entity mapped to table "KEY_VALUE_INFO": a text value stored under a key for one user.
 */
public class KeyValueInfo {

    /**
     * Null until the row is inserted; the DAO then sets it to the SQLite row id.
     */
    private Long id;
    private String userId;
    private String key;
    private String value;

    public KeyValueInfo() {
    }

    public KeyValueInfo(Long id, String userId, String key, String value) {
        this.id = id;
        this.userId = userId;
        this.key = key;
        this.value = value;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

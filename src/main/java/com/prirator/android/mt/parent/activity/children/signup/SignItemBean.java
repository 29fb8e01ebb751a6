/*
 * Holds the settings of one sign-up form field, such as its key, display name, suggestion, sort
 * order, length limit and flags, plus the field's value. The fields are reached through plain
 * getters and setters. The class implements Parcelable so instances can travel in Intents and
 * Bundles. writeToParcel and the Parcel constructor handle the fields in the same fixed order, and
 * CREATOR rebuilds objects through that constructor.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.os.Parcel;
import android.os.Parcelable;

public class SignItemBean implements Parcelable {
    private boolean candelete;
    private int changeType;
    private boolean custom;
    private boolean disabled;
    private int maxLength;
    private int mustType;
    private boolean selected;
    private String settingId;
    private String settingKey;
    private String settingName;
    private int sort;
    private String suggest;
    private int type;
    private String fieldValue;

    public boolean isCandelete() {
        return candelete;
    }

    public int getChangeType() {
        return changeType;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMustType() {
        return mustType;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSettingId() {
        return settingId;
    }

    public String getSettingKey() {
        return settingKey;
    }

    public String getSettingName() {
        return settingName;
    }

    public int getSort() {
        return sort;
    }

    public String getSuggest() {
        return suggest;
    }

    public int getType() {
        return type;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setCandelete(boolean candelete) {
        this.candelete = candelete;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMustType(int mustType) {
        this.mustType = mustType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public void setSettingKey(String settingKey) {
        this.settingKey = settingKey;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as bytes 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.candelete ? (byte) 1 : (byte) 0);
        dest.writeInt(this.changeType);
        dest.writeByte(this.custom ? (byte) 1 : (byte) 0);
        dest.writeByte(this.disabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxLength);
        dest.writeInt(this.mustType);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        // writeString also accepts null, and readString gives null back, so unset string fields
        // come back unchanged.
        dest.writeString(this.settingId);
        dest.writeString(this.settingKey);
        dest.writeString(this.settingName);
        dest.writeInt(this.sort);
        dest.writeString(this.suggest);
        dest.writeInt(this.type);
        dest.writeString(this.fieldValue);
    }

    /**
     * Leaves booleans false, ints 0 and strings null, so the setters fill in the values.
     */
    public SignItemBean() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel wrote them. If a field is added to
     * only one side, or at a different position, every later field reads another field's data, for
     * example settingId picking up bytes meant for selected.
     */
    protected SignItemBean(Parcel in) {
        this.candelete = in.readByte() != 0;
        this.changeType = in.readInt();
        this.custom = in.readByte() != 0;
        this.disabled = in.readByte() != 0;
        this.maxLength = in.readInt();
        this.mustType = in.readInt();
        this.selected = in.readByte() != 0;
        this.settingId = in.readString();
        this.settingKey = in.readString();
        this.settingName = in.readString();
        this.sort = in.readInt();
        this.suggest = in.readString();
        this.type = in.readInt();
        this.fieldValue = in.readString();
    }

    /**
     * Parcel unmarshalling looks up this static CREATOR field by name, so it must stay public
     * static final; newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<SignItemBean> CREATOR = new Parcelable.Creator<SignItemBean>() {
        @Override
        public SignItemBean createFromParcel(Parcel source) {
            return new SignItemBean(source);
        }

        @Override
        public SignItemBean[] newArray(int size) {
            return new SignItemBean[size];
        }
    };
}

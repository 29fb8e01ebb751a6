/*
 * Holds one submitted field value for UploadEnrollBean. It links the value to its group and field
 * by id.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;

/**
 * 提交报名表时一个字段的值
 */
public class ValueBean implements Serializable
{
    private String groupId;     // 字段组id
    private String fieldId;     // 字段id(settingId)
    private String fieldValue;  // 字段值
    /**
     * An empty string, not null, marks a new item. An existing recId marks an update to that item.
     */
    private String recId;       // 已有记录项id，新增为空串
    /**
     * This is a String here, while RegistrationField keeps type as an int, so a caller converts it
     * when building the value.
     */
    private String type;        // 字段类型

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public void setFieldId(String fieldId)
    {
        this.fieldId = fieldId;
    }

    public String getFieldValue()
    {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue)
    {
        this.fieldValue = fieldValue;
    }

    public String getRecId()
    {
        return recId;
    }

    public void setRecId(String recId)
    {
        this.recId = recId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}

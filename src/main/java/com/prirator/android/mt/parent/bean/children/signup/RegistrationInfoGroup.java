/*
 * Has the same shape as EnrollGroup, but is used for the filled-in groups sent on submission. It
 * is a separate type, so the two do not convert into each other automatically.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

/**
 * 填写后的一个字段组(提交时使用)
 */
public class RegistrationInfoGroup implements Serializable
{
    private String groupId;                 // 组id
    private String groupName;               // 组名称
    /**
     * These are filled-in RegistrationField objects. A null or empty list sends no values for this
     * group.
     */
    private List<RegistrationField> data;   // 组内字段

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public List<RegistrationField> getData()
    {
        return data;
    }

    public void setData(List<RegistrationField> data)
    {
        this.data = data;
    }
}

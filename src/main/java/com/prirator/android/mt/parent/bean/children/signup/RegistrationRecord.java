/*
 * Serializable registration record holding a record id, its list of RegistrationInfoGroup entries
 * and an int fromType. Each value has a plain getter and setter with no checks.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

public class RegistrationRecord implements Serializable
{
    /**
     * Fixed version id, so serialized records still read back after class changes that keep the
     * serialized form compatible.
     */
    private static final long serialVersionUID = 98237651838092L;
    private String recordId;
    private List<RegistrationInfoGroup> groups;
    private int fromType;

    public String getRecordId()
    {
        return recordId;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    public List<RegistrationInfoGroup> getGroups()
    {
        return groups;
    }

    public void setGroups(List<RegistrationInfoGroup> groups)
    {
        this.groups = groups;
    }

    public int getFromType()
    {
        return fromType;
    }

    public void setFromType(int fromType)
    {
        this.fromType = fromType;
    }
}

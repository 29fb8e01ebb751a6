/*
 * Serializable sign-up form payload carrying a record id, a school id, an int fromType and the
 * list of ValueBean field values. The fields are public and also have getters and setters, so both
 * routes read and write the same state.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.ArrayList;

public class SignUpFormBean implements Serializable
{
    public String recordId;
    public String schoolId;
    public int fromType;
    public ArrayList<ValueBean> enrollFieldDtoList;

    public SignUpFormBean()
    {

    }

    /**
     * Stores the given list reference itself, so later changes to that list show in this bean. The
     * no-argument form leaves every field null or 0.
     */
    public SignUpFormBean(String recordId, String schoolId, int fromType, ArrayList<ValueBean> enrollFieldDtoList)
    {
        this.recordId = recordId;
        this.schoolId = schoolId;
        this.fromType = fromType;
        this.enrollFieldDtoList = enrollFieldDtoList;
    }

    public String getRecordId()
    {
        return recordId;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public int getFromType()
    {
        return fromType;
    }

    public void setFromType(int fromType)
    {
        this.fromType = fromType;
    }

    public ArrayList<ValueBean> getEnrollFieldDtoList()
    {
        return enrollFieldDtoList;
    }

    public void setEnrollFieldDtoList(ArrayList<ValueBean> enrollFieldDtoList)
    {
        this.enrollFieldDtoList = enrollFieldDtoList;
    }
}

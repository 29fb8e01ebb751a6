/*
 * Identifies a child for sign-up by ID number and name. Either constructor may be used, and both
 * fields can change later through setters.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;

/**
 * 报名孩子的基本信息：证件号和姓名
 */
public class ApplicantBaseInfo implements Serializable
{
    private String idNumber;    // 证件号
    private String userName;    // 孩子姓名

    /**
     * Leaves both fields null. They are then filled through the setters.
     */
    public ApplicantBaseInfo()
    {
        super();
    }

    /**
     * Stores both values exactly as passed. There is no trimming or null check.
     */
    public ApplicantBaseInfo(String idNumber, String userName)
    {
        this.idNumber = idNumber;
        this.userName = userName;
    }

    public String getIdNumber()
    {
        return idNumber;
    }

    public void setIdNumber(String idNumber)
    {
        this.idNumber = idNumber;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}

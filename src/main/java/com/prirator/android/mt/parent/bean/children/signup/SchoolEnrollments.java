/*
 * Groups one child's sign-ups. The child is identified by ID number plus name, followed by the
 * list of School entries that child has applied to.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

/**
 * 一个孩子(证件号+姓名)报名的学校列表
 */
public class SchoolEnrollments implements Serializable
{
    private String idNumber;        // 证件号
    private String userName;        // 孩子姓名
    /**
     * This is null until set. One entry exists per school.
     */
    private List<School> schools;   // 已报名的学校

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

    public List<School> getSchools()
    {
        return schools;
    }

    public void setSchools(List<School> schools)
    {
        this.schools = schools;
    }
}

/*
 * Wraps a parent's sign-up records as a list with one SchoolEnrollments entry per child. The list
 * is null until it is set.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

/**
 * 家长所有孩子的报名记录，每个孩子一项
 */
public class ChildrenSignUpRecords implements Serializable
{
    private List<SchoolEnrollments> list;

    public List<SchoolEnrollments> getList()
    {
        return list;
    }

    public void setList(List<SchoolEnrollments> list)
    {
        this.list = list;
    }
}

/*
 * Serializable wrapper that holds a list of RegistrationRecord entries under the single property
 * list, with a plain getter and setter.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

public class RegistrationRecordList implements Serializable
{
    private List<RegistrationRecord> list;

    public List<RegistrationRecord> getList()
    {
        return list;
    }

    public void setList(List<RegistrationRecord> list)
    {
        this.list = list;
    }

}

/*
 * Serializable wrapper that holds a list of RegistrationInfoGroup entries under the single
 * property list, with a plain getter and setter.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.List;

public class RegistrationInfoGroupList implements Serializable
{
    private List<RegistrationInfoGroup> list;

    public List<RegistrationInfoGroup> getList()
    {
        return list;
    }

    public void setList(List<RegistrationInfoGroup> list)
    {
        this.list = list;
    }

}

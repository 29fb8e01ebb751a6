/*
 * Wraps the list of child-and-class entries in one Serializable object with a getter and a setter
 * for the list.
 */
package com.prirator.android.mt.parent.bean.invite;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：孩子及其班级列表
 */
public class ClazzEntity implements Serializable {

    private List<Clazz> list;

    public List<Clazz> getList() {
        return list;
    }

    public void setList(List<Clazz> list) {
        this.list = list;
    }
}

/*
 * Wraps a class list in a single list field, typed with Clazz from the invite package. The list is
 * null until it is set.
 */
package com.prirator.android.mt.parent.bean.children.clazz;

import com.prirator.android.mt.parent.bean.invite.Clazz;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：孩子所在班级列表
 */
public class ClazzListResp implements Serializable {

    private List<Clazz> list;

    public List<Clazz> getList() {
        return list;
    }

    public void setList(List<Clazz> list) {
        this.list = list;
    }
}

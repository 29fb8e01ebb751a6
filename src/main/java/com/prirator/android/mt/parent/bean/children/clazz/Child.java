/*
 * Names one student and that student's number, so that among students sharing a name the parent
 * can pick by number. Both are plain strings with no checks.
 */
package com.prirator.android.mt.parent.bean.children.clazz;

import java.io.Serializable;

/**
 * 功能描述：班级中的一个学生(重名时供家长按编号选择)
 */
public class Child implements Serializable {

    /**
     * 学生姓名
     */
    private String name;
    /**
     * 学生编号
     */
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

/*
 * Holds a single phone number as a string, with no format check.
 */
package com.prirator.android.mt.parent.bean.children.clazz;

import java.io.Serializable;

/**
 * 功能描述：已绑定该学生的其他家长的手机号
 */
public class ParentPhone implements Serializable {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

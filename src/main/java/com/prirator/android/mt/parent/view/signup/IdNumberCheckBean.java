/*
 * Serializable holder for whether a person has an ID number and the number itself, with an empty
 * constructor for default values and plain getters and setters.
 */
package com.prirator.android.mt.parent.view.signup;

import java.io.Serializable;

/**
 * 检查身份证号码对应的bean
 */
public class IdNumberCheckBean implements Serializable{
    private boolean hasId; //是否有身份证号码
    private String  IdNumber; //身份证号码


    public IdNumberCheckBean() {
    }

    public IdNumberCheckBean(boolean hasId, String idNumber) {
        this.hasId = hasId;
        IdNumber = idNumber;
    }

    public boolean isHasId() {
        return hasId;
    }

    public void setHasId(boolean hasId) {
        this.hasId = hasId;
    }

    public String getIdNumber() {
        return IdNumber;
    }

    public void setIdNumber(String idNumber) {
        IdNumber = idNumber;
    }
}

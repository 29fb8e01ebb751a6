/*
 * Event object holding one ID number, fixed at construction and exposed only through a getter; it
 * is Serializable.
 */
package com.prirator.android.mt.parent.bean.event;

import java.io.Serializable;

/**
 * 修改入学信息 事件
 *      -- 事件中携带的数据项 身份证信息
 */
public class ModifyEntryRecordEvent implements Serializable {

    /** 身份证号码 */
    private String idNumber;

    public ModifyEntryRecordEvent(String idNumber){
        this.idNumber = idNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }
}

/*
 * Holds the single value returned after the relation to a child is changed, the new nickname.
 */
package com.prirator.android.mt.parent.bean.personprofile;

import java.io.Serializable;

/**
 * 功能描述：修改与孩子关系后的结果
 */
public class RelationInfo implements Serializable {

    /**
     * 新的称呼
     */
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}

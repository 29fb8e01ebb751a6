/*
 * Holds only the real name of one student whose work was marked excellent, as a Serializable
 * value.
 */
package com.prirator.android.mt.parent.bean.main;

import java.io.Serializable;

/**
 * 功能描述：作业被评为佳作的学生
 */
public class ExcellWorkStu implements Serializable {

    private String userRealName;

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }
}

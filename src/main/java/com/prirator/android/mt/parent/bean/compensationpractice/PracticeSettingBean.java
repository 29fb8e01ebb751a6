/*
 * Stores the push setting as three int codes, read and written through plain getters and setters.
 * A new instance holds 0 in each field, and 0 in cp reads as off.
 */
package com.prirator.android.mt.parent.bean.compensationpractice;

import java.io.Serializable;

/**
 * 功能描述：提分练习推送设置
 */
public class PracticeSettingBean implements Serializable {

    /**
     * 是否推送 1 开 0 关
     */
    private int cp;
    /**
     * 推送方式 1 每天 2 每周某天
     */
    private int type;
    /**
     * 每周推送的日子
     */
    private int day;

    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}

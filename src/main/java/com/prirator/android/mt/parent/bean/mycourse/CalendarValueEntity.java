/*
 * Wraps the course calendar as a list of CalendarResult, one entry per month, so several months
 * come back in one object.
 */
package com.prirator.android.mt.parent.bean.mycourse;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 课程日历，每个月一项
 */
public class CalendarValueEntity implements Serializable {

    private List<CalendarResult> list;

    public List<CalendarResult> getList() {
        return list;
    }

    public void setList(List<CalendarResult> list) {
        this.list = list;
    }
}

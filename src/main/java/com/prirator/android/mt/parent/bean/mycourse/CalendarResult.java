/*
 * Describes one month of the course calendar: the year and month as strings and the days of that
 * month that have lessons.
 */
package com.prirator.android.mt.parent.bean.mycourse;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 某年某月有课的日子
 */
public class CalendarResult implements Serializable {

    private String year;    // 年
    private String months;  // 月(数字)
    /**
     * Each element is a boxed Integer, so unboxing a null element into an int throws
     * NullPointerException.
     */
    private List<Integer> days; // 有课的日子

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public List<Integer> getDays() {
        return days;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }
}

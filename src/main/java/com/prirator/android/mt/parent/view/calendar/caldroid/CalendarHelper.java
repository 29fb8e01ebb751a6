/*
 * Static date helpers for the month grid. getFullWeeks builds the run of consecutive days the grid
 * shows, and the converters move between java.util.Date in the default time zone and date-only
 * date4j values, dropping any time of day. The string parsers are strict and return null for text
 * that does not match the pattern.
 */
package com.prirator.android.mt.parent.view.calendar.caldroid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import hirondelle.date4j.DateTime;

/**
 * Caldroid的日期工具：Date与date4j DateTime互转、按格式解析、算出月视图要显示的整周日期
 */
public class CalendarHelper {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private CalendarHelper() {
    }

    /**
     * 月视图的全部日期：从包含1号的那一周开始，到包含月末的那一周结束
     *
     * @param month              1-12
     * @param startDayOfWeek     每周第一天，1为周日…7为周六（与date4j的getWeekDay相同）
     * @param sixWeeksInCalendar true时总是补满6周（42天）
     */
    public static ArrayList<DateTime> getFullWeeks(int month, int year, int startDayOfWeek, boolean sixWeeksInCalendar) {
        DateTime firstDay = DateTime.forDateOnly(year, month, 1);
        int daysInMonth = firstDay.getNumDaysInMonth();
        // Number of days of the previous month shown before the 1st.
        int offset = (firstDay.getWeekDay() - startDayOfWeek + 7) % 7;
        // Example: offset 2 and 31 days gives (2 + 31 + 6) / 7 = 5 weeks, 35 cells. offset + days
        // is at most 6 + 31 = 37, so 42 cells always cover the month.
        int cells = sixWeeksInCalendar ? 42 : ((offset + daysInMonth + 6) / 7) * 7;
        DateTime start = firstDay.minusDays(offset);
        ArrayList<DateTime> dates = new ArrayList<DateTime>(cells);
        for (int i = 0; i < cells; i++) {
            dates.add(start.plusDays(i));
        }
        return dates;
    }

    /**
     * 只保留日期部分
     */
    public static DateTime convertDateToDateTime(Date date) {
        // Uses the default time zone; Calendar months count from 0, hence the + 1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateTime.forDateOnly(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 当天0点（本地时区）
     */
    public static Date convertDateTimeToDate(DateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds too, which set() below leaves untouched, so equal days
        // give equal Dates.
        calendar.clear();
        calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), 0, 0, 0);
        return calendar.getTime();
    }

    /**
     * 按格式解析日期，格式不对时返回null
     */
    public static Date getDateFromString(String dateString, String dateFormat) {
        if (dateString == null || dateFormat == null) {
            return null;
        }
        // A fixed English locale makes month and day names in the pattern parse the same whatever
        // the device language.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        // Strict parsing rejects impossible dates such as February 30 instead of rolling them into
        // March. Only ParseException is caught, so a malformed pattern still throws.
        formatter.setLenient(false);
        try {
            return formatter.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按格式解析为DateTime（只含日期部分），格式不对时返回null
     */
    public static DateTime getDateTimeFromString(String dateString, String dateFormat) {
        Date date = getDateFromString(dateString, dateFormat);
        return date == null ? null : convertDateToDateTime(date);
    }
}

/*
 * Date and time helpers for display: formatting epoch milliseconds with SimpleDateFormat patterns,
 * comparing calendar fields, and building relative labels such as today, yesterday, minutes ago or
 * hours ago. isToday, isYesterday and isThisYear take the current time from currentTimeMillis,
 * which asks the SDK service for NTP time and falls back to the device clock when the service is
 * missing or fails, while getDynamicTimeShowText uses the device clock directly. Formatting uses
 * the default locale and time zone, and localized labels come from string resources through the
 * application context.
 */
package com.prirator.android.mt.parent.util;

import android.os.RemoteException;
import android.text.format.Time;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class TimeHelper {
    public static enum ArrayType {
        WEEK_DAY_IDS, DAY_IDS
    }

    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so
     * slot 0 is a placeholder that is never read.
     */
    private static final int[] WEEK_DAY_IDS = new int[] { 0, R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, };

    /**
     * Same indexing as WEEK_DAY_IDS, with a different set of labels.
     */
    private static final int[] DAY_IDS = new int[] { 0, R.string.msg_time_1, R.string.msg_time_2, R.string.msg_time_3,
            R.string.msg_time_4, R.string.msg_time_5, R.string.msg_time_6, R.string.msg_time_7, };

    public static long getCurMillis() {
        return System.currentTimeMillis();
    }

    /**
     * A new SimpleDateFormat per call keeps that non-thread-safe class from being shared between
     * threads.
     */
    public static String getFormatTime(long time, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }

    public static String getDisplayDayOfWeek(long time, ArrayType arrayType) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if (arrayType == ArrayType.WEEK_DAY_IDS) {
            return MTApplication.getContext().getString(WEEK_DAY_IDS[cal.get(Calendar.DAY_OF_WEEK)]);
        } else if (arrayType == ArrayType.DAY_IDS) {
            return MTApplication.getContext().getString(DAY_IDS[cal.get(Calendar.DAY_OF_WEEK)]);
        }
        // Reached only when arrayType is null.
        return null;
    }

    public static String getSpecificToMinute(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }

    /**
     * Checks year, then month, then day of month through the deprecated Date getters in the
     * default time zone; the 5th of two different months counts as different days because
     * isDiffMonth answers first.
     */
    public static boolean isDiffDay(long t1, long t2) {
        Date date1 = new Date(t1);
        Date date2 = new Date(t2);

        if (isDiffMonth(t1, t2)) {
            return true;
        }

        return date1.getDate() == date2.getDate() ? false : true;
    }

    public static boolean isDiffYear(long t1, long t2) {
        Date date1 = new Date(t1);
        Date date2 = new Date(t2);

        return date1.getYear() == date2.getYear() ? false : true;
    }

    public static boolean isDiffMonth(long t1, long t2) {
        Date date1 = new Date(t1);
        Date date2 = new Date(t2);

        if (isDiffYear(t1, t2)) {
            return true;
        }

        return date1.getMonth() == date2.getMonth() ? false : true;
    }

    /**
     * Compares year, month and day of month of the given time against NTP "now", both in the
     * default time zone.
     */
    public static boolean isToday(long time) {
        Time t1 = new Time();
        t1.set(time);

        int year = t1.year;
        int month = t1.month;
        int day = t1.monthDay;

        // 获取当前日期
        Time curr = new Time();
        curr.set(currentTimeMillis());
        int currYear = curr.year;
        int currMonth = curr.month;
        int currDay = curr.monthDay;

        return year == currYear && month == currMonth && day == currDay;
    }

    public static boolean isYesterday(long time) {
        long curTime = currentTimeMillis();
        Date curDate = new Date(curTime);

        // Truncating the given time to midnight and adding one day yields the following day; if
        // that is today, the time was yesterday, e.g. 23:50 becomes midnight of the next day,
        // which matches any current time on that day.
        Date cmpDate = DateUtils.addDays(calcDate(time), 1);
        return DateUtils.isSameDay(curDate, cmpDate);
    }

    private static Date calcDate(long time) {
        Date date = new Date(time);
        return DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
    }

    public static String getDayOfMonth(long time) {
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(time);
        return String.valueOf(calender.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatDateDayAndMonth(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("MM月dd日").format(date);
    }

    public static String getListItemHeaderTimeShow(long time) {
        // Checks run from most to least specific: today, yesterday, same year (month-day plus
        // weekday label), otherwise full date plus weekday label.
        if (isToday(time)) {
            return MTApplication.getContext().getString(R.string.msg_time_today);
        } else if (isYesterday(time)) {
            return MTApplication.getContext().getString(R.string.msg_time_yesterday);
        } else if (isThisYear(time)) {
            return getFormatTime(time, "MM-dd") + " " + getDisplayDayOfWeek(time, ArrayType.DAY_IDS);
        } else {
            return getFormatTime(time, "yyyy-MM-dd") + " " + getDisplayDayOfWeek(time, ArrayType.DAY_IDS);
        }
    }

    public static String getListItemHeaderTimeShowNoWeek(long time) {

        if (isThisYear(time)) {
            return getFormatTime(time, "MM-dd");
        } else {
            return getFormatTime(time, "yyyy-MM-dd");
        }
    }

    public static String formatDateAndWeek(long time) {
        return getFormatTime(time, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * 格式化时间
     * 
     * @param date
     * @param datePattern
     * @return
     */
    public static String formatDate(Date date, String datePattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
        return formatter.format(date);
    }

    /**
     * Ntp时间
     * 
     * @return
     */
    public static long currentTimeMillis() {
        // Any failure, including an unbound service, falls back to the device clock, so callers
        // always get a value.
        try {
            return MtSdkServiceManager.getSdkService().syncGetNtpTime();
        } catch (RemoteException e) {
            return getCurMillis();
        } catch (Exception e) {
            return getCurMillis();
        }
    }

    public static String getTime(Date date) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static boolean isThisYear(long time) {
        Calendar commDate = Calendar.getInstance();
        Date date = calcDate(time);
        commDate.setTime(date);

        Calendar currDate = Calendar.getInstance();
        date = DateUtils.truncate(new Date(currentTimeMillis()), Calendar.DAY_OF_MONTH);
        currDate.setTime(date);
        // Only YEAR is compared; truncating both dates to midnight does not change it.
        if (currDate.get(Calendar.YEAR) == commDate.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    public static long getTimeMilFromString(String timeStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long time = 0;
        try {
            // If the text does not match the format, the result stays 0, so 0 doubles as the
            // failure value.
            time = sdf.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getDynamicTimeShowText(long time) {
        long curTime = getCurMillis();
        // Whole minutes by integer division: a time under a minute old or in the future gives 0 or
        // less and shows "just now", 90 minutes gives 1 hour, and 1500 minutes (25 hours) falls
        // through to a date.
        long intervalMins = (curTime - time) / 1000 / 60;

        if (intervalMins <= 0) {
            return MTApplication.getContext().getResources().getString(R.string.msg_just_now);
        }

        if (intervalMins < 60) {
            return MTApplication.getContext().getResources()
                    .getString(R.string.msg_time_mins_before, "" + intervalMins);
        }

        if (intervalMins >= 60 && intervalMins < 60 * 24) {
            long hours = intervalMins / 60;
            if (hours == 0) { // 小于1小时的显示1小时
                hours = 1;
            }
            return MTApplication.getContext().getResources().getString(R.string.msg_time_hours_before, "" + hours);
        }

        // Past 24 hours the year is dropped for times in the current year, judged against NTP time
        // rather than the device clock used above.
        if (TimeHelper.isThisYear(time)) {
            return getFormatTime(time, "MM-dd HH:mm");
        } else {
            return getFormatTime(time, "yyyy-MM-dd HH:mm");
        }
    }

    /**
     * Both ends are formatted as MM月dd日 HH:mm and split at the space; when the date parts match,
     * the date is shown once, so 09:00 to 10:30 on one day gives that date followed by
     * 09:00至10:30.
     */
    public static String getDynamicMyCourseTime(long startTime, long endTime) {
        String startStr = TimeHelper.getFormatTime(startTime, "MM月dd日 HH:mm");
        String endStr = TimeHelper.getFormatTime(endTime, "MM月dd日 HH:mm");
        String[] startTimeArr = startStr.split(" ");
        String[] endTimeArr = endStr.split(" ");
        if (startTimeArr[0].equals(endTimeArr[0])) {
            return startTimeArr[0] + " " + startTimeArr[1] + "至" + endTimeArr[1];
        } else {
            return startStr + "至" + endStr;
        }
    }
}

/*
 * Formats course times as a weekday label or today, an HH:mm-HH:mm range, and a day-of-month
 * number.
 */
package com.prirator.android.mt.parent.util;

import android.text.format.DateUtils;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CourseTimeUtil {
    /**
     * Indexed by Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday) and shifted so the week starts
     * on Monday: MONDAY (2) maps to course_day_1 and SUNDAY (1) to course_day_7; slot 0 is unused.
     */
    private static final int DAY_IDS[] = {0, R.string.course_day_7,
            R.string.course_day_1, R.string.course_day_2,
            R.string.course_day_3, R.string.course_day_4,
            R.string.course_day_5, R.string.course_day_6};

    private static boolean isToday(long timestamp) {
        return DateUtils.isToday(timestamp);// 与System.currentTimeMillis()

    }
    public static String getDisplayDayOfWeek(long timestamp) {
        final String dayTime;
        // Only today gets its own label; any other date, however far away, shows its weekday.
        if (isToday(timestamp)) {
            dayTime = MTApplication.getContext().getString(R.string.msg_time_today);
        } else {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            dayTime = MTApplication.getContext().getString(DAY_IDS[calendar.get(Calendar.DAY_OF_WEEK)]);
        }
        return dayTime;
    }
    public static String getDisplayTime(long timestampStart, long timestampEnd) {
        // A new format on each call keeps this method free of shared state; e.g. 8:00 to 8:45
        // gives "08:00-08:45".
        final DateFormat format = new SimpleDateFormat("HH:mm");
        String timeStart = format.format(new Date(timestampStart));
        String timeEnd = format.format(new Date(timestampEnd));

        return timeStart+"-"+timeEnd;
    }
    public static String getDisplayDayOfMonth(long timestamp) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
       // No zero padding, so the 5th gives "5".
       return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

}

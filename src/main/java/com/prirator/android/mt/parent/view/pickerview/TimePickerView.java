/*
 * Builds a date or time picker from five WheelView columns and turns the chosen items back into a
 * Date. In QUES_HOUR_MIN only the hour and minute wheels are visible; in the other types only the
 * three date wheels are. All five are filled in every type. The selected Calendar holds the last
 * date given to setTime or submitted, and onSubmit copies it and overwrites only the visible
 * fields, so the hidden half keeps its earlier value. Scrolling the year or month wheel rebuilds
 * the month and day lists through bindDate, which also stops QUES_YEAR_MONTH_DAY at today.
 */
package com.prirator.android.mt.parent.view.pickerview;

import android.content.Context;
import android.view.View;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.pickerview.adapter.NumericWheelAdapter;
import com.prirator.android.mt.parent.view.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：年月日，或时分。
 * QUES_开头的类型用于"问题发生时间"：不能选今天之后的日期。
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        /** 年月日 */
        YEAR_MONTH_DAY,
        /** 年月日，最晚到今天 */
        QUES_YEAR_MONTH_DAY,
        /** 时分 */
        QUES_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Default inclusive year range; currentYear maps wheel index 0 to startYear, so index 5 is
     * startYear + 5.
     */
    public static final int DEFAULT_START_YEAR = 1900;
    public static final int DEFAULT_END_YEAR = 2100;

    private final Type type;
    /** Minutes between two items of the minute wheel. */
    private int minuteInterval;
    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;

    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHour;
    private final WheelView wvMinute;

    /** Date part kept when only hours and minutes are shown. */
    private final Calendar selected = Calendar.getInstance();
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        this(context, type, 1);
    }

    /**
     * @param minuteInterval 分钟滚轮的间隔（分钟），小于1按1
     */
    public TimePickerView(Context context, Type type, int minuteInterval) {
        super(context);
        this.type = type;
        // Values below 1 become 1, so 0 or -5 give a minute wheel of 0 to 59 in steps of 1.
        this.minuteInterval = minuteInterval < 1 ? 1 : minuteInterval;
        wvYear = addWheel();
        wvMonth = addWheel();
        wvDay = addWheel();
        wvHour = addWheel();
        wvMinute = addWheel();
        wvYear.setLabel(context.getString(R.string.vw_picker_year));
        wvMonth.setLabel(context.getString(R.string.vw_picker_month));
        wvDay.setLabel(context.getString(R.string.vw_picker_day));
        wvHour.setLabel(context.getString(R.string.vw_picker_hour));
        wvMinute.setLabel(context.getString(R.string.vw_picker_minute));
        // Only QUES_HOUR_MIN hides the date wheels; both year/month/day types show them.
        boolean showDate = type != Type.QUES_HOUR_MIN;
        wvYear.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvMonth.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvDay.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvHour.setVisibility(showDate ? View.GONE : View.VISIBLE);
        wvMinute.setVisibility(showDate ? View.GONE : View.VISIBLE);

        WheelView.OnItemSelectedListener dateChanged = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The month and day ranges depend on the year and month.
                bindDate(currentYear(), currentMonth(), currentDay());
            }
        };
        // The day wheel has no listener because picking a day changes no other wheel's range.
        // bindDate calls setAdapter and setCurrentItem, which do not fire the listener, so
        // rebinding here does not loop.
        wvYear.setOnItemSelectedListener(dateChanged);
        wvMonth.setOnItemSelectedListener(dateChanged);
        // Fills every wheel with the current time, so each has an adapter before the caller's
        // first setTime.
        setTime(new Date());
    }

    /**
     * 可选的年份范围（含两端）
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        // An end before the start is raised to the start, so setRange(a, b) with b below a allows
        // only year a.
        this.endYear = Math.max(startYear, endYear);
        // Rebinds from the selected Calendar, not from the wheels, and clamps that date into the
        // new range.
        bindDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH) + 1, selected.get(Calendar.DAY_OF_MONTH));
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date falls back to now.
        if (date != null) {
            calendar.setTime(date);
        }
        // Stored before the wheels are bound, so setRange and onSubmit later start from this
        // value.
        selected.setTime(calendar.getTime());
        bindDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // This adapter starts at 0 with step 1, so an item's index equals its hour.
        wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        NumericWheelAdapter minutes = new NumericWheelAdapter(0, 59, minuteInterval);
        wvMinute.setAdapter(minutes);
        // indexOf rounds down to the nearest listed minute: with interval 15, minute 37 gives
        // index 2, shown as 30.
        wvMinute.setCurrentItem(minutes.indexOf(calendar.get(Calendar.MINUTE)));
    }

    /**
     * @param minuteInterval 同时改变分钟滚轮的间隔
     */
    public void setTime(Date date, int minuteInterval) {
        // Set before delegating because setTime builds the minute adapter from this field.
        this.minuteInterval = minuteInterval < 1 ? 1 : minuteInterval;
        setTime(date);
    }

    public void setCyclic(boolean cyclic) {
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHour.setCyclic(cyclic);
        wvMinute.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    private int currentYear() {
        // Valid because bindDate always gives the year wheel an adapter that starts at startYear
        // with step 1.
        return startYear + wvYear.getCurrentItem();
    }

    private int currentMonth() {
        // The month and day wheels start at 1, so index 0 is month or day 1.
        return 1 + wvMonth.getCurrentItem();
    }

    private int currentDay() {
        return 1 + wvDay.getCurrentItem();
    }

    /**
     * Fills the year, month and day wheels for the given date, keeping it inside the allowed
     * range (and not after today for QUES_YEAR_MONTH_DAY).
     */
    private void bindDate(int year, int month, int day) {
        // These are the upper ends of the year and month wheels; they drop below endYear and 12
        // only in QUES_YEAR_MONTH_DAY.
        int lastYear = endYear;
        int lastMonthOfYear = 12;
        Calendar today = Calendar.getInstance();
        boolean notAfterToday = type == Type.QUES_YEAR_MONTH_DAY;
        if (notAfterToday) {
            // Caps at today's year, kept within startYear..endYear. If the whole range lies before
            // today the cap is endYear; if it lies after today the cap is startYear.
            lastYear = Math.max(startYear, Math.min(endYear, today.get(Calendar.YEAR)));
        }
        year = Math.max(startYear, Math.min(lastYear, year));
        if (notAfterToday && year == today.get(Calendar.YEAR)) {
            lastMonthOfYear = today.get(Calendar.MONTH) + 1;
        }
        month = Math.max(1, Math.min(lastMonthOfYear, month));
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.clear();
        // Day 1 of the chosen month supplies the month's length. February of a non-leap year gives
        // 28, so a requested day 31 is clamped to 28 below.
        monthCalendar.set(year, month - 1, 1);
        int lastDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In today's month for QUES_YEAR_MONTH_DAY the day wheel ends at today; on the 10th it
        // lists 1 to 10.
        if (notAfterToday && year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1) {
            lastDay = today.get(Calendar.DAY_OF_MONTH);
        }
        day = Math.max(1, Math.min(lastDay, day));

        // Each adapter is replaced before its item is set, so setCurrentItem clamps against the
        // new list length.
        wvYear.setAdapter(new NumericWheelAdapter(startYear, lastYear));
        wvYear.setCurrentItem(year - startYear);
        wvMonth.setAdapter(new NumericWheelAdapter(1, lastMonthOfYear));
        wvMonth.setCurrentItem(month - 1);
        wvDay.setAdapter(new NumericWheelAdapter(1, lastDay));
        wvDay.setCurrentItem(day - 1);
    }

    @Override
    protected void onSubmit() {
        // With no listener the wheels are not read and selected keeps its old value.
        if (timeSelectListener == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Starting from selected keeps the half of the date this type does not show.
        calendar.setTime(selected.getTime());
        if (type == Type.QUES_HOUR_MIN) {
            NumericWheelAdapter minutes = (NumericWheelAdapter) wvMinute.getAdapter();
            calendar.set(Calendar.HOUR_OF_DAY, wvHour.getCurrentItem());
            // The minute wheel may have a step, so its index is turned back into a minute through
            // the adapter: index 2 with step 15 is minute 30.
            calendar.set(Calendar.MINUTE, minutes.getItem(wvMinute.getCurrentItem()));
        } else {
            // The month goes back to Calendar's zero-based form; hour and minute stay as in
            // selected.
            calendar.set(currentYear(), currentMonth() - 1, currentDay());
        }
        // Seconds and milliseconds are zeroed so the result falls exactly on the chosen minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        // Stored so a later setRange or submit starts from the value just reported.
        selected.setTime(date);
        timeSelectListener.onTimeSelect(date);
    }
}

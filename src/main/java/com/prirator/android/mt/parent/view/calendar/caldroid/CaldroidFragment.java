/*
 * Shows one month as a grid of whole weeks, changed by the previous and next buttons or by a
 * horizontal fling on the grid. Settings are read from the arguments in onCreate, falling back to
 * the current month when month or year is missing or out of range; the views are built in
 * onCreateView and filled in onViewCreated through showMonth. showMonth rebuilds monthDates, which
 * the adapter and both click listeners index by grid position, then redraws and calls the
 * listener. validDates holds date-only values and every lookup strips the time the same way, so
 * only the calendar day decides whether a cell is enabled.
 */
package com.prirator.android.mt.parent.view.calendar.caldroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * 月历Fragment（精简的Caldroid）：标题带上/下月按钮，可左右滑动翻月。
 * 只有通过addValidDates加入的日期可点，点击回调{@link CaldroidListener#onSelectDate}；
 * 每次显示新的月份回调{@link CaldroidListener#onChangeMonth}（首次显示也会回调），宿主据此补充可点日期。
 * <p>
 * 参数（setArguments）："month"(1-12)、"year"、"enableSwipe"、"sixWeeksInCalendar"、"startDayOfWeek"。
 */
public class CaldroidFragment extends Fragment {

    /** 每周第一天的取值，与java.util.Calendar和date4j一致 */
    public static final int SUNDAY = 1;
    public static final int MONDAY = 2;
    public static final int TUESDAY = 3;
    public static final int WEDNESDAY = 4;
    public static final int THURSDAY = 5;
    public static final int FRIDAY = 6;
    public static final int SATURDAY = 7;

    /**
     * Argument keys read in onCreate.
     */
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String ENABLE_SWIPE = "enableSwipe";
    public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    public static final String START_DAY_OF_WEEK = "startDayOfWeek";

    /**
     * -1 marks month and year as not given; onCreate replaces them with the current month.
     */
    private int month = -1;
    private int year = -1;
    private boolean enableSwipe = true;
    private boolean sixWeeksInCalendar = true;
    private int startDayOfWeek = SUNDAY;

    /** Dates that can be picked, kept as date-only DateTimes. */
    private final Set<DateTime> validDates = new HashSet<DateTime>();
    /**
     * Cell dates in display order; grid position n shows monthDates.get(n), so it must be rebuilt
     * before the adapter is refreshed.
     */
    private final List<DateTime> monthDates = new ArrayList<DateTime>();

    /**
     * May be null; every call site checks it.
     */
    private CaldroidListener caldroidListener;
    /**
     * monthTitleTv and dateAdapter stay null until onCreateView, and refreshView does nothing
     * while they are null.
     */
    private TextView monthTitleTv;
    private DateGridAdapter dateAdapter;

    /**
     * Must be set before onViewCreated to receive the first onChangeMonth and
     * onCaldroidViewCreated, which are skipped while it is null.
     */
    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    /**
     * 加入可点日期（元素为java.util.Date或date4j DateTime），并刷新显示
     */
    public void addValidDates(Collection<?> dates) {
        // A null collection adds nothing and skips the refresh.
        if (dates == null) {
            return;
        }
        // Elements that are neither DateTime nor Date are skipped without notice.
        for (Object date : dates) {
            if (date instanceof DateTime) {
                DateTime dateTime = (DateTime) date;
                // Rebuilt as date-only so that a DateTime carrying a time equals the date-only
                // keys isValidDate looks up.
                validDates.add(DateTime.forDateOnly(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay()));
            } else if (date instanceof Date) {
                validDates.add(CalendarHelper.convertDateToDateTime((Date) date));
            }
        }
        // Before the view exists this redraws nothing; the dates stay in the set and show once the
        // month is first drawn.
        refreshView();
    }

    /**
     * Normalises the lookup the same way addValidDates normalises what it stores.
     */
    private boolean isValidDate(DateTime dateTime) {
        return validDates.contains(DateTime.forDateOnly(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            month = args.getInt(MONTH, -1);
            year = args.getInt(YEAR, -1);
            enableSwipe = args.getBoolean(ENABLE_SWIPE, true);
            sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
            startDayOfWeek = args.getInt(START_DAY_OF_WEEK, SUNDAY);
            // Out-of-range values fall back to Sunday because getWeekdayTitles and getFullWeeks
            // assume 1..7.
            if (startDayOfWeek < SUNDAY || startDayOfWeek > SATURDAY) {
                startDayOfWeek = SUNDAY;
            }
        }
        // Either value being invalid replaces both; for example month 13 with year 2020 shows the
        // current month and year in the default time zone.
        if (month < 1 || month > 12 || year < 0) {
            DateTime today = DateTime.today(TimeZone.getDefault());
            month = today.getMonth();
            year = today.getYear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vw_caldroid, container, false);
        monthTitleTv = (TextView) view.findViewById(R.id.vw_caldroid_month_title);
        view.findViewById(R.id.vw_caldroid_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });
        view.findViewById(R.id.vw_caldroid_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });

        GridView weekdayGv = (GridView) view.findViewById(R.id.vw_caldroid_weekday_gv);
        // The header is built once here, so startDayOfWeek must be final by now; it is only read
        // from arguments in onCreate.
        weekdayGv.setAdapter(new WeekdayArrayAdapter(getActivity(), R.layout.vw_caldroid_weekday_item, getWeekdayTitles()));

        GridView dateGv = (GridView) view.findViewById(R.id.vw_caldroid_dates_gv);
        dateAdapter = new DateGridAdapter(getActivity());
        dateGv.setAdapter(dateAdapter);
        dateGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only valid dates reach the listener, converted to local midnight of that day.
                DateTime dateTime = monthDates.get(position);
                if (caldroidListener != null && isValidDate(dateTime)) {
                    caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(dateTime), view);
                }
            }
        });
        dateGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true only when the long click went to the listener, so presses on other
                // cells are left unconsumed.
                DateTime dateTime = monthDates.get(position);
                if (caldroidListener != null && isValidDate(dateTime)) {
                    caldroidListener.onLongClickDate(CalendarHelper.convertDateTimeToDate(dateTime), view);
                    return true;
                }
                return false;
            }
        });
        if (enableSwipe) {
            // Each touch on the grid goes to the detector, and its result is returned as the touch
            // listener's result.
            final GestureDetector detector = new GestureDetector(getActivity(), new SwipeListener());
            dateGv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreate because refreshView needs the views; as a result
        // onChangeMonth fires before onCaldroidViewCreated.
        showMonth(month, year);
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    private void prevMonth() {
        // January steps back to December of the previous year.
        if (month == 1) {
            showMonth(12, year - 1);
        } else {
            showMonth(month - 1, year);
        }
    }

    private void nextMonth() {
        // December steps forward to January of the next year.
        if (month == 12) {
            showMonth(1, year + 1);
        } else {
            showMonth(month + 1, year);
        }
    }

    /**
     * 显示指定月份（month为1-12），并回调onChangeMonth
     */
    private void showMonth(int month, int year) {
        // Stored before the grid is rebuilt, because the adapter compares each cell with this
        // month to choose its colour.
        this.month = month;
        this.year = year;
        monthDates.clear();
        // With sixWeeksInCalendar the grid always has 42 cells; otherwise just enough whole weeks
        // to cover the month.
        monthDates.addAll(CalendarHelper.getFullWeeks(month, year, startDayOfWeek, sixWeeksInCalendar));
        refreshView();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    /**
     * 重画标题和日期格子
     */
    private void refreshView() {
        if (monthTitleTv == null || dateAdapter == null) {
            return;
        }
        // The title format gets the year first, then the month number.
        monthTitleTv.setText(getString(R.string.vw_caldroid_month_title, year, month));
        dateAdapter.notifyDataSetChanged();
    }

    private List<String> getWeekdayTitles() {
        String[] names = getResources().getStringArray(R.array.vw_caldroid_weekdays);
        List<String> titles = new ArrayList<String>(Arrays.asList(names));
        // names start with Sunday; rotate so the configured first day comes first
        List<String> rotated = new ArrayList<String>(7);
        for (int i = 0; i < 7; i++) {
            // Rotates the names by startDayOfWeek - 1: with MONDAY (2), indices 1..6 then 0 give
            // Monday first and Sunday last. The array must hold at least seven names.
            rotated.add(titles.get((startDayOfWeek - 1 + i) % 7));
        }
        return rotated;
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Both thresholds are raw pixels and pixels per second, not scaled by screen density.
         */
        private static final int MIN_DISTANCE = 100;
        private static final int MIN_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The detector can pass a null start event, so such flings are ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // The motion must be mostly horizontal, longer than 100px, and faster than 100px/s
            // horizontally.
            if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
                // A leftward fling (dx < 0) moves on to the next month; a rightward one goes back.
                if (dx < 0) {
                    nextMonth();
                } else {
                    prevMonth();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * One cell per date: days of other months are faint, dates that are not valid are grey, and
     * today is marked.
     */
    private class DateGridAdapter extends BaseAdapter {
        private final Context context;

        DateGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return monthDates.size();
        }

        @Override
        public Object getItem(int position) {
            return monthDates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Invalid dates report disabled, so the grid treats their cells as not clickable; the
            // click listeners still check isValidDate themselves.
            return isValidDate(monthDates.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are always TextViews made by this method, so the cast holds.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setHeight(context.getResources().getDimensionPixelSize(R.dimen.vw_caldroid_cell_height));
            }
            DateTime dateTime = monthDates.get(position);
            cell.setText(String.valueOf(dateTime.getDay()));
            // Comparing only the month number is enough, because a grid of at most 42 days cannot
            // reach the same month of another year.
            boolean inMonth = dateTime.getMonth() == month;
            boolean valid = isValidDate(dateTime);
            int color;
            // Days of other months take the faint colour even when they are valid dates.
            if (!inMonth) {
                color = R.color.vw_caldroid_other_month;
            } else if (valid) {
                color = R.color.vw_caldroid_valid;
            } else {
                color = R.color.vw_caldroid_invalid;
            }
            cell.setTextColor(context.getResources().getColor(color));
            boolean today = dateTime.isSameDayAs(DateTime.today(TimeZone.getDefault()));
            // Resource 0 clears the marker left on a recycled cell that showed today before.
            cell.setBackgroundResource(today ? R.drawable.vw_caldroid_today_bg : 0);
            return cell;
        }
    }
}

/*
 * Shows a month calendar in a bottom dialog and reports a tapped date back to the hosting
 * SignRecordActivity. onCreate reads the student id from the fragment arguments. onCreateView
 * embeds a CaldroidFragment as a child fragment, and onCreateDialog sizes the window to fit a
 * six-row month grid. Whenever the calendar reports a month change, the listener passes that
 * month's days, cut off at today, to addValidDates. Selecting a date dismisses the dialog and
 * forwards the id and date to the activity.
 */
package com.prirator.android.mt.parent.activity.anbao.sign;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.view.calendar.caldroid.CaldroidFragment;
import com.prirator.android.mt.parent.view.calendar.caldroid.CaldroidListener;
import com.prirator.android.mt.parent.view.calendar.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SignCalendarFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "SignCalendarFragment";
    // calendar
    private CaldroidFragment mCaldroidFragment;
    private String studentId;

    /**
     * Sets no arguments. The caller must attach a Bundle with a "studentId" key before the
     * fragment is created, because onCreate reads it unconditionally.
     */
    public static SignCalendarFragment getInstance() {
        return new SignCalendarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so studentId is already set by the time the date listener can
        // fire.
        studentId = getArguments().getString("studentId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_calendar_dialog, container, false);
        setCaldroid();
        return content;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CalendarDialogStyle);
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.calendar_dialog_view, null));
        setDialogSize(dialog);
        return dialog;
    }

    /**
     * Seven columns share the screen width minus 6 px, and six rows sit under a 68dp header plus 2
     * px and 5 px strips, so each row is as tall as one column is wide. Example: a 1080 px screen
     * gives (1080 - 6) / 7 = 153 px per cell, so height = dip2px(68) + 2 + 918 + 5 = dip2px(68) +
     * 925 px.
     */
    private void setDialogSize(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with full screen width anchors the dialog to the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        lp.width = DensityUtil.getXScreenpx(getActivity());
        int gridHeith = (lp.width - 6) / 7;
        int titleHeight = 2;
        int indicatorHeight = 5;
        lp.height = DensityUtil.dip2px(getContext(), 68) + titleHeight + gridHeith * 6 + indicatorHeight;
        window.setAttributes(lp);
    }

    private void setCaldroid() {
        mCaldroidFragment = new CaldroidFragment();
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        // Calendar.MONTH is zero-based while these arguments use 1 to 12, hence the +1; the
        // calendar opens on the current month.
        args.putInt("month", calendar.get(Calendar.MONTH) + 1);
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        // Always six weeks, which matches the six grid rows assumed by setDialogSize.
        args.putBoolean("sixWeeksInCalendar", true);
        args.putInt("startDayOfWeek", CaldroidFragment.SUNDAY);

        mCaldroidFragment.setArguments(args);

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.add(R.id.container_calendar, mCaldroidFragment, "CaldroidFragment");
        t.commit();

        CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Dismisses before forwarding. A host of any type other than SignRecordActivity
                // gets no callback.
                dismiss();
                if(getActivity() instanceof SignRecordActivity) {
                    ((SignRecordActivity) getActivity()).onDateSelected(studentId, date);
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Runs for every month shown, including swipes, so each visited month adds its own
                // dates; nothing here removes dates added for earlier months.
                mCaldroidFragment.addValidDates(constructCalendarModel(month, year));
            }
        };
        mCaldroidFragment.setCaldroidListener(listener);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 通过年月计算所有日期
     * @param month
     * @param year
     */
    private ArrayList<DateTime> constructCalendarModel(int month, int year) {
        // The returned list holds one DateTime per allowed day: every day of past months, days 1
        // through today for the current month, and nothing for later months. Example: if today is
        // the 15th, the current month yields 15 entries and next month yields none.
        ArrayList<DateTime> disabledDate = new ArrayList<>();
        Calendar nowTime = Calendar.getInstance();
        int nowYear = nowTime.get(Calendar.YEAR);
        int nowMonth = nowTime.get(Calendar.MONTH) + 1;
        int nowDay = nowTime.get(Calendar.DAY_OF_MONTH);
        Calendar targetTime = Calendar.getInstance();
        // keep the day valid so setting the month cannot roll over
        targetTime.set(Calendar.DAY_OF_MONTH, 1);
        targetTime.set(Calendar.YEAR, year);
        targetTime.set(Calendar.MONTH, month - 1);
        // future years have no dates
        if(year > nowYear) {
            return disabledDate;
        }
        int dayMax = targetTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A past year, or an earlier month of this year, keeps getActualMaximum as its last day.
        if(year == nowYear) {
            // current month ends today, later months have no dates
            if(month == nowMonth) {
                dayMax = nowDay;
            } else if(month >= nowMonth) {
                return disabledDate;
            }
        }
        for(int day = 1; day <= dayMax; day++) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(year).append("-");
            // Zero-padding makes the string match the yyyy-MM-dd pattern, for example month 3 and
            // day 7 become "-03-07" after the year.
            if(month < 10) {
                buffer.append("0");
            }
            buffer.append(month).append("-");
            if(day < 10) {
                buffer.append("0");
            }
            buffer.append(day);
            DateTime dateTime = CalendarHelper.getDateTimeFromString(buffer.toString(), "yyyy-MM-dd");
            disabledDate.add(dateTime);
        }
        return disabledDate;
    }
}

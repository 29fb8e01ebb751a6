/*
 * Shows a bottom-anchored dialog with a month calendar for one child, marks the days the server
 * reports, and lets the user pick a date. onCreate reads the child id from the arguments, and
 * onCreateView embeds a CaldroidFragment and attaches a listener. On each month change the
 * listener builds year-month keys for the shown month and its two neighbours and requests the keys
 * that are not in requestedDates. The response is turned into Date objects and passed to the
 * calendar on the UI thread. Picking a date dismisses the dialog and forwards the date to the
 * hosting ChildCourseActivity.
 */
package com.prirator.android.mt.parent.activity.mycourse.list;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CalendarResult;
import com.prirator.android.mt.parent.bean.mycourse.CalendarValueEntity;
import com.prirator.android.mt.parent.bridge.BridgeFactory;
import com.prirator.android.mt.parent.bridge.http.OkHttpManager;
import com.prirator.android.mt.parent.bridge.session.UserSession;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.view.calendar.caldroid.CaldroidFragment;
import com.prirator.android.mt.parent.view.calendar.caldroid.CaldroidListener;
import com.prirator.android.mt.parent.view.calendar.caldroid.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "CalendarDialogFragment";

    //已经请求过的日期(eg.2017-1),不包含日
    private Set<String> requestedDates = new HashSet<>();
    //孩子id
    private String mChildId;

    private CaldroidFragment mCaldroidFragment;

    /**
     * Sets no arguments. The caller must attach a bundle carrying childId before the fragment is
     * created, because onCreate reads it.
     */
    public static CalendarDialogFragment getInstance() {
        CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
        return calendarDialogFragment;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here. The id read here is sent with every calendar
        // request.
        mChildId = getArguments().getString("childId");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        Dialog dialog = new Dialog(getActivity(), R.style.CalendarDialogStyle);
        // The layout is inflated without a parent, so its root layout params are not applied, and
        // setDialogSize sets the window size instead.
        View daoglView = getActivity().getLayoutInflater().inflate(R.layout.calendar_dialog_view, null);
        dialog.setContentView(daoglView);
        setDialogSize(dialog);
        return dialog;
    }

    private void setDialogSize(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is pinned to the bottom and stretched to the screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = DensityUtil.getXScreenpx(getActivity());

        // Example: a 1080px-wide screen gives (1080-6)/7 = 153 with integer division.
        int cellWidth = (lp.width-6)/7;//第一个数是线宽，第二个数是列数
        // The height is dip2px(68.0f) plus 2 and 5 pixels, plus six rows that are each as tall as
        // a cell is wide, matching the six-week grid set in setCaldroid. With the 153px cell
        // above, that comes to dip2px(68.0f) + 925.
        lp.height = DensityUtil.dip2px(68.0f)+2+6*cellWidth+5;
        dialogWindow.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_calendar_dialog, container, false);
        // The child transaction is only committed here, not run at once, so it executes after this
        // view exists and R.id.container_calendar can be found.
        setCaldroid();
        return view;
    }

    /**
     * 初始化CaldroidFragment
     */
    private void setCaldroid() {
        //Caldroid自带的Fragment
        mCaldroidFragment = new CaldroidFragment();
        Bundle bundle = new Bundle();
        Calendar calendar = Calendar.getInstance();
        //配置日历必要参数
        bundle.putInt("month", calendar.get(Calendar.MONTH) + 1);
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putBoolean("enableSwipe", true);
        // Six weeks are always shown, and the dialog height in setDialogSize leaves room for them.
        bundle.putBoolean("sixWeeksInCalendar", true);
        bundle.putInt("startDayOfWeek", CaldroidFragment.SUNDAY);
        mCaldroidFragment.setArguments(bundle);
        //添加到Fragment并提交事物
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.add(R.id.container_calendar, mCaldroidFragment, "CaldroidFragment");
        t.commit();
        //最后给CaldroidFragment加监听
        final CaldroidListener caldroidListener = new CaldroidListener() {
            //点击日期事件
            @Override
            public void onSelectDate(Date date, View view) {
                Log.d(TAG, "setCaldroid-->onSelectDate:" + date.toString());
                // Dismisses the dialog before forwarding the date. The cast means this dialog
                // works only when ChildCourseActivity hosts it.
                dismiss();
                ((ChildCourseActivity)getActivity()).onDateSelected(date);
            }
            //切换月份事件
            @Override
            public void onChangeMonth(int month, int year) {
                Log.d(TAG, "setCaldroid-->onChangeMonth:" + month + " " + year);
                // Keys are unpadded. For example, month 5 gives year-5, the next key year-6 and
                // the previous key year-4.
                String text = String.valueOf(year) + "-" + String.valueOf(month);//当前月
                String nextTxt = String.valueOf(year) + "-" + String.valueOf(month + 1);//下月
                String lastTxt = String.valueOf(year) + "-" + String.valueOf(month - 1);//上月
                // Only keys missing from requestedDates go into this list, so a month already
                // recorded there is not asked for again.
                List<String> needReqMonths = new ArrayList<>();
                if (!requestedDates.contains(text)) {
                    needReqMonths.add(text);
                }
                if (!requestedDates.contains(nextTxt)) {
                    needReqMonths.add(nextTxt);
                }
                if (!requestedDates.contains(lastTxt)) {
                    needReqMonths.add(lastTxt);
                }
                // No request is sent when all three keys are already known.
                if (needReqMonths.size() > 0) {//如果请求的不是全部的,三个日期为一个组合去重
                    String[] args = new String[needReqMonths.size()];
                    requestCalendarDate(needReqMonths.toArray(args));
                }
            }
        };
        mCaldroidFragment.setCaldroidListener(caldroidListener);
    }

    private void requestCalendarDate(String... dates) {
        // The HTTP bridge is looked up in BridgeFactory by its string key and cast to
        // OkHttpManager.
        OkHttpManager httpUtil = (OkHttpManager) BridgeFactory.getBridge("com.prirator.android.mt.parent.HTTP", MTApplication.getContext());
        UserSession userSession = UserSession.getInstance();
        //封装参数
        List<Param> params = new ArrayList<>();
        // Each month key becomes its own dates[] parameter, so one request covers up to three
        // months.
        for (int i = 0; i < dates.length; i++) {
            params.add(new Param("dates[]", dates[i]));
        }
        params.add(new Param("token", userSession.getEduToken()));
        params.add(new Param("childId", mChildId));
        //请求获取日历数据
        httpUtil.requestAsyncGet(APPConfiguration.getTeachingSnapCal(), new ITRequestResult<CalendarValueEntity>() {
            @Override
            public void onSuccessful(CalendarValueEntity bean) {
                final List<CalendarResult> results = bean.getList();
                // A missing or empty list leaves the calendar unchanged.
                if (results == null || results.size() == 0) {
                    return;
                }

                final ArrayList<Date> dateTimes = new ArrayList<>();
                for (CalendarResult result : results) {

                    String year = result.getYear();
                    // The month arrives as a string and is parsed with Integer.valueOf only to
                    // decide the padding, so a non-numeric month throws here.
                    String months = result.getMonths();

                    List<Date> mDateTimes = new ArrayList<>();

                    for (Integer day : result.getDays()) {
                        StringBuilder dayBuilder = new StringBuilder();
                        dayBuilder.append(year);
                        dayBuilder.append("-");
                        // Zero-pads the month and the day so the string matches yyyy-MM-dd. For
                        // example, month 3 and day 7 of year Y give Y-03-07.
                        if (Integer.valueOf(months) < 10) {
                            dayBuilder.append("0");
                        }
                        dayBuilder.append(result.getMonths());
                        dayBuilder.append("-");
                        if (day < 10) {
                            dayBuilder.append("0");
                        }
                        dayBuilder.append(day);

                        String dateStr = dayBuilder.toString();
                        Date date = CalendarHelper.getDateFromString(dateStr, "yyyy-MM-dd");
                        mDateTimes.add(date);
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append(year);
                    if (Integer.valueOf(months) < 10) {
                        sb.append("0");
                    }
                    sb.append(result.getMonths());

                    dateTimes.addAll(mDateTimes);
                }
                //更新UI
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCaldroidFragment.addValidDates(dateTimes);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorModel, int errorCode, CalendarValueEntity bean) {

            }

            @Override
            public void onCompleted() {

            }
        }, CalendarValueEntity.class, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}

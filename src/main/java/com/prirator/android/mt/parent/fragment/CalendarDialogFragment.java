/*
 * Bottom-anchored dialog showing a month calendar for one child, where picking a day closes the
 * dialog and passes the date to the host activity. onCreate reads the child id, onCreateDialog
 * sizes the window, and onCreateView embeds a calendar child fragment whose listener drives the
 * rest. Each month change asks the server for the shown month and its two neighbours unless they
 * were already loaded. The response callback runs off the main thread, turns the returned year,
 * month and day lists into dates, and posts them to the calendar as valid dates on the UI thread.
 */
package com.prirator.android.mt.parent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.ChildCourseActivity;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.model.CalendarResult;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.view.calendar.caldroid.CaldroidFragment;
import com.prirator.android.mt.parent.view.calendar.caldroid.CaldroidListener;
import com.prirator.android.mt.parent.view.calendar.caldroid.CalendarHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class CalendarDialogFragment extends DialogFragment implements View.OnClickListener {

  public static final String TAG = CalendarDialogFragment.class.getSimpleName();
  
  private CaldroidFragment mCaldroidFragment;

  private String mChildId;
  
  /**
   * Holds keys such as "2024-3" (year, then unpadded month) for months the server answered with
   * code 0. It is synchronized because onChangeMonth reads it on the main thread while the HTTP
   * callback adds to it on a worker thread.
   */
  private Set<String> requestedDates = Collections.synchronizedSet(new HashSet<String>());
  
  public static CalendarDialogFragment getInstance() {
    return new CalendarDialogFragment();
  }
  
  public CalendarDialogFragment() {
    super();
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
    
    // getArguments() is null unless a bundle was set, and getInstance sets none, so the caller
    // must supply one with "childId" before the fragment is created.
    mChildId = getArguments().getString("childId");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Log.d(TAG, "onCreateDialog");

    Dialog dialog = new Dialog(getActivity(), R.style.CalendarDialogStyle);
    
    View view = getActivity().getLayoutInflater().inflate(R.layout.calendar_dialog_view, null);
    dialog.setContentView(view);

    setDialogSize(dialog);

    return dialog;
  }
  
  private void setDialogSize(Dialog dialog) {
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    window.setGravity(Gravity.BOTTOM);

    // Width is the full screen and also drives the height below. For 1080 px, (1080 - 6) / 7 is
    // 153 under integer division, so the six rows take 918 px on top of 68 dip converted to pixels
    // plus 7 px.
    lp.width = ActivityUtil.getScreenWidth(getContext());
    // header height plus six rows of square day cells
    lp.height = (int) (ActivityUtil.dip2px(getContext(), 68.0F) + 2.0F + (lp.width - 6) / 7 * 6 + 5.0F);
    
    window.setAttributes(lp);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");    
    View view = inflater.inflate(R.layout.fragment_calendar_dialog, container, false);
    setCaldroid();
    return view;
  }
  
  private void setCaldroid() {
    mCaldroidFragment = new CaldroidFragment();

    // Setup arguments
    Bundle args = new Bundle();

    final Calendar cal = Calendar.getInstance();
    // Calendar.MONTH counts from 0, so 1 is added; March is 2 here and is passed as 3.
    args.putInt("month", cal.get(Calendar.MONTH) + 1);
    args.putInt("year", cal.get(Calendar.YEAR));
    args.putBoolean("enableSwipe", true);
    args.putBoolean("sixWeeksInCalendar", true);
    args.putInt("startDayOfWeek", CaldroidFragment.SUNDAY);

    mCaldroidFragment.setArguments(args);

    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.add(R.id.container_calendar, mCaldroidFragment, "CaldroidFragment");
    fragmentTransaction.commit();
    
    final CaldroidListener caldroidListener = new CaldroidListener() {

      @Override
      public void onSelectDate(final Date date, final View view) {

        Log.d(TAG, "setCaldroid-->onSelectDate:" + date.toString());
        
        // The dialog is dismissed before the date is handed on. The host must be a
        // ChildCourseActivity, or the cast throws ClassCastException.
        CalendarDialogFragment.this.dismiss();
        ((ChildCourseActivity) getActivity()).onDateSelected(date);
      }

      @Override
      public void onChangeMonth(final int month, final int year) {
        Log.d(TAG, "setCaldroid-->onChangeMonth:" + month + " " + year);        
        
        // For onChangeMonth(3, 2024) the keys are "2024-3", "2024-4" and "2024-2", with no zero
        // padding. They must match this exact form to be found in requestedDates.
        String date1 = String.valueOf(year) + "-" + String.valueOf(month);
        String date2 = String.valueOf(year) + "-" + String.valueOf(month + 1);
        String date3 = String.valueOf(year) + "-" + String.valueOf(month - 1);
        List<String> dateList = new ArrayList<String>();
        
        if (!requestedDates.contains(date1)) {
          dateList.add(date1);
        }
        
        if (!requestedDates.contains(date2)) {
          dateList.add(date2);
        }
        
        if (!requestedDates.contains(date3)) {
          dateList.add(date3);
        }
       
        // No request is sent when all three months are already recorded, for example when swiping
        // back to a month that loaded earlier.
        if (dateList.size() > 0) {
          String[] array = new String[dateList.size()];
          requestCalendarDate(dateList.toArray(array));  
        }
      }

    };

    mCaldroidFragment.setCaldroidListener(caldroidListener);
    
  }
  
  /**
   * Sends a GET with one repeated dates[] parameter per month, plus the token and the child id.
   * The callback runs on the HTTP client's worker thread.
   */
  private void requestCalendarDate(final String... dates) {
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    for (String tempDate : dates) {
      params.add(new BasicNameValuePair("dates[]", tempDate));
    }
    params.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
    params.add(new BasicNameValuePair("childId", mChildId));
    
    OkHttpClientRequest.requestGet(APPConfiguration.getTeachingSnapCal(), params, new Callback() {

      // On a network failure nothing is recorded, so the same months are requested again on the
      // next month change.
      @Override
      public void onFailure(Request request, IOException exception) {
      }

      @Override
      public void onResponse(Response response) throws IOException {
        // A non-success body is closed here. On success, string() below reads the body and closes
        // it.
        if (!response.isSuccessful()) {
          response.body().close();
        }
        if (response.isSuccessful()) {
          String resultStr = response.body().string();
          
          JSONObject obj;
          try {
            obj = JSON.parseObject(resultStr);
          } catch (RuntimeException e) {
            // Unparseable JSON ends the callback without recording the months, so they are
            // requested again later.
            return;
          }
          int code = obj.getIntValue("code");
          
          switch (code) {
            case 0:
              
              // Months count as loaded on code 0 even when the value list is empty, so an empty
              // month is not asked for again.
              for (String tempDate : dates) {
                requestedDates.add(tempDate);  
              }
              
              List<CalendarResult> results = JSONObject.parseArray(obj.getString("value"), CalendarResult.class);
              
              if (results == null || results.size() == 0) {
                break;
              }
              
              final ArrayList<DateTime> dateTimes = new ArrayList<DateTime>();
              
              for (CalendarResult result : results) {
                String year = result.getYear();
                String month = result.getMonths();
                
                List<DateTime> dateTimeList = new ArrayList<DateTime>();
                for (int day : result.getDays()) {
                // Builds yyyy-MM-dd by zero-padding single digits. Year "2024", month "3", day 5
                // give "2024-03-05"; month "12", day 25 give "2024-12-25".
                StringBuilder sb = new StringBuilder();
                sb.append(year).append("-");
                if (Integer.valueOf(month) <10) {
                  sb.append("0");
                }
                sb.append(result.getMonths()).append("-");
                if (day < 10) {
                  sb.append("0");
                }
                sb.append(day);
                DateTime dateTime = CalendarHelper.getDateTimeFromString(sb.toString(), "yyyy-MM-dd");
                dateTimeList.add(dateTime);
              }
                            
              StringBuilder key = new StringBuilder();
              key.append(year);

              if (Integer.valueOf(month) < 10) {
                key.append("0");
              }
              
                key.append(result.getMonths());
                
                dateTimes.addAll(dateTimeList);
              }
              
              // The fragment may already be detached when the response arrives, so the activity is
              // checked before posting. addValidDates is then run on the UI thread, because views
              // may only be changed there.
              if (CalendarDialogFragment.this.getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    mCaldroidFragment.addValidDates(dateTimes);
                  }
                });
              }
              break;
            default:
              break;
          }
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
      switch (v.getId()) {
          
      }
  }

}

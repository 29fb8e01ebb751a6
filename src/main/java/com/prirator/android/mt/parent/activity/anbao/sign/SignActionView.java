/*
 * Builds a vertical stack of rows for one SignInfo. The constructor passes the record list to
 * constructDataAndView. That method first pairs the raw ActionRecords into SignGroupBean groups,
 * each holding a sign-in, a sign-out or both. It then inflates one item_sign_status row per group
 * and ends with a 30dp spacer. getItemCount reports how many groups were built, and
 * SignRecordAdapter reads it right after construction to pick row margins, so all the work happens
 * inside the constructor.
 */
package com.prirator.android.mt.parent.activity.anbao.sign;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.anbao.sign.ActionRecord;
import com.prirator.android.mt.parent.bean.anbao.sign.SignGroupBean;
import com.prirator.android.mt.parent.bean.anbao.sign.SignInfo;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Content is fixed at construction and nothing re-renders it later, so a changed SignInfo needs a
 * new instance.
 */
public class SignActionView extends LinearLayout {

    private Context context;
    private SignInfo bean;

    /**
     * Starts at 1 and is overwritten only when the record list is non-empty, so a null or empty
     * list still reports 1 while adding no rows, not even the spacer.
     */
    private int count = 1;

    public SignActionView(Context context, SignInfo bean) {
        super(context);
        this.context = context;
        this.bean = bean;
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        constructDataAndView(bean);
    }

    public int getItemCount() {
        return count;
    }

    /**
     * Pairing walks the records in list order. i holds the index of the last group added, and
     * lastRecord holds the previous record of any type. Example: types 0,1,0,0,1,1 give four
     * groups: in+out, in alone, in+out, then out alone.
     */
    private void constructDataAndView(final SignInfo bean) {
        List<ActionRecord> rawList = bean.getList();
        if(rawList == null || rawList.size() == 0) {
            return;
        }
        List<SignGroupBean> groupList = new ArrayList<>();
        int i = -1;
        ActionRecord lastRecord = null;
        for(ActionRecord action : rawList) {
            // Types other than 0, 1 and 9 add no group but still become lastRecord at the end of
            // the loop, so a sign-out right after one of them starts its own group.
            int type = action.getAttendanceActionType();
            if(type == 0) {
                // sign in starts a new group
                SignGroupBean itemBean = new SignGroupBean();
                itemBean.setSignIn(action);
                groupList.add(itemBean);
                i++;
            } else if(type == 1) {
                // sign out joins the preceding sign in, otherwise starts its own group
                if(lastRecord == null) {
                    SignGroupBean itemBean = new SignGroupBean();
                    itemBean.setSignOut(action);
                    groupList.add(itemBean);
                    i++;
                } else if(lastRecord.getAttendanceActionType() == 0) {
                    SignGroupBean preBean = groupList.get(i);
                    preBean.setSignOut(action);
                } else {
                    SignGroupBean itemBean = new SignGroupBean();
                    itemBean.setSignOut(action);
                    groupList.add(itemBean);
                    i++;
                }
            } else if(type == 9) {
                SignGroupBean itemBean = new SignGroupBean();
                itemBean.setSignIn(action);
                groupList.add(itemBean);
                i++;
            }
            lastRecord = action;
        }
        count = groupList.size();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(SignGroupBean groupItem : groupList) {
            View view = layoutInflater.inflate(R.layout.item_sign_status, null);
            TextView tvSignIn = (TextView) view.findViewById(R.id.tv_sign_in_time);
            TextView tvSignOut = (TextView) view.findViewById(R.id.tv_sign_out_time);
            // SignIn
            if(groupItem.getSignIn() == null) {
                // INVISIBLE rather than GONE keeps the empty slot's space, so sign-in and sign-out
                // texts stay in their columns across rows.
                tvSignIn.setVisibility(View.INVISIBLE);
            } else {
                tvSignIn.setVisibility(View.VISIBLE);
                // An upload time of 0 shows the abnormal text instead of a time. The sign-out
                // branch below has no such check and formats whatever value it holds.
                if(groupItem.getSignIn().getUploadTimeData() == 0) {
                    // is abnormal
                    String signInDate = context.getString(R.string.sign_abnormal);
                    tvSignIn.setText(signInDate);
                    tvSignIn.setTextColor(ContextCompat.getColor(context, R.color.atten_abnormal_text_color));
                } else {
                    String signInDate = TimeHelper.getFormatTime(groupItem.getSignIn().getUploadTimeData(), "HH:mm");
                    tvSignIn.setText(context.getString(R.string.sign_arrive_school, signInDate));
                    // Only statuses 0 and 1 set a color; any other status keeps the color from the
                    // inflated layout.
                    if (groupItem.getSignIn().getStatus() == 0) {
                        tvSignIn.setTextColor(ContextCompat.getColor(context, R.color.atten_abnormal_text_color));
                    } else if (groupItem.getSignIn().getStatus() == 1) {
                        tvSignIn.setTextColor(ContextCompat.getColor(context, R.color.week_text_color));
                    }
                }
            }
            // signOut
            if(groupItem.getSignOut() == null) {
                tvSignOut.setVisibility(View.INVISIBLE);
            } else {
                tvSignOut.setVisibility(View.VISIBLE);
                String signOutTime = TimeHelper.getFormatTime(groupItem.getSignOut().getUploadTimeData(), "HH:mm");
                tvSignOut.setText(context.getString(R.string.sign_leave_school, signOutTime));
                if (groupItem.getSignOut().getStatus() == 0) {
                    tvSignOut.setTextColor(ContextCompat.getColor(context, R.color.atten_abnormal_text_color));
                } else if (groupItem.getSignOut().getStatus() == 1) {
                    tvSignOut.setTextColor(ContextCompat.getColor(context, R.color.week_text_color));
                }
            }
            addView(view);
        }
        // add placeHolder;
        TextView textView = new TextView(context);
        textView.setHeight(DensityUtil.dip2px(context, 30));
        addView(textView);
    }
}

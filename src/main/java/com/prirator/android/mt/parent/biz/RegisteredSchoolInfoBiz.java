/*
 * Loads a school's enrollment form, draws it as rows of text, and judges whether the school's
 * enrollment deadline has passed. The activity first supplies the school and identity number
 * through setmSchool and setIdNumber. It then calls initRegisterInfo, which fetches records
 * asynchronously, keeps the first one in mRecord and reports the outcome to the activity's handler
 * as message 256, 257 or 258. After 256 the activity can call drawRegisterForm, which turns
 * mRecord's groups into header and field rows inside a LinearLayout. isFinishedRegister reads only
 * the school's end time and does not depend on the fetch.
 */
package com.prirator.android.mt.parent.biz;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.RegisteredSchoolInfoActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationField;
import com.prirator.android.mt.parent.bean.children.signup.RegistrationInfoGroup;
import com.prirator.android.mt.parent.model.RegisterRecord;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.util.OkHttpManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class RegisteredSchoolInfoBiz {

    private static final String TAG = RegisteredSchoolInfoBiz.class.getSimpleName();

    /**
     * Handler owned by the activity; initRegisterInfo delivers every result through it as a
     * message code rather than a return value.
     */
    private RegisteredSchoolInfoActivity.MyHandler myHandler;
    /**
     * First record from a successful fetch; null until a fetch returns at least one record, and
     * drawRegisterForm and isHasRecords depend on it.
     */
    private RegisterRecord mRecord;
    private boolean isCanChoose = false;

    private String mRecordId;
    private School mSchool;
    private String mIdNumber;

    public RegisteredSchoolInfoBiz(RegisteredSchoolInfoActivity.MyHandler myHandler){
        this.myHandler = myHandler;
    }

    /**
     * 网络获取学生入学填报项
     */
    public void initRegisterInfo() {

        // mSchool must be set before this call, because its school id is read while the request
        // parameters are built; the token comes from the application model.
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getEnrollElementsUrl(), new OkHttpManager.IRequestResult(){
            // One Message per callback object, shared by the three failure paths, all of which
            // report code 257.
            Message msg = new Message();
            @Override
            public void onSuccessful(String value) {
                List<RegisterRecord> records = JSONObject.parseArray(value, RegisterRecord.class);
                // A null or empty list leaves mRecord unchanged, so a record kept from an earlier
                // successful call still leads to 256 below.
                if (records != null && records.size() > 0){
                    mRecord = records.get(0);
                }
                if (mRecord != null){
                    // 256: 获取成功
                    myHandler.sendEmptyMessage(256);
                }else{
                    // 258: 无记录
                    myHandler.sendEmptyMessage(258);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                msg.what = 257;
                myHandler.sendMessage(msg);
            }

            @Override
            public void httpCodeError(int code) {
                msg.what = 257;
                myHandler.sendMessage(msg);
            }

            @Override
            public void otherCodeWithValue(int code, String errorCode) {
                msg.what = 257;
                myHandler.sendMessage(msg);
            }

        }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()),
                new OkHttpManager.Param("schoolId", mSchool.getSchoolId()),
                new OkHttpManager.Param("idNumber", mIdNumber));
    }

    /**
     * 画表单
     * @param mRegisterInfoContainer Linearlayout
     * @param applicationContext Context
     */
    public void drawRegisterForm(LinearLayout mRegisterInfoContainer, Context applicationContext) {
        // Clearing first means repeated calls replace the form instead of appending a second copy.
        mRegisterInfoContainer.removeAllViews();
        // Precondition: mRecord must be non-null, that is, initRegisterInfo has reported 256 or
        // isHasRecords is true.
        RegisterRecord record = mRecord;

        mRecordId = record.getRecordId();

        LayoutInflater inflater = LayoutInflater.from(applicationContext);
        View v = null;
        List<RegistrationInfoGroup> groups = record.getGroups();
        for (RegistrationInfoGroup group : groups) {
            List<RegistrationField> registerFields = group.getData();
            // A group with null or empty data is skipped, and later groups are still drawn.
            if (registerFields == null || registerFields.size() == 0) continue;

            v = initGroupHeaderView(inflater, group.getGroupName());
            mRegisterInfoContainer.addView(v);

            for (int i = 0; i < registerFields.size(); ++i) { //fields
                RegistrationField field = registerFields.get(i);
                // Only the last field of each group hides its bottom divider; a group of three
                // fields draws rows 0 and 1 with a divider and row 2 without.
                if(i==registerFields.size()-1){ //最后一条分割线
                    v = initFieldView(inflater, field.getSettingId(), field.getSettingName(), field.getFieldValue(), true);
                }else{
                    v = initFieldView(inflater, field.getSettingId(), field.getSettingName(), field.getFieldValue(), false);
                }
                mRegisterInfoContainer.addView(v);
            }
        }
    }

    private View initFieldView(LayoutInflater inflater, String settingId, String settingName, String defaultValue, boolean isLastField) {
        // Inflated without a parent, so the layout's own root params are not applied; match-parent
        // width and wrap-content height are set explicitly at the end instead.
        View fieldRl = inflater.inflate(R.layout.layout_register_field_info, null);
        // A 21-character value gets a minimum height of 120 pixels, while a 20-character one keeps
        // the layout's own height.
        if(defaultValue!=null && defaultValue.length() > 20) {
            fieldRl.setMinimumHeight(120);
        }

        TextView fieldNameTv = (TextView) fieldRl.findViewById(R.id.field_name_tv);
        fieldNameTv.setText(settingName);
        // For this one setting id, the value "1" shows the woman string and any other value, null
        // included, shows the man string; all other fields show their value as text, with null
        // shown as empty.
        if (settingId.equals("WaSEdvrwhs4")){
            if (defaultValue != null && "1".equals(defaultValue)){
                ((TextView) fieldRl.findViewById(R.id.field_value_tv)).setText(R.string.woman);
            }else{
                ((TextView) fieldRl.findViewById(R.id.field_value_tv)).setText(R.string.man);
            }
        } else{
            ((TextView) fieldRl.findViewById(R.id.field_value_tv)).setText(
                    (defaultValue == null ? "" : defaultValue));
        }

        if(isLastField){
            fieldRl.findViewById(R.id.bottom_line_iv).setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fieldRl.setLayoutParams(params);
        return fieldRl;
    }

    private View initGroupHeaderView(LayoutInflater inflater, String groupName) {
        View groupHeaderRl = inflater.inflate(R.layout.layout_register_group_info, null);
        TextView groupNameTv = (TextView) groupHeaderRl.findViewById(R.id.group_name_tv);
        groupNameTv.setText(groupName);
        return groupHeaderRl;
    }

    public void setmSchool(School school){

        mSchool = school;
    }

    public School getmSchool() {
        return mSchool;
    }

    /**
     * Returns false while registration is still open, meaning the end date is today or later.
     * endTime is read as year-month-day split on '-'. "-1" means no deadline and gives false. A
     * null, short or non-numeric endTime leaves the result true, and so does an end date before
     * today.
     */
    public boolean isFinishedRegister(){
        boolean isFinished = true;
        try{
            // A null mSchool or a null end time throws here or on the split below, and the catch
            // keeps the default true.
            if ("-1".equals(mSchool.getEndTime())) {
                return false;
            }
            String [] time = mSchool.getEndTime().split("-");
            Calendar calendar = Calendar.getInstance();
            int year = 0;
            int month = 0;
            int day = 0;
            if (time.length >= 3){
                // check year
                year = Integer.valueOf(time[0]);
                // With the end year later than the current one the result is false; in the current
                // year the month decides, and an earlier year leaves true.
                if (year != -1 && year >= calendar.get(Calendar.YEAR)){ //当前 和 设置 是同年
                    if (year > calendar.get(Calendar.YEAR)){
                        isFinished = false;
                    } else { //check month
                        month = Integer.valueOf(time[1]);
                        // Calendar.MONTH counts from 0, so 1 is added to compare with the 1-based
                        // month in endTime; a later month gives false, an earlier one leaves true,
                        // and the same month moves on to the day check.
                        if (month !=-1 && month <= 12 && month >= 0 && month >= (calendar.get(calendar.MONTH) + 1)){ // 月份有效性判断
                            if (month > (calendar.get(calendar.MONTH) + 1)){
                                isFinished = false;
                            } else {//check day
                                day = Integer.valueOf(time[2]);
                                // In the current month, any end day from today onward gives false,
                                // whichever inner branch runs; an earlier day leaves true.
                                if (day != -1 && day >= 0 && day <= 31 && day >= calendar.get(calendar.DAY_OF_MONTH)){
                                    if (day > calendar.get(Calendar.DAY_OF_MONTH)){
                                        isFinished = false;
                                    }else{
                                        isFinished = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return isFinished;
    }

    public boolean isHasRecords(){
        // True once any fetch made by this object has stored a record.
        return null != mRecord;
    }

    public void  setIdNumber(String idNumber){
        mIdNumber = idNumber;
    }

    public RegisterRecord getRecord() {
        return mRecord;
    }

}

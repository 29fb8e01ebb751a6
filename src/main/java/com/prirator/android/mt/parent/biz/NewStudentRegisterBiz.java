/*
 * Validates a school code typed by a parent and fetches the child's school enrollment records,
 * reporting each server outcome as an EventBus event instead of a return value. validateSchoolCode
 * first rejects bad input or a missing network locally, with a toast. Only input that passes
 * reaches validateSchoolCodeNet, whose asynchronous GET stores the parsed School in mSchool before
 * posting SCHOOL_REGISTERING. getSchoolList likewise stores the parsed records in
 * mChildRegistedRecords before posting its event. Callers read the results through the two getters
 * after the matching event arrives; before that they see null or the previous result.
 */
package com.prirator.android.mt.parent.biz;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.children.signup.SchoolEnrollments;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.util.OkHttpManager;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class NewStudentRegisterBiz {

    /**
     * Log tag used only when a request fails at the transport level.
     */
    private final String TAG = NewStudentRegisterBiz.class.getSimpleName();

    /**
     * Null until the first successful validation, then overwritten by each later success.
     */
    private School mSchool;
    /**
     * Holds whatever the last successful list request parsed, which may be null or empty.
     */
    private List<SchoolEnrollments> mChildRegistedRecords;

    /**
     * Accepts only a non-empty code of exactly 6 characters while a network is available. For
     * example, "12345" fails the length check and shows school_code_error with no request sent.
     * Every local rejection hides the turn message before the toast and posts no event, so
     * subscribers only hear about codes that reached the server.
     */
    public void validateSchoolCode(String schoolCode) {
        if (TextUtils.isEmpty(schoolCode)) {
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(MTApplication.getContext(), R.string.school_code_null);
            return;
        } else if (schoolCode.length() != 6) {
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(MTApplication.getContext(), R.string.school_code_error);
            return;
        }
        if (NetworkUtil.isNetworkAvailable(MTApplication.getContext())) {
            validateSchoolCodeNet(schoolCode);
        } else {
            TurnMessageUtil.hideTurnMessage();
            DialogMessage.showToast(MTApplication.getContext(), R.string.common_net_error);
            return;
        }
    }

    /**
     * Public, so a caller can skip the local checks. The code goes out with the stored edu token
     * as the token and code query parameters.
     */
    public void validateSchoolCodeNet(final String schoolCode) {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getValidateSchoolCodeUrl(),
                new OkHttpManager.IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {
                        //校区验证码解析
                        mSchool = JSONObject.parseObject(value, School.class);
                        // The typed code is parsed into a Long and stored on the school, so the
                        // object carries it alongside the server's data. The event is posted only
                        // after mSchool is complete, so a subscriber calling getmSchool sees the
                        // finished object.
                        mSchool.setCode(Long.valueOf(schoolCode));
                        EventBus.getDefault().post(Event.SCHOOL_REGISTERING);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        LogUtils.LOGE(TAG, request.toString(), e);
                        // Transport failures and HTTP error codes both end in the same generic
                        // validation-failure event.
                        EventBus.getDefault().post(Event.SCHOOL_CODE_VALIDATE_FAIL);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        EventBus.getDefault().post(Event.SCHOOL_CODE_VALIDATE_FAIL);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        // Non-success result codes that come with a body: three specific codes
                        // each post their own event, and any other code falls back to
                        // SCHOOL_CODE_VALIDATE_FAIL.
                        switch (code) {
                            case 30002:
                                EventBus.getDefault().post(Event.INPUT_SCHOOL_CODE_ERROR);
                                break;
                            case 30003:
                                EventBus.getDefault().post(Event.SCHOOL_REGISTER_UNSTART);
                                break;
                            case 30004:
                                EventBus.getDefault().post(Event.SCHOOL_REGISTER_FINISHED);
                                break;
                            default:
                                EventBus.getDefault().post(Event.SCHOOL_CODE_VALIDATE_FAIL);
                                break;
                        }
                    }
                }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param("code", schoolCode));
    }

    /**
     * Fetches enrollment records for the current token. Transport errors, HTTP errors and
     * non-success codes all post GET_REGISTED_SCHOOLS_FAIL, so subscribers cannot tell them apart.
     */
    public void getSchoolList() {
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getRegistedSchoolListUrl(),
                new OkHttpManager.IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {
                        //校区列表解析
                        mChildRegistedRecords = JSONObject.parseArray(value, SchoolEnrollments.class);
                        // A null parse result and an empty array both count as no registered
                        // school.
                        if (mChildRegistedRecords != null && mChildRegistedRecords.size() > 0) {
                            EventBus.getDefault().post(Event.GET_REGISTED_SCHOOLS_SUCCESS);
                        } else {
                            //未到已注册学校
                            EventBus.getDefault().post(Event.CHILD_NO_REGISTED_SCHOOL);
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        LogUtils.LOGE(TAG, request.toString(), e);
                        EventBus.getDefault().post(Event.GET_REGISTED_SCHOOLS_FAIL);
                    }

                    @Override
                    public void httpCodeError(int code) {
                        EventBus.getDefault().post(Event.GET_REGISTED_SCHOOLS_FAIL);
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        EventBus.getDefault().post(Event.GET_REGISTED_SCHOOLS_FAIL);
                    }
                }, new OkHttpManager.Param("version", "0.0.1"), new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()));
    }

    /**
     * Returns the last validated school, or null if validation has not yet succeeded.
     */
    public School getmSchool() {
        return mSchool;
    }

    public List<SchoolEnrollments> getChildRegistedRecords() {
        return mChildRegistedRecords;
    }

}

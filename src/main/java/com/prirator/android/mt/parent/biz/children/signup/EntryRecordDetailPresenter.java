/*
 * Shows a child's submitted enrollment form for one school and decides whether it may be edited.
 * init must run first: it stores the id number and school and shows the school header, and
 * getEntryForm refuses to request without them. The form request keeps the parsed list and draws
 * the first record that has values, remembering its batch id; checkRightButton then asks the
 * server, with that batch id, whether editing is allowed, and on success hands the same record as
 * JSON plus the whole list to the view. A REFRESH_ENTRY_RECORD_DETAIL event reloads the form after
 * it was changed.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import android.util.Log;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordForm;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.List;

/**
 * 入学报名记录-报名表详情
 *
 */
public class EntryRecordDetailPresenter extends BasePresenter<IEntryRecordDetailView> {

    /**
     * Id number and school come from init; enrollList and enrollBatchId come from the last
     * successful form request and feed the modify check.
     */
    private String idNumber;
    private School school;
    private List<EnrollRecordForm> enrollList;
    private String enrollBatchId;

    public EntryRecordDetailPresenter(boolean useSession) {
        super(useSession);
    }

    public void init(String idNumber, School school) {
        this.idNumber = idNumber;
        this.school = school;
        // school must be non-null here, since its code is formatted before any null check.
        String schoolCode = mAppContext.getString(R.string.school_code_and_colon) + school.formatCode();
        if (mvpView != null) {
            mvpView.showSchoolInfo(school.getSchoolName(), schoolCode);
        }
    }


    @Override
    public void onEventMainThread(Event event) {
        // 修改了报名表信息并修改成功，刷新页面
        if (event == Event.REFRESH_ENTRY_RECORD_DETAIL) {
            getEntryForm();
        }
    }

    /**
     * 判断是否可以检查是否可以修改报名表
     */
    public void checkRightButton() {
        // 没有信息，不可编辑
        if (GeneralUtils.isNullOrZeroSize(enrollList)) {
            // Without a loaded form the modify check is skipped and the view gets no response.
            return;
        }

        checkCanDoModify();
    }

    /**
     * 获取报名表
     */
    public void getEntryForm() {

        if (mvpView != null) {
            // The loading view is shown before the init check, so if init was never called the
            // case is only logged and no request follows.
            mvpView.showLoadingView();
        }

        if (school == null || idNumber == null) {
            Log.e(getName(), "school == null or idNumber == null, Method init(idNumber,school) never call.");
            return;
        }

        reqGetEntryForm();
    }

    /**
     * 请求服务器获取报名表信息
     */
    private void reqGetEntryForm() {
        Param token = new Param("token", mUserSession.getEduToken());
        Param schoolId = new Param("schoolId", school.getSchoolId());
        Param idNumber = new Param("idNumber", this.idNumber);
        Param version = new Param("version", "0.0.1");
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getEnrollElementsUrl(), this.getName(), new ITRequestResult<String>() {

            @Override
            public void onSuccessful(String resultJsonStr) {
                if (mvpView != null) {
                    // Loading ends before parsing, so an empty body, an empty list or a list with
                    // no filled record leaves the screen with no drawn form and no error view.
                    mvpView.loadingComplete();
                }
                if (GeneralUtils.isNotNullOrEmpty(resultJsonStr)) {
                    enrollList = GsonHelper.toArray(resultJsonStr, EnrollRecordForm.class);

                    if (GeneralUtils.isNotNullOrZeroSize(enrollList)) {


                        EnrollRecordForm record = null;
                        // Only the first record with values is drawn; later ones stay in
                        // enrollList but are not shown.
                        for (EnrollRecordForm temp : enrollList) {
                            // 如果遇到招生批次中报名表没有任何字段值，忽略
                            if (temp.isHasValue()) {
                                record = temp;
                                break;
                            }
                        }

                        // 没有不为空的报名表
                        if (record == null) {
                            return;
                        }

                        if (mvpView != null) {  // 显示查询出来的报名表
                            // The batch id is stored only when a view is attached, and the modify
                            // check later sends it as enrollBatchId.
                            enrollBatchId = record.getEnrollBatchId();
                            mvpView.drawEnrollForm(record);
                        }
                    }
                }

            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailure(String errorMsg, int httpCode, String resultJsonStr) {
                // A server message takes precedence; otherwise the generic load-failure text is
                // shown.
                if (GeneralUtils.isNotNullOrEmpty(errorMsg)) {
                    if (mvpView != null) {
                        mvpView.showFailedView(errorMsg);
                    }
                } else {
                    if (mvpView != null) {
                        mvpView.showFailedView(mAppContext.getString(R.string.load_fail));
                    }
                }
            }
        }, String.class, token, schoolId, idNumber, version);
    }

    /**
     * 校验是否可以修改报名表
     */
    private void checkCanDoModify() {
        if (!NetworkUtil.isNetworkConnected()) {
            if (mvpView != null) {
                mvpView.toastErr(R.string.common_toast_net_null);
            }
            return;
        }

        if (mvpView != null) {
            mvpView.validating();
        }

        // Whether the form may be modified is decided by the server from the token, id number and
        // batch id; a success carries no data used here.
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getIdentifyBeforeModifyUrl(), this.getName(), new ITRequestResult<Object>() {

            @Override
            public void onSuccessful(Object resultEntity) {
                // The list is scanned again with the same rule used for drawing, so the record
                // sent for editing is the same first record with values.
                if (GeneralUtils.isNotNullOrZeroSize(enrollList)) {
                    EnrollRecordForm record = null;
                    for (EnrollRecordForm temp : enrollList) {
                        // 如果遇到招生批次中报名表没有任何字段值，忽略
                        if (temp.isHasValue()) {
                            record = temp;
                            break;
                        }
                    }

                    // 有不为空的报名表
                    if (record != null) {
                        String jsonRecord = GsonHelper.toJson(record);
                        if (mvpView != null) {  // 显示查询出来的报名表
                            mvpView.modifyEnrollInfo(true, jsonRecord, school.getSchoolName(), school.getSchoolId(), enrollList);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int httpCode, Object resultEntity) {
                // Only the HTTP code argument selects the message; errorMsg is not shown, and
                // unlisted codes get the generic retry text.
                switch (httpCode) {
                    case 30005:
                        if (mvpView != null) {
                            mvpView.toastErr(R.string.id_number_error); // 身份证号错误
                        }
                        break;
                    case 30011: // 录取批次不存在
                        if (mvpView != null) {
                            mvpView.toastErr(R.string.enroll_list_not_exist);
                        }
                        break;
                    case 30012: // 该报名表不可修改
                        if (mvpView != null) {
                            mvpView.toastErr(R.string.can_not_modify_enroll_info);
                        }
                        break;
                    case 30008:
                        if (mvpView != null) {
                            mvpView.toastErr(R.string.id_number_has_sign_up); // 该身份证号已报名
                        }
                        break;
                    default:    // 未知异常
                        if (mvpView != null) {
                            mvpView.toastErr(R.string.common_toast_load_fail_try_again);
                        }
                        break;
                }
            }

            @Override
            public void onCompleted() {
            }
        }, Object.class, new Param("token", mUserSession.getEduToken()), new Param("idNumber", idNumber), new Param("enrollBatchId", enrollBatchId));
    }
}

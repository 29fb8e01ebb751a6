/*
 * Checks a child's id number and name for one school before sign-up. initSchool stores the school
 * and shows its name, code and deadline; validateIdentifyInfo then runs local checks in order
 * (both fields filled, id at least 18 characters, network up, school set) and only then shows
 * loading and asks the server. A verified identity opens sign-up with the returned info, an id not
 * yet signed up opens it with the entered id and name, and other failures become toasts.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import android.util.Log;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.ApplicantBaseInfo;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

/**
 * 填写身份证号及姓名
 *
 */
public class FillIdentityInfoPresenter extends BasePresenter<IFillIdentityInfoView> {

    /**
     * Set by initSchool and passed back to the view when sign-up opens; validation stops with a
     * log entry while it is null.
     */
    private School mSchool;

    public FillIdentityInfoPresenter(boolean useSession) {
        super(useSession);
    }

    public void validateIdentifyInfo(String id, String name) {
        if (!GeneralUtils.isNullOrEmpty(id) && !GeneralUtils.isNullOrEmpty(name)) {
            // Only the length is checked locally: a 17-character id is rejected here, while any id
            // of 18 or more characters goes on to the server.
            if (id.length() < 18) {
                if (mvpView != null) {
                    mvpView.showErrorToast(R.string.identity_card_number_is_error);
                }
                return;
            }

            if (!NetworkUtil.isNetworkConnected()) {
                if (mvpView != null) {
                    mvpView.showErrorToast(R.string.common_toast_net_null);
                }
                return;
            }
            // 异常状态
            if (mSchool == null) {
                // No toast is shown in this case; the view stays idle and only the log records it.
                Log.e(getName(), "School == null, method initSchool(school) may not call or occur error.");
                return;
            }

            if (mvpView != null) {
                mvpView.showLoading();
            }
            validateIdInfo2Net(mSchool.getSchoolId(), id, name);
        } else {
            if (mvpView != null) {
                mvpView.showErrorToast(R.string.id_or_name_null);
            }
            return;
        }
    }

    /**
     * 初始化学校信息
     */
    public void initSchool(School school) {
        mSchool = school;

        // school must be non-null, since it is stored and dereferenced without a check.
        String schoolCode = mAppContext.getString(R.string.school_code_and_colon)
                + mSchool.formatCode();

        // The end time is appended as the school returns it, without formatting.
        String regDeadline = mAppContext.getString(R.string.registration_deadline_and_colon)
                + mSchool.getEndTime();

        if (mvpView != null) {
            mvpView.showSchoolInfo(mSchool.getSchoolName(), schoolCode, regDeadline);
        }
    }

    /**
     * 校验身份信息，直接与网络对接
     */
    private void validateIdInfo2Net(String schoolId, final String id, final String name) {
        Param token = new Param("token", mUserSession.getEduToken());
        Param schId = new Param("schoolId", schoolId);
        Param idNumber = new Param("idNumber", id);
        Param userName = new Param("userName", name);

        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getVerifyChildIdentityUrl(),
                this.getName(), new ITRequestResult<ApplicantBaseInfo>() {

                    @Override
                    public void onSuccessful(ApplicantBaseInfo baseInfo) {
                        // A successful check passes the server's info with canModify true.
                        if (mvpView != null) {
                            mvpView.signUpForSchool(mSchool, baseInfo, true);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int httpCode,
                                          ApplicantBaseInfo baseInfo) {
                        // A non-empty server message is shown as is and the code is ignored, so
                        // the code branches run only when the message is empty.
                        if (GeneralUtils.isNotNullOrEmpty(errorMsg)) {
                            if (mvpView != null) {
                                mvpView.showErrorToast(errorMsg);
                            }
                        } else {
                            switch (httpCode) {
                                case 30006:
                                    if (mvpView != null) {
                                        mvpView.showErrorToast(R.string.child_id_not_match_child_name); // 证件号与孩子姓名不匹配
                                    }
                                    break;
                                case 30007:    // 该证件号尚未报名
                                    if (mvpView != null) {
                                        // An id that has not signed up is not an error: sign-up
                                        // opens with info built from the entered id and name and
                                        // canModify false.
                                        mvpView.signUpForSchool(mSchool, new ApplicantBaseInfo(id, name), false);
                                    }
                                    break;
                                case 30008:    // 证件号已报名
                                    if (mvpView != null) {
                                        mvpView.showErrorToast(R.string.child_has_registered);
                                    }
                                    break;
                                default:    // 未知异常
                                    if (mvpView != null) {
                                        mvpView.showErrorToast(R.string.validating_child_info_failed);
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Hides the loading shown before the request; no other method of this
                        // presenter hides it.
                        if (mvpView != null) {
                            mvpView.hideLoading();
                        }
                    }
                }, ApplicantBaseInfo.class, token, schId, idNumber, userName);
    }
}

/*
 * View contract for an entry record detail screen. It covers loading, failure and completion
 * states, school information, drawing the enroll form and a validating state. It also passes a
 * button flag, a reason, an audit time, an auditor and a form list.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.bean.children.signup.AuditResult;
import com.prirator.android.mt.parent.bean.children.signup.EnrollRecordForm;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/** 入学申请记录 详情
 *  1. 展示学校信息
 *  2. 用户填写信息
 *  3. 下载信息
 *  4. 重新编辑
 */

public interface IEntryRecordDetailView extends IMvpView{

    void showLoadingView();

    void showFailedView(String errMsg);

    void loadingComplete();

    void showSchoolInfo(String schoolName, String schoolNo);

    void drawEnrollForm(EnrollRecordForm enrollRecordForm);

    void validating();

    void modifyEnrollInfo(boolean enableBtn, String reason, String aduitTime, String auditMan, List<EnrollRecordForm> list);

    void toastErr(int resId);
}

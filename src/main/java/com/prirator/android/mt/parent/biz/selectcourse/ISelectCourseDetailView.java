/*
 * View contract driven by SelectCourseDetailPresenter. After a load it receives showFocusInfo,
 * showSelectCourses, showHeader, showSelectCourseActInfo and showSelectCourseRule in that order.
 * Load failures arrive as showReqFail or showCourseDel. Commit outcomes arrive as showSuccess, one
 * of the specific error calls or commitFail, and commitComp comes from the request's completion
 * hook.
 */
package com.prirator.android.mt.parent.biz.selectcourse;

import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseDetail;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseDetailValue;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseRule;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

public interface ISelectCourseDetailView extends IMvpView {

    void showFocusInfo(boolean isOverdue, String lastSelectParent);

    /**
     * limitSize here is the derived limit, never zero unless the course list is empty.
     */
    void showSelectCourses(List<SelectCourseDetail> details, List<List<SelectCourseRule>> rules, int limitSize);

    void showSelectCourseRule(boolean isShow, int limitSize, String rule);

    void showSelectCourseActInfo();

    void showHeader(SelectCourseDetailValue value);

    void showReqFail();

    void showSuccess();
    void commitComp();

    void commitFail();

    void showCourseDel();

    void showSelectLimit();

    void showOverDue();

    /**
     * The message is the server's result value for the conflict error.
     */
    void showOtherCommit(String message);
}

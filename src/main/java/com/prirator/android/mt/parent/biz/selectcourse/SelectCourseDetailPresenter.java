/*
 * Loads one course-choice activity for a student and submits the chosen courses. requestData
 * stores the choice and student ids and fetches the detail. dealResult derives the selection limit
 * and pushes the data to the view in a fixed order. commit then posts the selected course ids with
 * the stored ids, so it relies on requestData having run first. Server error codes are turned into
 * specific view calls.
 */
package com.prirator.android.mt.parent.biz.selectcourse;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseDetail;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseDetailValue;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourseRule;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.List;

public class SelectCourseDetailPresenter extends BasePresenter<ISelectCourseDetailView> {

    private String mCourseChoiceId;
    private String mStudentId;
    private SelectCourseDetailValue mSelectCourseDetailValue;

    public void requestData(String courseChoiceId, String studentId) {
        // Kept for commit, which sends the same ids without taking them again.
        mCourseChoiceId = courseChoiceId;
        mStudentId = studentId;
        mOkHttpManager.requestAsyncGet(APPConfiguration.getSelectCourseDetailURL(),
                new ITRequestResult<SelectCourseDetailValue>() {

                    @Override
                    public void onSuccessful(SelectCourseDetailValue result) {
                        dealResult(result);
                    }

                    @Override
                    public void onFailure(String tag, int errorCode, SelectCourseDetailValue resultValue) {
                        // Codes -1 and 10002 show a request failure and 20020 shows the course as
                        // deleted. Any other code leaves the view unchanged.
                        switch (errorCode) {
                            case -1:
                            case 10002:
                                mvpView.showReqFail();
                                break;
                            case 20020:
                                mvpView.showCourseDel();
                                break;
                            default:
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                }, SelectCourseDetailValue.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("courseChoiceId", courseChoiceId),
                new Param("studentId", studentId));
    }

    private void dealResult(SelectCourseDetailValue selectCourseDetailValue) {
        // Also the only place mSelectCourseDetailValue is set, which isCanOperate reads.
        mSelectCourseDetailValue = selectCourseDetailValue;
        int limit;
        // A limitSize of 0 means no limit, so the course count is used. Otherwise the limit is the
        // smaller of the two. For example, limit 3 with 5 courses gives 3, and limit 6 with 4
        // courses gives 4.
        if (selectCourseDetailValue.getLimitSize() == 0) {
            limit = selectCourseDetailValue.getCourseDetailList().size();
        } else {
            if (selectCourseDetailValue.getCourseDetailList().size() > selectCourseDetailValue.getLimitSize()) {
                limit = selectCourseDetailValue.getLimitSize();
            } else {
                limit = selectCourseDetailValue.getCourseDetailList().size();
            }
        }


        mvpView.showFocusInfo(selectCourseDetailValue.isOverdue(), selectCourseDetailValue.getLastSelectParent());
        mvpView.showSelectCourses(selectCourseDetailValue.getCourseDetailList(), selectCourseDetailValue.getCourseChoiceRuleList(), limit);
        mvpView.showHeader(selectCourseDetailValue);
        mvpView.showSelectCourseActInfo();
        // The rule line is shown only when the server sent a non-zero limitSize.
        mvpView.showSelectCourseRule(selectCourseDetailValue.getLimitSize() == 0 ? false : true, limit, conRuleShow(selectCourseDetailValue.getCourseChoiceRuleList()));
    }

    /**
     * Joins each group's names with "与" and the groups with "、", so [[A, B], [C, D]] gives
     * "A与B、C与D". A null or empty list gives "".
     */
    private String conRuleShow(List<List<SelectCourseRule>> courseChoiceRuleList) {
        StringBuilder sb = new StringBuilder();

        if (GeneralUtils.isNullOrZeroSize(courseChoiceRuleList)) {
            return "";
        }

        for (List<SelectCourseRule> list : courseChoiceRuleList) {
            for (SelectCourseRule item : list) {
                sb.append(item.getCourseName());
                sb.append("与");
            }
            // Removes the trailing "与" added after the group's last name.
            sb.delete(sb.length() - 1, sb.length());
            sb.append("、");
        }

        // Removes the trailing "、" after the last group.
        sb.delete(sb.length() - 1, sb.length());
        return sb.toString();
    }

    public void commit(List<SelectCourseDetail> selectCourseDetails, boolean isSelectOut) {
        //获取选中课程
        String courseId = getConcatCourseId(selectCourseDetails);
        // The goon parameter is the boolean as text, "true" or "false".
        mOkHttpManager.requestAsyncPost(
                APPConfiguration.getChoiceSaveURL(),
                new ITRequestResult<String>() {
                    @Override
                    public void onSuccessful(String result) {
                        mvpView.showSuccess();
                    }

                    @Override
                    public void onFailure(String tag, int errorCode, String resultValue) {
                        switch (errorCode) {
                            case 20021://选课过时
                                mvpView.showOverDue();
                                break;
                            case 20020://课程已被删除
                                mvpView.showCourseDel();
                                break;

                            case 20022://课程门数不符
                                mvpView.showSelectLimit();
                                break;
                            case 20023://其他家长选了冲突课程
                                mvpView.showOtherCommit(resultValue);
                                break;
                            default:
                                mvpView.commitFail();
                                break;
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Called from the completion hook, separately from the success and error
                        // views above.
                        mvpView.commitComp();
                    }
                },
                String.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("courseChoiceId", mCourseChoiceId),
                new Param("concatCourseId", courseId),
                new Param("studentId", mStudentId),
                new Param("goon", isSelectOut + ""));
    }

    public boolean isCanOperate() {
        // The choice is open only when it is not overdue and its start time, compared in epoch
        // milliseconds, has passed. dealResult must have run first.
        return !mSelectCourseDetailValue.isOverdue() && mSelectCourseDetailValue.getStartTime() <= System.currentTimeMillis();
    }

    /**
     * Each selected id is followed by a comma, so selecting c1 and c3 gives "c1,c3,". With nothing
     * selected the result is "".
     */
    private String getConcatCourseId(List<SelectCourseDetail> selectCourseDetails) {
        StringBuilder sb = new StringBuilder();

        for (SelectCourseDetail detail : selectCourseDetails) {
            if (detail.isSelected()) {
                sb.append(detail.getCourseId());
                sb.append(",");
            }
        }

        return sb.toString();
    }
}

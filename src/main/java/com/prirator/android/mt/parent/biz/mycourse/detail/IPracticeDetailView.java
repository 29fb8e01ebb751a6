/*
 * View contract for the practice detail screen, driven by PracticeDetailPresenter: it shows one
 * exercise at a time with a styled position and type label, sets the previous/next buttons, and
 * gets the full list and a filtered subset on first load.
 */
package com.prirator.android.mt.parent.biz.mycourse.detail;

import android.text.SpannableString;

import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/*
* PracticeDetail MVP view
*/
public interface IPracticeDetailView extends IMvpView {
    void showExam(CourseResDetail detail);

    void showPreNextEnable(boolean isPreEnable, boolean isNextEnable);

    void showExamInfo(SpannableString info);

    void showErr(String str);

    void loadingStart();

    void loadingComplete();
    /**
     * 初始化数据
     */
    void showDetails(boolean isAll, List<CourseResDetail> allExercisesSize,
                     List<CourseResDetail> joinSize, int isQuestion, int jumpIndex);
}

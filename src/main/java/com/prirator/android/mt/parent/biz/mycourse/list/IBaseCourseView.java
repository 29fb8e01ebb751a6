package com.prirator.android.mt.parent.biz.mycourse.list;

import com.prirator.android.mt.parent.bean.mycourse.CourseInfo;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * What every course list (the child's timetable and one day's courses) shows.
 */
public interface IBaseCourseView extends IMvpView {

    void showData(List<CourseInfo> courseInfoList);

    void showToast(int resId);

    void showNoData();

    void showNoNet();

    void showLoadFail();

    void showLoading();

    void loadMoreFinish(boolean hasData, boolean hasMore);

    void retractHeaderView();
}

/*
 * Base presenter for paged course-snapshot lists: subclasses implement loadCourseInfo for one
 * page, and load() works out the next page number from how many items mCourseInfos already holds.
 * Pages hold 10 items. childId and childName identify whose courses are shown, and getDetailBundle
 * also puts childId into the detail screen's arguments. After each response, subclasses call
 * dealLoadUi to close the header and set the load-more footer.
 */
package com.prirator.android.mt.parent.biz.mycourse.list;

import android.os.Bundle;

import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CourseInfo;
import com.prirator.android.mt.parent.biz.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级课程通用Presenter
 */
public abstract class BaseCoursePresenter<T extends IBaseCourseView> extends
    BasePresenter<T> {
    /**
     * Id of the child whose courses are listed; sent as a request parameter and copied into detail
     * bundles.
     */
    protected String childId;
    protected String childName;
    /**
     * Set by subclasses when a request starts and cleared in its completion callback.
     */
    protected boolean isLoading = false;
    /**
     * Accumulated course list: page 1 replaces it, later pages append to it.
     */
    protected List<CourseInfo> mCourseInfos = new ArrayList<>();

    enum LOAD_TYPE {
        REFRESH, LOAD
    }

    public BaseCoursePresenter(boolean isKeepNewApi) {
        super(isKeepNewApi);
    }

    /**
     * count is compared with the page size of 10: fewer than 10 gives loadMoreFinish(true, false),
     * otherwise loadMoreFinish(false, true). Example: count 7 takes the first branch.
     */
    protected void dealLoadUi(LOAD_TYPE loadType, int count) {
        if (mvpView == null) {
            return;
        }
        mvpView.retractHeaderView();
        if (LOAD_TYPE.REFRESH == loadType) {
            if (count < 10) {
                mvpView.loadMoreFinish(true, false);
            } else {
                mvpView.loadMoreFinish(false, true);
            }
        } else {
            if (count < 10) {
                mvpView.loadMoreFinish(true, false);
            } else {
            	mvpView.loadMoreFinish(false, true);
            }
        }
    }
    
    /**
     * The course title is the unit name, a space, then the course name, so unit "U1" and course
     * "C" give "U1 C". An empty unit name leaves just the course name.
     */
    public Bundle getDetailBundle(CourseInfo info){
        StringBuilder sb = new StringBuilder();
        if(!"".equals(info.getUnitName())){
            sb.append(info.getUnitName() + " ");
        }
        // 课程名称： 单元名称+课程名称
        sb.append(info.getCourseName());
        Bundle bundle = new Bundle();
        bundle.putString("childId", childId);//课程快照所属孩子id
        bundle.putString("teachingSnapshotId", info.getTeachingSnapshotId());//课程快照id
        bundle.putString("subjectName", info.getSubjectName());//课程所属学科
        bundle.putString("courseName", sb.toString());//课程名称
        bundle.putString("teacherName", info.getTeacherName());//老师名字
        bundle.putLong("startTime", info.getStartTime());//课程开始时间
        bundle.putLong("endTime", info.getEndTime());//课程结束时间
        return bundle;
    }
    
    public void load() {
        // Page number is derived from the current list size, e.g. 20 items gives 20 / 10 + 1 = 3.
        int currentPage = mCourseInfos.size() / 10 + 1;
        if (mCourseInfos.size() % 10 != 0){
            currentPage += 1;
        }
        if(!NetworkUtil.isNetworkConnected()){
            mvpView.showToast(R.string.common_toast_net_null);
            return;
        }
        loadCourseInfo(currentPage);
    }

    protected abstract void loadCourseInfo(int currentPage);

}

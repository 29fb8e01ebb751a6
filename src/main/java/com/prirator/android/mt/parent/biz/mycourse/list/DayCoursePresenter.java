/*
 * Lists course snapshots for one child on one date. initData reads childId, childName and
 * currentDay from the arguments built by ChildCoursePresenter.getDayCourseFragemntBundle, and must
 * run before loading, since loadCourseInfo sends those values. It pages like the main list, with
 * 10 items per page, page 1 replacing and later pages appending, and it adds the currentDay
 * parameter to the request.
 */
package com.prirator.android.mt.parent.biz.mycourse.list;

import android.os.Bundle;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CourseSnapshotValueEntity;
import com.prirator.android.mt.parent.constant.APPConfiguration;

/**
 * 指定日期的课程Presenter
 */
public class DayCoursePresenter extends BaseCoursePresenter<IDayCourseView> {

    /**
     * Date as yyyy-MM-dd, sent as the currentDay request parameter.
     */
    private String mCurrentDay;

    public DayCoursePresenter(boolean isKeepNewApi) {
        super(isKeepNewApi);
    }

    public void refresh() {
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showToast(R.string.common_toast_net_null);
        }
        loadCourseInfo(1);
    }

    public void initData(Bundle arguments) {
        // Keys must match those written by ChildCoursePresenter.getDayCourseFragemntBundle; a
        // missing key leaves the field null.
        childId = arguments.getString("childId");
        childName = arguments.getString("childName");
        mCurrentDay = arguments.getString("currentDay");
    }

    @Override
    protected void loadCourseInfo(final int currentPage) {
        isLoading = true;
        mOkHttpManager.requestAsyncGet(APPConfiguration.getTeachingSnap(), new ITRequestResult<CourseSnapshotValueEntity>() {

            @Override
            public void onSuccessful(CourseSnapshotValueEntity obj) {
                if (mvpView == null) {
                    return;
                }
                // An empty page shows the empty-data state even when earlier pages are already
                // displayed.
                if (GeneralUtils.isNullOrZeroSize(obj.getList())) {
                    mvpView.showNoData();
                    return;
                }
                LOAD_TYPE loadType;
                if (currentPage > 1) {
                    loadType = LOAD_TYPE.LOAD;
                    mCourseInfos.addAll(obj.getList());
                } else {
                    loadType = LOAD_TYPE.REFRESH;
                    mCourseInfos = obj.getList();
                }
                mvpView.showData(mCourseInfos);
                // dealLoadUi receives the total item count, so 10 items after page 1 leave the
                // load-more footer open.
                dealLoadUi(loadType, GeneralUtils.isNullOrZeroSize(mCourseInfos) ? 0 : mCourseInfos.size());
            }

            @Override
            public void onFailure(String success, int resultCode, CourseSnapshotValueEntity msg) {
                if (mvpView == null) {
                    return;
                }
                // Every failure shows the full failure state, whether or not items are already
                // loaded.
                mvpView.showLoadFail();
            }

            @Override
            public void onCompleted() {
                isLoading = false;
            }
        }, CourseSnapshotValueEntity.class, new Param("token", mUserSession.getEduToken()), new Param("childId", childId),
                new Param("currentPage", currentPage),
                new Param("perPageInt", 10), new Param("currentDay", mCurrentDay));
    }

}

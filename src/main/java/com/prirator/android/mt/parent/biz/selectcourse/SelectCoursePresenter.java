/*
 * Holds a paged list of course-choice records for a view and fetches pages over HTTP. The first
 * request sends no cursor and inserts the result at the front of the list. A pull-down refresh
 * sends the first record's id with latest=1 and also inserts at the front. load sends the last
 * record's id with latest=0 and appends. isSyncData is set when a request starts and cleared in
 * onCompleted, and isCanLoad turns false once a page reports EOF; bizCanLoad reports both flags
 * together. getSelectCourses returns the same list instance this class mutates, so the view can
 * render it directly after refresh.
 */
package com.prirator.android.mt.parent.biz.selectcourse;

import android.text.TextUtils;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.selectcourse.ChooseCourseSuccessEvent;
import com.prirator.android.mt.parent.bean.selectcourse.CourseListValue;
import com.prirator.android.mt.parent.bean.selectcourse.SelectCourse;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @description SelectCoursePresenter
 */
public class SelectCoursePresenter extends
        BasePresenter<ISelectCourseView> {
    /**
     * Only ever set to false in this class, so once a page reports EOF, paging stays off for this
     * presenter's lifetime.
     */
    private boolean             isCanLoad      = true;
    /**
     * Newest records sit at index 0, because first and refresh pages are inserted at the front.
     */
    private List<SelectCourse>  mSelectCourses = new LinkedList<SelectCourse>();
    private boolean             isSyncData     = false;

    public SelectCoursePresenter(boolean needAuth) {
        super(needAuth);
    }

    /**
     * @return the selectCourses
     */
    public List<SelectCourse> getSelectCourses() {
        return mSelectCourses;
    }

    /**
     * Description: 加载更多
     *
     */
    public void load() {
        // With an empty list there is no cursor to page from, and after EOF there is nothing more
        // to fetch; in both cases loadComp is called at once and no request is made.
        if (mSelectCourses.size() > 0 && isCanLoad) {
            requestData(mSelectCourses.get(mSelectCourses.size() - 1)
                            .getCourseChoiceId(), "0");
        } else {
            mvpView.loadComp();
        }
    }

    public boolean bizCanLoad() {
        return isCanLoad && !isSyncData;
    }

    /**
     * Description: 刷新
     *
     */
    public void pullDownRefresh() {
        // With an empty list the cursor is empty and is left out of the params, so the request
        // carries only latest=1.
        requestData(mSelectCourses.size() > 0 ? mSelectCourses.get(0)
                .getCourseChoiceId() : "", "1");
    }

    /**
     * @return the isSyncData
     */
    public boolean isSyncing() {
        return isSyncData;
    }

    /**
     * @param fromId
     * @param latest
     *            0是向下翻页，1是刷新
     */
    public void requestData(final String fromId, final String latest) {
        // Set before the call so bizCanLoad reports false while a request is in flight; only
        // onCompleted clears it.
        isSyncData = true;
        List<Param> params = new ArrayList<Param>();
        if(!TextUtils.isEmpty(fromId)){
            params.add(new Param("fromId", fromId));
        }

        if(!TextUtils.isEmpty(latest)) {
            params.add(new Param("latest", latest));
        }

        params.add(new Param("token", mUserSession.getEduToken()));
        // Each request asks for a fixed page of 15 records.
        params.add(new Param("pageSize", 15));

        mOkHttpManager.requestAsyncGet(APPConfiguration.getSelectCourseURL(), new ITRequestResult<CourseListValue>() {
            @Override
            public void onSuccessful(CourseListValue value) {
                // 视图已解绑时不再处理
                if (mvpView == null) {
                    return;
                }

                // 向下翻页
                if (!TextUtils.isEmpty(latest) && "0".equals(latest)) {
                    // EOF is checked before the append, and the messages of the final page are
                    // still added.
                    if (value.isEOF()) {
                    	isCanLoad = false;
                    	mvpView.showNoMore();
                    }
                    mSelectCourses.addAll(value.getMessages());
                } else{
                    // 第一次获取或者是刷新
                    mSelectCourses.addAll(0, value.getMessages());
                }

                mvpView.refresh();
            }

            @Override
            public void onFailure(String message, int code,
                    CourseListValue value) {
                if (mvpView == null) {
                    return;
                }
                // When records are already on screen a toast is enough; an empty list gets the
                // full failure state instead.
                if(mSelectCourses.size() > 0){
                    mvpView.showToast(R.string.connect_service_fail);
                } else {
                    mvpView.showFailure(R.string.connect_service_fail);
                }
            }

            @Override
            public void onCompleted() {
                // Cleared before the view check, so a detached view cannot leave the presenter
                // marked as syncing.
                isSyncData = false;
                if (mvpView == null) {
                    return;
                }
                // The first request has an empty latest, so neither completion callback runs for
                // it.
                if ("1".equals(latest)) {
                    mvpView.refreshComp();
                } else if ("0".equals(latest)) {
                    mvpView.loadComp();
                }
            }
        }, CourseListValue.class, params);
    }

    /**
     * Description: event bus
     *
     * @param event
     */
    public void onEventMainThread(ChooseCourseSuccessEvent event){
        // The name follows the event bus convention for main-thread delivery; the event is passed
        // to the view unchanged.
        mvpView.updateState(event);
    }

    public void firstRequestData() {
        requestData("", "");
    }
}

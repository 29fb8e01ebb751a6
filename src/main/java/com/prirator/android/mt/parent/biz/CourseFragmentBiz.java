/*
 * Loads a child's course list for a paged, pull-to-refresh screen and reports every outcome by
 * posting an Event on the default EventBus instead of returning it. Requests are sent
 * asynchronously through OkHttpManager, each tagged with its start time in milliseconds so
 * cancelOtherRequest can abort earlier ones. Each callback compares the generation number it
 * captured with the shared static counter and drops its result once addRequestId has moved the
 * counter on. GET_COURSE_TYPE is set before a request and later tells setPair whether the response
 * restarts paging or appends a page. The child id and name learned from a full response decide
 * whether refresh and loadmore page by child or reload the default child.
 */
package com.prirator.android.mt.parent.biz;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.mycourse.CourseInfo;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.util.OkHttpManager;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 课程一起学biz
 * 
 */
public class CourseFragmentBiz {

    private final String TAG = CourseFragmentBiz.class.getSimpleName();

    /**
     * Static, so the generation is shared by every instance: after any instance calls
     * addRequestId, callbacks created earlier by all instances ignore their results.
     */
    private static AtomicInteger mAtomicInteger = new AtomicInteger(0);

    private String childName;

    private String childId;

    /**
     * Replaced, not appended to, by each successful response, so it holds only the latest page.
     */
    private List<CourseInfo> mCourseInfos = new ArrayList<CourseInfo>();

    /**
     * Kept by setPair; -1 means no page has loaded yet, either at start or after resetPair.
     */
    private int mTotalCount = -1;

    /**
     * Next page number that loadmore asks for.
     */
    private int mPageIndex = -1;

    private int mTotalPage = -1;

    /** 256 默认孩子刷新, 257 切换孩子刷新, 258 加载更多, 259 孩子课程刷新 */
    public int GET_COURSE_TYPE = -1;

    private FragmentActivity activity;

    /**
     * Tags of requests that may still be running; emptied by cancelOtherRequest.
     */
    private List<Long> mRequestTags = new ArrayList<Long>();

    public CourseFragmentBiz(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * @description：获取默认孩子的一起学
     */
    public void getDefaultCourse() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            // 无网络
            EventBus.getDefault().post(Event.GET_COURSE_NET_NULL);
        } else {
            // 抓取并发控制标记
            final int currentId = mAtomicInteger.get();
            // Aborts any request still running so only this one can deliver. This method never
            // bumps the generation itself, so refresh and loadmore call addRequestId before
            // calling it.
            cancelOtherRequest();
            // 256 makes setPair treat the response as a fresh first page.
            GET_COURSE_TYPE = 256;
            // 发起网络请求获取一起学数据
            String token = MTApplication.getModel().getEduToken();

            // The start time doubles as the cancellation tag and is recorded before sending, so a
            // later cancelOtherRequest can find it.
            long timeUnix = System.currentTimeMillis();
            mRequestTags.add(timeUnix);
            // No childId is sent, so the server picks the child; dealChildCourse takes the child's
            // id and name from the response.
            OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeachingSnap(), timeUnix,
                new OkHttpManager.IRequestResult() {

                    @Override
                    public void onSuccessful(String value) {
                        // Only the newest generation may parse and publish; a stale success is
                        // silently dropped.
                        if (currentId == mAtomicInteger.get()) {
                            dealChildCourse(value);
                        }

                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.d(TAG, "getDefaultCourse-->onFailure");
                        if (currentId == mAtomicInteger.get()) {
                            EventBus.getDefault().post(Event.GET_TEACHING_MY_SNAP_FAIL);
                        }
                    }

                    @Override
                    public void httpCodeError(int code) {
                        Log.d(TAG, "getDefaultCourse-->httpCodeError:" + code);
                        if (currentId == mAtomicInteger.get()) {
                            EventBus.getDefault().post(Event.GET_TEACHING_MY_SNAP_FAIL);
                        }
                    }

                    @Override
                    public void otherCodeWithValue(int code, String value) {
                        if (currentId == mAtomicInteger.get()) {
                            LogUtils.LOGI(TAG, "code:" + code);
                            EventBus.getDefault().post(Event.GET_TEACHING_MY_SNAP_FAIL);
                        }

                    }

                }, new OkHttpManager.Param("token", token));
        }
    }

    public synchronized void cancelOtherRequest() {
        if (mRequestTags.size() != 0) {
            // Cancels every recorded tag, whether or not its request has already finished, then
            // forgets them all.
            for (int i = 0; i < mRequestTags.size(); i++) {
                OkHttpManager.getInstance().cancelRequest(mRequestTags.get(i));
            }
            mRequestTags.clear();
        }
    }

    /**
     * 处理请求到的默认孩子课程数据
     * 
     * @param value
     *            包含该孩子的课程列表
     */
    public synchronized void dealChildCourse(final String value) {
        // Expects an object with childName, childId and list; storing the id and name here lets
        // later refresh and loadmore page by this child.
        JSONObject childrenCourse = JSON.parseObject(value);
        this.childName = childrenCourse.getString("childName");
        this.childId = childrenCourse.getString("childId");
        String courses = childrenCourse.getString("list");
        this.mCourseInfos = JSON.parseArray(courses, CourseInfo.class);
        // With GET_COURSE_TYPE 256 or 259, as set by getDefaultCourse and getChildCourse, setPair
        // restarts paging at page 2.
        setPair(mCourseInfos);
        EventBus.getDefault().post(Event.GET_TEACHING_MY_SNAP_SUCCESS);
    }

    /**
     * @description：上拉加载更多
     */
    public void loadmore() {
        // With a known child, asks for the page setPair last advanced to; otherwise it reloads the
        // default child, which also learns the child. Both paths bump the generation first, so any
        // response still in flight is discarded.
        if (childId != null && childName != null) {
            GET_COURSE_TYPE = 258;
            addRequestId();
            getCourseInfo(mPageIndex);
        } else {
            addRequestId();
            getDefaultCourse();
        }
    }

    /**
     * @description：下拉刷新
     */
    public void refresh() {
        // Unlike loadmore, refresh checks the network itself before choosing a path.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            EventBus.getDefault().post(Event.GET_COURSE_NET_NULL);
        } else if (childId != null && childName != null) {
            // Type 257 with page 1 makes setPair reset the counters instead of appending.
            GET_COURSE_TYPE = 257;
            addRequestId();
            getCourseInfo(1);

        } else {
            addRequestId();
            getDefaultCourse();

        }
    }

    /**
     * 获取课程信息
     * 
     * @param pageIndex
     *            页码
     */
    private void getCourseInfo(int pageIndex) {
        // Cancels first, then captures the generation the caller set with addRequestId.
        cancelOtherRequest();
        final int currentId = mAtomicInteger.get();

        long timeUnix = System.currentTimeMillis();
        mRequestTags.add(timeUnix);
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeachingSnap(), timeUnix,
            new OkHttpManager.IRequestResult() {

                @Override
                public void onSuccessful(String value) {
                    if (currentId == mAtomicInteger.get()) {

                        // A count of 0 posts the no-data event and leaves mCourseInfos and the
                        // paging counters untouched.
                        if (JSONObject.parseObject(value).getIntValue("count") == 0) {
                            // 无数据
                            EventBus.getDefault().post(Event.GET_COURSE_INFO_NO_DATA);

                        }
                        else {
                            // 成功
                            mCourseInfos =
                                JSONObject.parseArray(JSONObject.parseObject(value).getString("list"),
                                    CourseInfo.class);
                            // With type 258 the page is appended: after a 10-item first page
                            // (index 2, count 10), another 10 items give count 20 and index 3.
                            setPair(mCourseInfos);
                            EventBus.getDefault().post(Event.GET_COURSE_INFO_SUCCESS);
                        }
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Transport failures map to NET_ERROR, while HTTP status and other result
                    // codes map to INFO_FAIL, so the screen can tell the two apart.
                    Log.d(TAG, "getCourseInfo-->onFailure:" + GET_COURSE_TYPE);
                    if (currentId == mAtomicInteger.get()) {
                        // 失败--网络
                        EventBus.getDefault().post(Event.GET_COURSE_NET_ERROR);
                    }

                }

                @Override
                public void httpCodeError(int code) {
                    if (currentId == mAtomicInteger.get()) {
                        // 失败
                        EventBus.getDefault().post(Event.GET_COURSE_INFO_FAIL);
                    }

                }

                @Override
                public void otherCodeWithValue(int code, String value) {
                    if (currentId == mAtomicInteger.get()) {
                        // 失败
                        EventBus.getDefault().post(Event.GET_COURSE_INFO_FAIL);
                    }
                }

            }, new OkHttpManager.Param("token", MTApplication.getModel().getEduToken()), new OkHttpManager.Param(
                "childId", childId), new OkHttpManager.Param("currentPage", pageIndex + ""),
            new OkHttpManager.Param("perPageInt", "10"));
    }

    /**
     * 设置加载信息
     * 
     * @param list
     */
    public void setPair(List<CourseInfo> list) {
        // A null or empty list leaves the counters as they were, so the next loadmore asks for the
        // same page again.
        if (list == null || list.size() <= 0) {

        }
        else {
            // Types 256, 257 and 259 are fresh loads: the next page becomes 2 and the count equals
            // this list, so 8 items give index 2 and count 8. Any other type, including 258 and
            // the initial -1, accumulates.
            if (GET_COURSE_TYPE != 257
                && GET_COURSE_TYPE != 256
                && GET_COURSE_TYPE != 259) {
                mTotalCount += list.size();
                mPageIndex++;
            }
            else {
                mPageIndex = 2;
                mTotalCount = list.size();
            }
        }
    }

    /**
     * Returns to the nothing-loaded state; mTotalPage is only touched here.
     */
    public void resetPair() {
        mTotalCount = -1;
        mPageIndex = -1;
        mTotalPage = -1;
    }

    /**
     * Bumps the shared generation so every callback created before this call ignores its result.
     */
    public void addRequestId() {
        mAtomicInteger.incrementAndGet();
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    /**
     * Returns the live field, so the caller sees the list that the next response will replace.
     */
    public List<CourseInfo> getmCourseInfos() {
        return mCourseInfos;
    }

    /**
     * 获取数据
     * 
     * @param childId
     */
    public void getChildCourse(final String childId) {
        // Does not bump the generation; the caller must call addRequestId if earlier callbacks
        // should be ignored.
        cancelOtherRequest();
        final int currentId = mAtomicInteger.get();
        // 259 makes the setPair call inside dealChildCourse restart paging.
        GET_COURSE_TYPE = 259;

        // 发起网络请求获取一起学数据
        String token = MTApplication.getModel().getEduToken();

        long timeUnix = System.currentTimeMillis();
        mRequestTags.add(timeUnix);
        OkHttpManager.getInstance().requestAsyncGet(APPConfiguration.getTeachingSnap(), timeUnix,
            new OkHttpManager.IRequestResult() {

                @Override
                public void onSuccessful(String value) {
                    if (currentId == mAtomicInteger.get()) {
                        // A zero count posts no-data and keeps the previous child's id, name and
                        // list; otherwise dealChildCourse replaces them with this response's
                        // values.
                        if (JSONObject.parseObject(value).getIntValue("count") == 0) {
                            // 无数据
                            EventBus.getDefault().post(Event.GET_COURSE_INFO_NO_DATA);
                        }
                        else {

                            dealChildCourse(value);
                        }
                    }

                }

                // Every failure path here posts the same snap-fail event as getDefaultCourse.
                @Override
                public void onFailure(Request request, IOException e) {
                    if (currentId == mAtomicInteger.get()) {
                        EventBus.getDefault().post(Event.GET_TEACHING_MY_SNAP_FAIL);
                    }
                }

                @Override
                public void httpCodeError(int code) {
                    if (currentId == mAtomicInteger.get()) {
                        EventBus.getDefault().post(Event.GET_TEACHING_MY_SNAP_FAIL);
                    }
                }

                @Override
                public void otherCodeWithValue(int code, String value) {
                    if (currentId == mAtomicInteger.get()) {
                        EventBus.getDefault().post(Event.GET_TEACHING_MY_SNAP_FAIL);
                    }
                }

            }, new OkHttpManager.Param("token", token), new OkHttpManager.Param("childId", childId));
    }
}

/*
 * Loads the resource records of one lesson over HTTP and hands them to the view grouped by
 * resource kind. getCourseResources needs init to have set both ids first. It shows loading and
 * sends an async GET. The success callback parses the JSON array into recordGroups and calls run
 * directly. run gathers the distinct kinds into types, sorted by descending priority, then fills
 * resultArray so that key i holds the records of types.get(i). dispatchUITasks walks both in step
 * and sends each group to a view call chosen by its kind.
 */
package com.prirator.android.mt.parent.biz.mycourse.detail;

import android.util.Log;
import android.util.SparseArray;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.TeachingSnapshotRecord;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.CourseResourceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>课程详情Presenter，负责业务逻辑
 *
 */
public class CourseDetailPresenter extends BasePresenter<ICourseDetailView> implements Runnable{

    // resultArray的key依次为0,1,2...n
    // 即：resultArray = {0: 第一种类型， 1： 第二种类型， ... , n: 第n+1种类型}
    // 而每个值是存放同一种类型的TeachingSnapshotRecord的集合
    private SparseArray<List<TeachingSnapshotRecord>> resultArray;

    // 存放所有的资源种类
    private List<CourseResourceType> types;

    // {TeachingSnapshotRecord} 存放不同种类的所有课堂资源，与上面的作比较
    private List<TeachingSnapshotRecord> recordGroups;
    /**
     * Sent with the request as teachingSnapshotId; like childId it stays null until init is
     * called.
     */
    private String teachingSnapshotId;
    private String childId; // 需要作为访问课程资源的参数

    /**
     * 设置必要的初始化入参
     * @param teachingSnapshotId 课堂ID
     * @param childId 孩子ID
     */
    public void init(String teachingSnapshotId, String childId) {
        this.teachingSnapshotId = teachingSnapshotId;
        this.childId = childId;
    }

    /**
     * 获取课程资源详细
     */
    public void getCourseResources() {
        // If either id is empty, only an error is logged: no loading state is shown and no request
        // is sent, so the view gets no callback at all.
        if(GeneralUtils.isNullOrEmpty(teachingSnapshotId) || GeneralUtils.isNullOrEmpty(childId)) {
            Log.e(getName(), "Did you call Method-init(teachingSnapshotId, childId) before ?");
            return;
        }
        if(null != mvpView) mvpView.beginLoading();
        reqGetCourseResources();
    }

    /**
     * 真正执行请求课程资源详细
     */
    private void reqGetCourseResources() {
        Param pCourseId = new Param("teachingSnapshotId", teachingSnapshotId);
        Param pToken = new Param("token", mUserSession.getEduToken());
        Param pChildId = new Param("childId", childId);

        // The request is tagged with getName(), and the body is delivered raw as a String so it
        // can be parsed below as a JSON array.
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getCourseResourceUrl(), getName(),
                new ITRequestResult<String>() {

                    @Override
                    public void onSuccessful(String obj) {
                        // If the view has detached by the time the response arrives, the result is
                        // dropped and no field is changed.
                        if(null == mvpView) return;

                        // A null or empty parse shows the empty view and returns early, so types
                        // and resultArray keep whatever an earlier response left in them.
                        recordGroups = GsonHelper.toArray(obj, TeachingSnapshotRecord.class);
                        if(GeneralUtils.isNullOrZeroSize(recordGroups)) {
                            mvpView.showEmptyView();
                            return;
                        }

                        // run is called in place here, so grouping and every drawing call finish
                        // before loadingComplete reaches the view.
                        run();

                        mvpView.loadingComplete();
                    }

                    @Override
                    public void onFailure(String msg, int code, String obj) {
                        if(null == mvpView) return;

                        // The server's message is preferred; an empty one falls back to the
                        // generic retry string.
                        if(GeneralUtils.isNotNullOrEmpty(msg)) mvpView.showFailedView(msg);
                        else mvpView.showFailedView(mAppContext.getString(R.string.common_toast_load_fail_try_again));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }, String.class, pCourseId, pToken, pChildId);
    }

    /**
     * 分组排序任务
     */
    @Override
    public void run() {
        Log.d(getName(),"recordGroups.size"+recordGroups.size());
        // 优先级从高到低，排列
        {
            // The list is reused and cleared; the contains check keeps each kind once, and records
            // whose code parse turns into null get no group.
            if(null != types) types.clear();
            else types = new ArrayList<>();

            CourseResourceType type;
            for(TeachingSnapshotRecord cr : recordGroups) {
                type = CourseResourceType.parse(cr.getRecordType());
                if(null != type && !types.contains(type)) types.add(type);
            }
            // The comparator negates lhs minus rhs, so higher priority comes first: priorities 3
            // and 1 give -(3-1) = -2, which puts the priority-3 kind ahead.
            Collections.sort(types, new Comparator<CourseResourceType>() {
                @Override
                public int compare(CourseResourceType lhs, CourseResourceType rhs) {
                    //优先级排序
                    return -(lhs.getPriority() - rhs.getPriority());
                }
            });
        }

        int size = types.size();
        if(null != resultArray) resultArray.clear();
        // Keys will run from 0 to size-1 in the same order as types, which dispatchUITasks relies
        // on.
        resultArray = new SparseArray<>(size);

        CourseResourceType type;
        List<TeachingSnapshotRecord> group;
        for(int i = 0; i < size; i++) {
            type = types.get(i);
            group = new ArrayList<>();

            // 一种类型一组
            for(TeachingSnapshotRecord cr : recordGroups) {
                // A record joins this group when its raw type code equals the kind's getType(),
                // matching the code that parse was given.
                if(cr.getRecordType() == type.getType()) group.add(cr);
            }

            // 放入 SparseArray
            resultArray.put(i, group);
        }

        // 排序结束后，开始UI分配任务
        dispatchUITasks();

    }

    /**
     * 分发UI绘制任务
     */
    private void dispatchUITasks() {
        // run puts one entry per kind, so after run the two sizes always match and this guard does
        // not return.
        if(resultArray.size() != types.size()) {
            Log.e(getName(), "resultArray.size=" + resultArray.size() + " don't equal to types.size" + types.size());
            return;
        }
        CourseResourceType type;
        List<TeachingSnapshotRecord> group;
        for(int i = 0; i < types.size(); i++) {
            type = types.get(i);
            group = resultArray.get(i);
            if(null != group) dispatchUITask(type, group);
        }
    }

    /**
     * 根据资源种类分发给UI进行绘制
     * @param type 资源种类
     * @param group 资源集合
     */
    private void dispatchUITask(final CourseResourceType type, List<TeachingSnapshotRecord> group) {
        if(null == mvpView) return;
        if(null == group) return;

        // 种类名称
        final String name = type.getNameString();

        // 取出该种类的资源集合，根据种类区分
        switch (type) {
            case PHYSICAL_PROJECTION: // 实物投影
                mvpView.drawProjectionView(type, name, group);
                break;
            case BLACKBOARD_HANDWRITING: // 板书板图
                break;
            case ANSWER_RACE: // 应答抢答
            case VOTES:
                // This is true only when both ANSWER_RACE and VOTES appear in this response, so
                // each of their notifyShow calls tells the view whether the other kind is present
                // too.
                boolean isAllPart = true;
                if(null != types && types.contains(CourseResourceType.ANSWER_RACE) && types.contains(CourseResourceType.VOTES)) {
                    isAllPart = true;
                } else {
                    isAllPart = false;
                }
                show(type, group, isAllPart);
                break;
            default: // 其他类型
                mvpView.drawExpandableView(type, name, group);
                break;
        }

    }

    /**
     * 应答和抢答公用一个方法
     * @param type 资源种类
     * @param group 资源集合
     * @param isAllPart boolean
     */
    private void show(final CourseResourceType type, List<TeachingSnapshotRecord> group, boolean isAllPart) {
        // For example, 5 records of which 3 have isJoin "1" give notifyShow(type, 3, 5,
        // isAllPart).
        int all = group.size();
        int joinCount = getJoinCount(group);
        if(null != mvpView) mvpView.notifyShow(type, joinCount, all, isAllPart);
    }

    /**
     * 获取参与的人数
     * @param group 分组
     * @return int 参与的人数
     */
    private int getJoinCount(List<TeachingSnapshotRecord> group) {
        int joinCount = 0; //参与的人数
        for(TeachingSnapshotRecord record : group) {
            // Only the exact string "1" counts as joined.
            if(record.getIsJoin().equals("1")) {
                joinCount++;
            }
        }
        return joinCount;
    }

    /**
     * Returns the id stored by init, or null before init.
     */
    public String getChildId() {
        return childId;
    }
}

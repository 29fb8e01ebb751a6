/*
 * Fetches the detail list for one lesson resource record and passes it to the view. initData
 * stores the child id and record id, then calls getTeachingRecord at once. That call needs an
 * attached view and both ids non-empty; otherwise it shows a toast error. It then shows loading
 * and sends an async GET with the token, record id and child id. A non-null response with a
 * non-null list completes loading and shows the list; every other outcome shows an error message.
 */
package com.prirator.android.mt.parent.biz.mycourse.detail;

import android.util.Log;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetailResp;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.List;

public class OpenFilePresenter extends BasePresenter<IOpenFileView> {

    private String teachingRecordId;
    private String childId;
    /**
     * The isEventBus flag is passed unchanged to BasePresenter.
     */
    public OpenFilePresenter(boolean isEventBus) {
        super(isEventBus);
    }

    public void initData(String childId,String teachingRecordId){
        this.childId = childId;
        this.teachingRecordId = teachingRecordId;

        // Calling getTeachingRecord again later reuses the stored ids, so it can serve as a retry.
        getTeachingRecord();
    }

    public void getTeachingRecord(){
        if(null == mvpView) return;
        // Both id checks show the same message and return before loadingStart, so no loading state
        // is left to clear.
        if(GeneralUtils.isNullOrEmpty(childId)){
            mvpView.toastErr("发生异常，请返回上一页重新进入");
            return;
        }

        if(GeneralUtils.isNullOrEmpty(teachingRecordId)){
            mvpView.toastErr("发生异常，请返回上一页重新进入");
            return;
        }

        mvpView.loadingStart();
        requestGetTeachingRecord();
    }

    private void requestGetTeachingRecord() {

        Param token = new Param("token", mUserSession.getEduToken());
        Param teachingRecordIdParam = new Param("teachingSnapshotRecordId",teachingRecordId);
        Param childIdParam = new Param("childId",childId);
        // The response is deserialized into CourseResDetailResp, and the request is tagged with
        // getName().
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getCourseResourceDetailUrl(), getName(),
                new ITRequestResult<CourseResDetailResp>() {
                    @Override
                    public void onSuccessful(CourseResDetailResp entity) {
                        if(mvpView == null) return;
                        if(entity != null){
                            List<CourseResDetail> details = entity.getList();
                            // When the list is null, a log line is written and the generic
                            // retry message is shown.
                            if(details != null){
                                // Only this path calls loadingComplete; the error paths below call
                                // only showErr.
                                mvpView.loadingComplete();
                                mvpView.showDetails(details);
                            }else{
                                mvpView.showErr(mAppContext.getString(R.string.common_toast_load_fail_try_again));
                                Log.e(getName(),"details == null");
                            }
                        }else{
                            mvpView.showErr(mAppContext.getString(R.string.common_toast_load_fail_try_again));
                            Log.e(getName(),"entity == null");
                        }

                    }

                    @Override
                    public void onFailure(String msg, int code,
                                          CourseResDetailResp entity) {
                        if(null == mvpView) return;
                        // The server's message is preferred; an empty one falls back to the
                        // generic retry string.
                        if(GeneralUtils.isNotNullOrEmpty(msg)) {
                            mvpView.showErr(msg);
                        } else {
                            mvpView.showErr(mAppContext.getString(R.string.common_toast_load_fail_try_again));
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                }, CourseResDetailResp.class, token, teachingRecordIdParam, childIdParam);
    }
}

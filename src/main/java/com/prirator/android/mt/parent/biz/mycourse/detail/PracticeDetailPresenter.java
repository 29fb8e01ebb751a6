/*
 * Loads the exercises of a lesson record and lets the view page through them one at a time.
 * initData stores the ids, the isAll flag (kept as mIsJoin) and isQuestion, then sends the
 * request. A non-empty response is stored in allExercises; a subset is built from it, the item at
 * mCurrentIndex is drawn, and everything is handed to showDetails. showItemByIndex, showPreItem
 * and showNextItem move mCurrentIndex and redraw the item and button states, so they need a
 * finished load because they read allExercises.
 */
package com.prirator.android.mt.parent.biz.mycourse.detail;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetailResp;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PracticeDetailPresenter extends BasePresenter<IPracticeDetailView> {
    /**
     * Starts true but is replaced by the isAll argument of initData.
     */
    private boolean mIsJoin = true;
    private int mIsQuestion;
    /**
     * Not reset when the data is loaded again, so a second response is drawn at the last viewed
     * index.
     */
    private int mCurrentIndex =  0;

    private String teachingRecordId;
    private String childId;

    public int getIndex(){
        return mCurrentIndex;
    }

    public boolean isJoin(){
        return mIsJoin;
    }

    private List<CourseResDetail> allExercises;

    /**
     * Returns the list held from the last successful response, or null before one arrives.
     */
    public List<CourseResDetail> getAllExercises(){
        return allExercises;
    }

    public PracticeDetailPresenter(boolean isEventBus) {
        super(isEventBus);
    }

    public void initData(String childId,String teachingRecordId,boolean isAll,int isQuestion){
        this.childId = childId;
        this.teachingRecordId = teachingRecordId;
        this.mIsJoin = isAll;
        this.mIsQuestion = isQuestion;
        getTeachingRecord();
    }

    public void getTeachingRecord(){
        if(null == mvpView) return;
        mvpView.loadingStart();
        requestGetTeachingRecord();
    }

    private void requestGetTeachingRecord() {

        Param token = new Param("token", mUserSession.getEduToken());
        Param teachingRecordIdParam = new Param("teachingSnapshotRecordId",teachingRecordId);
        Param childIdParam = new Param("childId",childId);
        mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getCourseResourceDetailUrl(), getName(),
                new ITRequestResult<CourseResDetailResp>() {
                    @Override
                    public void onSuccessful(CourseResDetailResp entity) {
                        if(mvpView == null) return;
                        // Needs both a non-null response and a non-empty list; anything else gets
                        // the generic error and a log line.
                        if(GeneralUtils.isNotNull(entity)&&GeneralUtils.isNotNullOrZeroSize(entity.getList())){
                            allExercises = entity.getList();
                            List<CourseResDetail> joinSize = new ArrayList<>();
                            for(CourseResDetail c : allExercises){
                                // Subset rule: result "0", item type not 6, and only when mIsJoin
                                // is set, so with isAll false the subset stays empty; items with
                                // result "0","1","0" and types 1,1,6 give only the first.
                                if("0".equals(c.getResult()) && mIsJoin && c.getItemType() != 6){
                                    joinSize.add(c);
                                }
                            }

                            // The current exercise and its label are drawn before showDetails
                            // hands over the lists.
                            mvpView.loadingComplete();
                            // 初始化练习题目相关信息
                            showItemText(mCurrentIndex, allExercises);
                            // 显示练习题目相关信息
                            mvpView.showDetails(mIsJoin, allExercises, joinSize, mIsQuestion, mCurrentIndex);
                        }else{
                            mvpView.showErr(mAppContext.getString(R.string.common_toast_load_fail_try_again));
                            Log.e(getName(),"entity == null");
                        }

                    }

                    @Override
                    public void onFailure(String msg, int code,
                                          CourseResDetailResp entity) {
                        if(null == mvpView) return;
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

    /**
     * The index is not range-checked here; callers must pass 0 to size-1.
     */
    public void showItemByIndex(int index) {
        mCurrentIndex = index;
        showItemText(mCurrentIndex, allExercises);
        checkEnable(mCurrentIndex, allExercises);
    }

    public void showPreItem() {
        if (mCurrentIndex <= 0) {
            return;
        }

        mCurrentIndex -= 1;
        showItemText(mCurrentIndex, allExercises);
        checkEnable(mCurrentIndex, allExercises);
    }

    public void showNextItem() {
        // With 5 items, index 4 is the last, so the call returns without any change.
        if (mCurrentIndex >= allExercises.size() - 1) return;
        mCurrentIndex += 1;
        showItemText(mCurrentIndex, allExercises);
        checkEnable(mCurrentIndex, allExercises);
    }

    private void showItemText(int fromIndex, List<CourseResDetail> allExercises) {
        CourseResDetail detail = allExercises.get(fromIndex);
        int size = allExercises.size();
        int wtStrId;
        // Item types 1 to 4 get their own label; 6 and any other code get the unknown label.
        switch (detail.getItemType()) {
            case 1:
                wtStrId = R.string.single_choose;
                break;
            case 2:
                wtStrId = R.string.multi_choose;
                break;
            case 3:
                wtStrId = R.string.choose_fill;
                break;
            case 4:
                wtStrId = R.string.TF_choose;
                break;
            default:
                wtStrId = R.string.unkonw_choose;
                break;
        }

        mvpView.showExam(detail);

        // The format gets the 1-based position, the total and the label, e.g. fromIndex 2 of 10
        // items gives 3 and 10.
        SpannableString ss = new SpannableString(mAppContext.getString(R.string.index_and_type, fromIndex + 1, size, mAppContext.getString(wtStrId)));
        // Colors the first characters, as many as the digits of the position: position 10 colors
        // the first 2.
        ss.setSpan(new ForegroundColorSpan(mAppContext.getResources().getColor(R.color.app_main_txt_color)), 0, String.valueOf(fromIndex + 1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Colors the last label length plus 2 characters; a 4-character label colors the final 6.
        ss.setSpan(new ForegroundColorSpan(mAppContext.getResources().getColor(R.color.app_main_txt_color)), ss.length() - 2 - mAppContext.getString(wtStrId).length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mvpView.showExamInfo(ss);

    }

    private void checkEnable(int fromIndex, List<CourseResDetail> allExercises) {
        // One item gives (false, false); the first of several gives (false, true), the last (true,
        // false), and any middle one (true, true).
        if (0 == fromIndex) {
            mvpView.showPreNextEnable(false, allExercises.size() > 1);
        } else if (fromIndex == allExercises.size() - 1) {
            mvpView.showPreNextEnable(true, false);
        } else {
            mvpView.showPreNextEnable(true, true);
        }
    }
}

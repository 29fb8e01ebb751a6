/*
 * Drives the main course list for one child. refresh first checks the network. Without a known
 * child it calls loadDefaultCourse, which asks the server without a childId and takes the child
 * id, name and first list from the reply. Otherwise it loads page 1 for the stored child.
 * showChildCourse switches to another child and reloads from page 1. Paging and footer state come
 * from BaseCoursePresenter, and isCanOpenCal and getCalBundle gate and feed the calendar screen
 * with the current childId.
 */
package com.prirator.android.mt.parent.biz.mycourse.list;

import android.os.Bundle;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mycourse.CourseSnapshotValueEntity;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;

/**
 * 课程presenter
 */
public class CourseFragmentPresenter extends BaseCoursePresenter<ICourseView> {

	
	public CourseFragmentPresenter(boolean isKeepNewApi) {
		super(isKeepNewApi);
	}

	public void refresh() {
        if (mvpView == null){
            return;
        }
		// Offline with nothing loaded shows the full no-network state; offline with data already
		// shown only toasts, so the list stays visible.
		if (!NetworkUtil.isNetworkConnected()) {
		    if(GeneralUtils.isNullOrZeroSize(mCourseInfos)){
                mvpView.showNoNet();
            }else{
                mvpView.showToast(R.string.common_toast_net_null);
            }
		    return;
		} 
		// A missing id or name means no child has been resolved yet, so the server's default
		// snapshot is requested instead of a page.
		if (GeneralUtils.isNullOrEmpty(childId) || GeneralUtils.isNullOrEmpty(childName)) {
		    loadDefaultCourse();
		    return;
		}
		loadCourseInfo(1);
	}
	
	/**
	 * 拉取默认课程快照
	 */
	private void loadDefaultCourse(){
	    // Same endpoint as loadCourseInfo but sent with only the token, and tagged with getName().
	    isLoading = true;
	    mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getTeachingSnap(),getName(),new ITRequestResult<CourseSnapshotValueEntity>() {
            
            @Override
            public void onSuccessful(CourseSnapshotValueEntity obj) {
                // Child and list are stored before the view check, so state stays set even if the
                // view has gone.
                childId = obj.getChildId();
                childName = obj.getChildName();
                mCourseInfos = obj.getList();
                
                if (mvpView == null){
                    return;
                }
                
                // Updates the course unread-count entry through EdgeFactory, as loadCourseInfo
                // also does for page 1.
                EdgeFactory.getInstance().updateEdgeUnreadNum(9, 0,
                        FTSharedPrefUnreadcount.COURSE_UNREAD_COUNT);
                mvpView.showChild(childId,childName);
                // A null list counts as 0, so the footer shows no more pages.
                dealLoadUi(LOAD_TYPE.REFRESH,GeneralUtils.isNullOrZeroSize(mCourseInfos) ? 0 : mCourseInfos.size());
                if(GeneralUtils.isNullOrZeroSize(mCourseInfos)){
                    mvpView.showNoData(); 
                    return;
                } 
                mvpView.showData(mCourseInfos);
            }
            
            @Override
            public void onFailure(String success, int resultCode, CourseSnapshotValueEntity msg) {
                if (mvpView == null){
                    return;
                }
                // A result code of 20005 shows the empty-data state rather than the failure state.
                if(resultCode == 20005){//没有课程数据
                    mvpView.showNoData();
                    return;
                }
                mvpView.showLoadFail();//加载失败
            }
            
            @Override
            public void onCompleted() {
                // Runs after success or failure and clears the loading flag.
                isLoading = false;
            }
        }, CourseSnapshotValueEntity.class, new Param("token", mUserSession.getEduToken()));
    }


	@Override
    protected void loadCourseInfo(final int currentPage) {
        isLoading = true;
        mOkHttpManager.requestAsyncGet(APPConfiguration.getTeachingSnap(),new ITRequestResult<CourseSnapshotValueEntity>() {
            
            @Override
            public void onSuccessful(CourseSnapshotValueEntity obj) {
                if (mvpView == null){
                    return;
                }
                // An empty page shows the empty-data state and leaves mCourseInfos unchanged.
                if(GeneralUtils.isNullOrZeroSize(obj.getList())){
                    mvpView.showNoData();
                    return;
                }
                if(currentPage == 1){
                    EdgeFactory.getInstance().updateEdgeUnreadNum(9, 0,
                            FTSharedPrefUnreadcount.COURSE_UNREAD_COUNT);
                }
                LOAD_TYPE loadType;
                // Later pages append and page 1 replaces. dealLoadUi gets the total size: after
                // two full pages it gets 20, so the footer stays open.
                if (currentPage > 1) {
                    loadType = LOAD_TYPE.LOAD;
                    mCourseInfos.addAll(obj.getList());
                } else {
                    loadType = LOAD_TYPE.REFRESH;
                    mCourseInfos = obj.getList();
                }
                mvpView.showData(mCourseInfos);
                dealLoadUi(loadType,GeneralUtils.isNullOrZeroSize(mCourseInfos) ? 0 : mCourseInfos.size());
            }
            
            @Override
            public void onFailure(String success, int resultCode, CourseSnapshotValueEntity msg) {
                if (mvpView == null){
                    return;
                }
                // If items are already shown, a failed request only toasts and keeps the list; the
                // full failure screen appears only when nothing is loaded.
                if(GeneralUtils.isNotNullOrZeroSize(mCourseInfos)){
                    mvpView.showToast(R.string.common_toast_load_fail_try_again);
                    return;
                }
                mvpView.showLoadFail();//加载失败
            }
            
            @Override
            public void onCompleted() {
                isLoading = false;
            }
        },CourseSnapshotValueEntity.class, new Param("token", mUserSession.getEduToken()), new Param("childId", childId),
                new Param("currentPage", currentPage),
                new Param("perPageInt", 10));
    }
	
	/**
	 * Stores the chosen child first, so a later refresh skips the default-snapshot path.
	 */
	public void showChildCourse(String childId,String childName){
	    this.childId = childId;
        this.childName = childName;
        // Clearing the list also means load() afterwards computes its page from an empty list.
        if(GeneralUtils.isNotNullOrZeroSize(mCourseInfos)){
            mCourseInfos.clear();
        }
        if(!NetworkUtil.isNetworkConnected()){
            mvpView.showNoNet();
            return;
        }
        mvpView.showLoading();
        loadCourseInfo(1);
    }
	
	/**
	 * 打开课程日历时需要判断
	 * 
	 * @return true可以打开
	 */
	public boolean isCanOpenCal() {
	    // childId is set only after the default snapshot succeeds or a child is chosen explicitly.
	    return !GeneralUtils.isNullOrEmpty(childId);
	}

	public Bundle getCalBundle() {
	    Bundle bundle = new Bundle();
        bundle.putString("childId", childId);//当前课程日历所属的子女id
        return bundle;
    }
}

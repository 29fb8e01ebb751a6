package com.prirator.android.mt.parent.biz.mycourse.list;

import android.os.Bundle;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.util.Date;
import java.util.List;

/**
 * Holds which child the course screen is showing and builds the arguments for the per-day course
 * screen. dealSetChildName records the child and enables title switching when the session has more
 * than one child. isCanChoose also requires setInitTag(true) to have been called first. The child
 * list always comes from the session's UserExt.
 */
public class ChildCoursePresenter  extends BasePresenter<IChildCourseView>{

	/**课程所属的子女id**/
    private String mCurrentChildId;
    /**课程所属的子女name**/
    private String mCurrentChildName;
    //是否已经执行过初始化操作
    private boolean mInitTag = false;
	
	public ChildCoursePresenter(boolean isKeepNewApi) {
        super(isKeepNewApi);
    } 
	
	/**
	 * Returns before storing anything when no view is attached, so the id and name stay unchanged
	 * in that case.
	 */
	public void dealSetChildName(String id ,String name){
        if (mvpView == null) {
            return;
        } 
        mCurrentChildId = id;
        mCurrentChildName = name;
        if(mUserSession.getUserExt().getChildren().size() > 1){
            mvpView.setTitleCanChoose();
        }
        mvpView.setCourseChildName(name);
    }
	
	public boolean isCanChoose(){
        List<UserExt.Child> children = mUserSession.getUserExt().getChildren();
        // True only when the session has more than one child and initialisation has been marked
        // done via setInitTag.
        return GeneralUtils.isNullOrZeroSize(children) == false && children.size() > 1 && mInitTag == true;
    }
	
	/**
     * 切换当前课程所属的子女时调用
     */
    public void setmCurrentChildId(String currentChildId) {
        this.mCurrentChildId = currentChildId;
    }
    
    public String getCurrentChildId(){
        return mCurrentChildId; 
    }
    
    public String getCurrentChildName(){
        return mCurrentChildName; 
    } 
    
    public List<UserExt.Child> getChildren() {
        return mUserSession.getUserExt().getChildren();
    }

    public void setInitTag(boolean initTag) {
        mInitTag = initTag;
    }
    
    public Bundle getDayCourseFragemntBundle(Date date) {
        Bundle bundle = new Bundle();
        // These three keys are the ones DayCoursePresenter.initData reads back; the date is
        // formatted as yyyy-MM-dd.
        bundle.putString("currentDay", TimeHelper.formatDate(date, "yyyy-MM-dd"));//当前日期
        bundle.putString("childId", mCurrentChildId);//课程所属的子女id
        bundle.putString("childName", mCurrentChildName);//课程所属的子女name
        return bundle;
    }
}

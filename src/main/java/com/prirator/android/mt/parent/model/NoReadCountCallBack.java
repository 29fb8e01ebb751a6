package com.prirator.android.mt.parent.model;

/**
 * 未读消息数回调接口
 *  
 */
public interface NoReadCountCallBack {

	/**
	 * 课堂列表消息
	 */
	public void updateCourseUpdateNotice(boolean hasUpdate);
}

package com.prirator.android.mt.parent.biz.mycourse.list;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on ChildCourseActivity.
 */
public interface IChildCourseView extends IMvpView {

    void setTitleCanChoose();

    void setCourseChildName(String currentChildName);
}

/*
 * View contract extending IMvpView, with completion hooks for load and refresh, a state update
 * that takes a ChooseCourseSuccessEvent, int-coded failure and toast calls, and a no-more signal.
 */
package com.prirator.android.mt.parent.biz.selectcourse;

import com.prirator.android.mt.parent.bean.selectcourse.ChooseCourseSuccessEvent;
import com.prirator.android.mt.parent.biz.IMvpView;

public interface ISelectCourseView extends IMvpView {

    void loadComp();

    void refreshComp();

    void refresh();

    void updateState(ChooseCourseSuccessEvent event);


    void showFailure(int error);

    void showToast(int error);

    void showNoMore();
}

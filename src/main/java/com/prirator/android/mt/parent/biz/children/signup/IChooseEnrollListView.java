/*
 * Declares callbacks for choosing an enrollment list: the foreground state, the fetched
 * EnrollListForm list, the chosen list as JSON with its school id, and an error message shown with
 * a start and end time.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.bean.children.signup.EnrollListForm;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * What the presenter calls back on ChooseEnrollListFragment.
 */
public interface IChooseEnrollListView extends IMvpView {

    void setAndShowForeground(Constants.ForegroundType foregroundType, boolean b);

    void requestEnrollListSuccess(List<EnrollListForm> data);

    void chooseEnrollListSuccess(String enrollListJson, String schoolId);

    void toastErr(int resId, String startTime, String endTime);
}

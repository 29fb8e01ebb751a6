/*
 * Declares three callbacks for the leave form: the child list passed to getAnbaoPermChildren, the
 * foreground state to show, and a URL to load.
 */
package com.prirator.android.mt.parent.biz.anbao.leave;

import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * What the presenter calls back on LeaveRecCreateActivity.
 */
public interface ILeaveCreateView extends IMvpView {

    void getAnbaoPermChildren(List<UserExt.Child> children);

    void setAndShowForeground(Constants.ForegroundType type, boolean show);

    void onLoadUrl(String url);
}

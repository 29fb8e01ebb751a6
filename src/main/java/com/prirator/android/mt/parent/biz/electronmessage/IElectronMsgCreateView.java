/*
 * Declares callbacks for composing an ElectronMsg: the foreground state, a token to load with, the
 * permitted children either alone or with a selected index, a child-info string to process, and a
 * request to save a draft.
 */
package com.prirator.android.mt.parent.biz.electronmessage;

import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * What the presenter calls back on ElectronMsgCreateActivity.
 */
public interface IElectronMsgCreateView extends IMvpView {

    void setAndShowForeground(Constants.ForegroundType type, boolean isShow);

    void onLoading(String token);

    void getElectronPermChildren(List<UserExt.Child> permChildren);

    void showPermissionChildrenAndIndex(List<UserExt.Child> permChildren, int index);

    void processSelectChildObjString(String childInfo);

    void saveDraft();
}

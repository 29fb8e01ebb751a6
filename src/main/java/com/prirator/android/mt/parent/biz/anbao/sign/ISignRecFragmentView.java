/*
 * Declares the sign-in record fragment callbacks: how it was opened, foreground and toast states,
 * and result callbacks that tell a first request, later requests and load-more apart, each split
 * by whether more records remain.
 */
package com.prirator.android.mt.parent.biz.anbao.sign;

import com.prirator.android.mt.parent.bean.anbao.sign.SignInfo;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * What the presenter calls back on SignRecordFragment.
 */
public interface ISignRecFragmentView extends IMvpView {

    /**
     * Receives a child name, while onSignRecFromMore takes nothing.
     */
    void onSignRecFromNotification(String childName);

    void onSignRecFromMore();

    void setAndShowForeground(Constants.ForegroundType foregroundType, boolean isShow);

    void requestSignRecComplete();

    void toastWarning(int resId);

    void requestRecNullNoDataShown();

    void firstRequestSuccessNoMoreRec(List<SignInfo> signInfos);

    void firstRequestSuccessHasMoreRec(List<SignInfo> signInfos);

    void requestSuccessNoMoreRec(List<SignInfo> signInfos);

    void requestSuccessHasMoreRec(List<SignInfo> signInfos);

    void loadSuccessNoMoreRec(List<SignInfo> signInfos);

    void loadSuccessHasMoreRec(List<SignInfo> signInfos);
}

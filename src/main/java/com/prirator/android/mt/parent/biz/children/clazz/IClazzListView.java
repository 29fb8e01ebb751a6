/*
 * Declares class-list callbacks: no network, loading, the fetched Clazz list, a failure message
 * and an empty-data message, with the int arguments passed through as given.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * What the presenter calls back on ClazzsListActivity.
 */
public interface IClazzListView extends IMvpView {

    void showNetNull(int netStatus);

    void showGettingClazzs();

    void showGetClazzsSuccess(List<Clazz> clazzs);

    void showGetFailMsg(int getClazzsFail);

    void showNoDataContent(int noDataContent);
}

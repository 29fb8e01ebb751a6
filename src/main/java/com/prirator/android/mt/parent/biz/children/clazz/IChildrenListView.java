/*
 * Callbacks ChildrenListPresenter drives: showLoading and hideLoading bracket an unbind,
 * showLoadingData precedes the list load, and showClazzs, childrenEmpty and the toast methods
 * report outcomes.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

public interface IChildrenListView extends IMvpView {
    public void showLoading(int messageRes);

    public void showLoadingData(int res);

    public void showClazzs(List<Clazz> content);

    public void childrenEmpty();

    public void showGetClazzsError(int res);

    public void showToastOK(int res);

    public void alertWarningToast(int res);

    public void alertWarningToast(String msg);

    public void hideLoading();
}

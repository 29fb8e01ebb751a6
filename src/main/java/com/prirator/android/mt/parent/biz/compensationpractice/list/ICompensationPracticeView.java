/*
 * View contract the history-list presenter calls. It covers full-screen states, toasts by string
 * resource id, ending the refresh and load-more indicators, and the child title and name. It also
 * covers list updates: refresh replaces the list, load appends to it, and a finished practice is
 * updated by its cpId.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.list;

import com.prirator.android.mt.parent.bean.compensationpractice.PracticeItemBean;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

public interface ICompensationPracticeView extends IMvpView {

    void showLoading();

    void showNoService();

    void showNetNull();

    void showDataError();

    void showDataEmpty();

    void showErrorToast(int res);

    void showRefreshComplete();

    void showLoadComplete();

    void setTitleCanChoose();

    void setPracticeChildName(final String childName);

    void showRefreshSuccess(final List<PracticeItemBean> items);

    void showLoadSuccess(final List<PracticeItemBean> items);

    void clearAdapterList();

    void updateCpItemFinishById(String cpId);

}

/*
 * Declares the calls a work list presenter makes on its screen. They match the notice list calls
 * (header, footer, foreground, toast, list changes) and add notifyListItemChanged, which refreshes
 * a single position.
 */
package com.prirator.android.mt.parent.biz.main.work;

import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

/**
 * What the presenter calls back on WorkFragment.
 */
public interface IWorkListView extends IMvpView {

    void retractFooter();

    void showNoMoreLoad();

    void setAndShowForeground(Constants.ForegroundType type, boolean isShow);

    void retractHeader();

    void showToast(int message);

    void setForeground(Constants.ForegroundType type);

    void dealDataReplace();

    void notifyListItemChanged(int position);

    void notifyListChange();

    void notifyListItemRemoved(int position);

    void showForeground(boolean isShow);
}

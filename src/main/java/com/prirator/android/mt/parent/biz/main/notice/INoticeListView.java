/*
 * Declares the calls a notice list presenter makes on its screen: retracting the refresh header
 * and load-more footer, choosing and showing a foreground state, toasts by string resource, and
 * list change notifications.
 */
package com.prirator.android.mt.parent.biz.main.notice;

import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

/**
 * What the presenter calls back on NoticeFragment.
 */
public interface INoticeListView extends IMvpView {

    void retractFooter();

    void showNoMoreLoad();

    void setAndShowForeground(Constants.ForegroundType foregroundType, boolean isShow);

    void retractHeader();

    void showToast(int stringResource);

    void setForeground(Constants.ForegroundType foregroundType);

    void dealDataReplace();

    void notifyListChange();

    void notifyListItemRemoved(int position);

    void showForeground(boolean isShow);
}

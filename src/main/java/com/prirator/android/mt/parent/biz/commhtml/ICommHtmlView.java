/*
 * Declares the shared web page callbacks: each of three detail kinds (invited, leave, ElectronMsg)
 * has an on-page notice and a load call that takes its URL, plus a foreground state.
 */
package com.prirator.android.mt.parent.biz.commhtml;

import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

/**
 * What the presenter calls back on CommHtmlActivity.
 */
public interface ICommHtmlView extends IMvpView {

    void onInvitedDetailPage();

    void onLeaveDetailPage();

    void onElectronMsgDetailPage();

    void setAndShowForeground(Constants.ForegroundType foregroundType, boolean toShow);

    void loadInvitedDetailPage(String url);

    void loadLeaveDetailPage(String url);

    void loadElectronMsgDetailPage(String url);
}

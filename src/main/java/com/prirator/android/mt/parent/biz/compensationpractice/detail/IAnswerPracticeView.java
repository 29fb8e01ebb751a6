/*
 * View contract that the answering presenter drives with one item at a time, bottom-button state,
 * submit outcomes and the cache-conflict prompt.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.detail;

import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

/**
 * Describe: 答题的iview
 */
public interface IAnswerPracticeView extends IMvpView,SFLoadingView.ILoadView {
    void showCompenstatePractice(CompensatePracticeValue.Items items,int index,int sum);

    void refreshBottomBtnStatus(boolean isFirst,boolean isLast);

    void commitPracticeSuccess();

    void commitPracticeFail();

    void showHadCommit();

    /**
     * lastTime is the server copy's last update time, shown while the user chooses between draft
     * and server answers.
     */
    void showCacheIsSameTip(long lastTime);
}

/*
 * View contract for the answer-analysis screen, showing one item at a time with its position and
 * first/last flags for the bottom buttons, and hiding a progress bar.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.detail;

import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

/**
 * Describe: 分析解析的iview
 */
public interface IPracticeAnalyzeView extends IMvpView,SFLoadingView.ILoadView{

    void showCompenstatePractice(CompensatePracticeValue.Items item, int index, int sum);

    void refreshBottomBtnStatus(boolean isFirst,boolean isLast);

    void hideProgressBar();
}

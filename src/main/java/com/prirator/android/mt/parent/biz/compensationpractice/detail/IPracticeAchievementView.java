/*
 * View contract for the results screen, which receives the practice items and counts of right
 * answers, wrong answers and the total.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.detail;

import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.List;

/**
 * Describe: 查看成绩
 */
public interface IPracticeAchievementView extends IMvpView,SFLoadingView.ILoadView {
    void showItems(List<CompensatePracticeValue.Items> items);
    void showStatusNum(int rightNum,int wrongNum,int sum);
}

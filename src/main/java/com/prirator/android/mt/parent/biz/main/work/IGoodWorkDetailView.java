/*
 * View contract for the excellent-work detail screen, driven by GoodWorkDetailPresenter.
 */
package com.prirator.android.mt.parent.biz.main.work;

import android.os.Bundle;

import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

public interface IGoodWorkDetailView extends IMvpView {

    void showData(List<WorkAnswerEntity> result);

    void showNoData();

    /**
     * GoodWorkDetailPresenter passes the whole formatted notice here, with the name already
     * inserted.
     */
    void showGoodWorkDeleted(String childName);

    void showNetBrowser(Bundle bundle);



    /**
     * 作品已经被删除
     */
    void showWorkHadDeleted();

    /**
     * 显示加载失败
     */
    void showLoadFail();
}

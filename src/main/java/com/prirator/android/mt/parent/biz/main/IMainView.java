/*
 * Declares MainActivity's callbacks: badge numbers through EdgeNum, a welcome dialog, a forced
 * password change, and dialogIsShow, the only one that returns a value.
 */
package com.prirator.android.mt.parent.biz.main;

import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.function.edge.EdgeNum;

/**
 * What the presenter calls back on MainActivity.
 */
public interface IMainView extends IMvpView {

    void modifyEdgeNum(EdgeNum params);

    void showWelcomeDialog();

    boolean dialogIsShow();

    void showForceUpdatePwd();
}

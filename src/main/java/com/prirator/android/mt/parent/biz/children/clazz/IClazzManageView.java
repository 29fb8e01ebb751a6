/*
 * Declares class-management callbacks: whether a class exists, a network error, code-check
 * progress, success with the code, an unknown code and a failure code.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on ClazzManageActivity.
 */
public interface IClazzManageView extends IMvpView {

    void showHasClazz(boolean isHasClazz);

    void showNetErrorToast(int netStatus);

    void showConfirmingCode(int status);

    void confirmSuccess(String clazzCode);

    void clazzCodeNotExist(int status);

    void confirmFail(int errorCode);
}

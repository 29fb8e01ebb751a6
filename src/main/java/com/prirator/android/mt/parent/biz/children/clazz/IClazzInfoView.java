package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on ClazzInfoActivity.
 */
public interface IClazzInfoView extends IMvpView {

    void showSchoolName(String schoolName);

    void showClazzName(String clazzName);

    void showClazzCode(String clazzCode);
}

/*
 * Copies a Clazz's school name, class name and class code into the view, in that order; a null
 * clazz or a detached view makes it return without showing anything.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.biz.BasePresenter;

/**
 * ClazzInfoPresenter
 */
public class ClazzInfoPresenter extends BasePresenter<IClazzInfoView> {

    public ClazzInfoPresenter(boolean isRegisterEventBus) {
        super(isRegisterEventBus);
    }

    public void showClazzInfo(Clazz clazz) {
        if (clazz == null) {
            return;
        }

        if (mvpView == null) {
            return;
        }

        mvpView.showSchoolName(clazz.getSchoolName());
        mvpView.showClazzName(clazz.getClassName());
        mvpView.showClazzCode(clazz.getClazzCode());
    }
}

/*
 * Declares callbacks for binding a child: error and network messages, progress and success status
 * codes, a same-name conflict in the class, and a child already bound.
 */
package com.prirator.android.mt.parent.biz.children.clazz;

import com.prirator.android.mt.parent.bean.children.clazz.Child;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * What the presenter calls back on BindChildActivity.
 */
public interface IBindChildView extends IMvpView {

    void showErrorMsg(int msgId);

    void showNetNullToast(int netstatus);

    void showConfirmingChildName(int status);

    void bindSuccess(int status);

    void clazzHasSameNameChild(List<Child> children, String studentName);

    /**
     * Carries the child id, a tip text, the other parents' phone numbers and the child's name.
     */
    void childHasBindOther(String childId, String tip, List<String> parentPhones, String childName);
}

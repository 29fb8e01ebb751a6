/*
 * Callbacks an invite presenter uses to show toasts and progress text, and to hand over the
 * filtered children list with a share channel code.
 */
package com.prirator.android.mt.parent.biz.invite;

import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

public interface IInviteParentsView extends IMvpView {
    void showToast(int msgId);

    void showToast(String msg);
    
    void showMessage(String msg);

    void showChildren(List<UserExt.Child> children, int type);
}

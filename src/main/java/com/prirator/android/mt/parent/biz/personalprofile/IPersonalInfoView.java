/*
 * Declares the calls that fill the personal info page (account, phone, role, signature or its
 * hint, head picture address, children) and that switch whether account and role can be edited.
 * Warnings, loading and success messages arrive as text or resource IDs. Both skipToModify calls
 * pass a password on to the next screen.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * What the presenter calls back on PersonalInfoActivity.
 */
public interface IPersonalInfoView extends IMvpView {

    void alertWarningToast(String msg);

    void alertWarningToast(int resId);

    void showLoading(int reasId);

    void hideLoading();

    void showToastOK(int resId);

    void skipToModifyAccount(String password);

    void skipToModifyPhone(String password);

    void setAccount(String account);

    void setPhone(String phone);

    void setAccountEditable(boolean bl);

    void setRoleEditable(boolean bl);

    void setRoleName(int resId);

    void setRoleName(String role);

    void setAutograph(String autoGraph);

    void setAutographHint(int resId);

    void setHeadSculpture(String headPicAddr);

    void setChildren(List<UserExt.Child> children);
}

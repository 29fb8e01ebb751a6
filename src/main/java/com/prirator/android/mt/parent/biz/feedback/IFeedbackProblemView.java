/*
 * Screen contract for the problem report: it shows the phone number and picture grid, receives
 * bundled upload results, and reports submission success or failure by string resource id.
 */
package com.prirator.android.mt.parent.biz.feedback;

import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * 提意见界面
 */

public interface IFeedbackProblemView extends IMvpView {

    void showPhoneNumber(String phoneNumber);

    void showPhotoGridView(boolean isLogin);

    void prepared(List<ResourceFile> resourceBeans);

    void hideProgressDialog();

    void commitSuccess(int resId);

    void commitFailed(int resId);
}

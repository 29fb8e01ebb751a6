/*
 * Declares the calls a login presenter makes on its screen, plus two getters through which the
 * presenter reads the typed username and password. The other calls cover the history account icon
 * and what remains after an account is deleted, the verification code image and its failure,
 * toasts keyed by a type, and the jump to the main screen with a Bundle.
 */
package com.prirator.android.mt.parent.biz.personcenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import com.prirator.android.mt.parent.bean.personcenter.HistoryLoginInfo;
import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on LoginActivity.
 */
public interface IUserLoginView extends IMvpView {

    void hideHistoryLoginIv();

    void showHistoryLoginIv();

    void setLoginUsername(String username);

    void loginFail();

    void showLoading(int messageId);

    void hideLoading();

    void showToast(int type, int messageId);

    void showToast(int type, String message);

    String getLoginUsername();

    void showIdentifyCodeView();

    String getLoginPsd();

    void jump2Main(Bundle bundle);

    void afterDelHasMoreAccount(HistoryLoginInfo currentHistoryLoginInfo);

    void afterDelHasNoAccount();

    void refreshCodeView(Bitmap codePic);

    void showFailureCodeView();
}

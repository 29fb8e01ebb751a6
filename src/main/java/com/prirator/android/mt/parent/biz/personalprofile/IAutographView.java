/*
 * Declares the calls a signature editing presenter makes: filling the text, progress shown and
 * hidden by resource ID, warnings, and a success notice.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on AutographActivity.
 */
public interface IAutographView extends IMvpView {

    void setAutoGraph(String autograph);

    void showUpdating(int resId);

    void hideUpdating();

    void alertWarning(int resId);

    void onUpdateSuccess();
}

/*
 * Declares the calls a head picture crop presenter makes: bitmap not found, hiding progress,
 * warnings as text or resource ID, and the upload result.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on PhotoCropActivity.
 */
public interface IPhotoCropView extends IMvpView {

    void bitmapNoFound();

    void hideProgress();

    void alertWarning(String msg);

    void alertWarning(int msg);

    void updateHeadSuccess(int ok);
}

/*
 * View callbacks for an upload flow: success with a file name, failure as a string resource id,
 * and hiding progress.
 */
package com.prirator.android.mt.parent.biz.personalprofile;

import com.prirator.android.mt.parent.biz.IMvpView;

public interface IUploadHeadPhototView extends IMvpView{
    void showCommitSuccess(String fileName);

    void showUploadFail(int resId);

    void hideProgress();
}

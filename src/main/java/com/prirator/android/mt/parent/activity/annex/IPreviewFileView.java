package com.prirator.android.mt.parent.activity.annex;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * 文件预览界面：PreviewFilePresenter 取得真实预览地址后回调
 */
public interface IPreviewFileView extends IMvpView {

    /**
     * 在WebView中打开预览地址
     *
     * @param url 预览地址
     */
    void loadFile(String url);

    /**
     * 取预览地址失败
     */
    void showFail();
}

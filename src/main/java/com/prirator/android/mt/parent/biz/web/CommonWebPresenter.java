package com.prirator.android.mt.parent.biz.web;

import com.prirator.android.mt.parent.biz.BasePresenter;

/**
 * Presenter of CommonWebActivity. The screen loads its URL and handles the page's JS calls
 * itself; the presenter only carries the session and HTTP bridge of every presenter.
 */
public class CommonWebPresenter extends BasePresenter<ICommonWebView> {

    public CommonWebPresenter() {
        super(false);
    }
}

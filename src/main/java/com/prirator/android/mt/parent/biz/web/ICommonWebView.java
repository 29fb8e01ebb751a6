package com.prirator.android.mt.parent.biz.web;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * A plain web page (extra WEB_URL). The page drives everything itself, so its presenter calls
 * nothing back.
 */
public interface ICommonWebView extends IMvpView {
}

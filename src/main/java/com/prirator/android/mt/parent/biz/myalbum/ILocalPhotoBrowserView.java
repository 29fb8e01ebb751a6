package com.prirator.android.mt.parent.biz.myalbum;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * The full-screen browser of local (or picked) pictures.
 */
public interface ILocalPhotoBrowserView extends IMvpView {

    /**
     * A tap on a picture closes the browser.
     */
    void close();
}

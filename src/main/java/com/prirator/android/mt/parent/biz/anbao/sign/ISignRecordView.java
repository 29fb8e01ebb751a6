/*
 * Declares callbacks for the sign record screen: new sign errors or none, the default child, a
 * message for setNoAnbaoChild and whether the more icon shows.
 */
package com.prirator.android.mt.parent.biz.anbao.sign;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * What the presenter calls back on SignRecordActivity.
 */
public interface ISignRecordView extends IMvpView {

    void noNewSignError();

    void hasNewSignError(String accessId, String childName);

    void setDefaultChild(String accessId, String childName);

    void setNoAnbaoChild(int resId);

    void checkShowMoreIcon(boolean isShow);
}

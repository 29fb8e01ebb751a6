package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.biz.IMvpView;

/**
 * The sign-up container screen. Its presenter calls nothing back: the loaded records are read
 * through FreshmanSignUpPresenter.getChildrenSignUpRecords after the
 * LOAD_CHILDREN_SIGNUP_RECORDS_SUCCESS event.
 */
public interface IFreshmanSignUpView extends IMvpView {
}

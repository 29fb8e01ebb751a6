/*
 * View contract for the entry record list: re-render the list and the sign-up button.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.mt.parent.biz.IMvpView;

/** 入学申请记录列表
 */

public interface IEntryRecordListView extends IMvpView{

    void renderEntryRecordList();

    void renderSignUpBtn();
}

/*
 * Receives the outcome of ChoosePrintRangePresenter.requestPrint: the parsed result on success, or
 * a bare failure signal.
 */
package com.prirator.android.mt.parent.biz.mistakecollection;

import com.prirator.android.mt.parent.bean.mistakecollection.MistakeDepositValue;
import com.prirator.android.mt.parent.biz.IMvpView;

public interface IChoosePrintRangeView extends IMvpView {
    void requestPrintFail();

    void requestPrintSuccess(MistakeDepositValue mistakeDepositValue);
}

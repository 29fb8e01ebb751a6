/*
 * Sends a PUT request to the mistake-deposit URL, tagged "ChoosePrintRangeActivity", with the
 * session token, the given category as itemIds and the stored student id. It then reports either
 * the parsed MistakeDepositValue or a plain failure to the attached view. setStudentId must be
 * called before requestPrint, because the student id is read when the request parameters are
 * built.
 */
package com.prirator.android.mt.parent.biz.mistakecollection;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.mt.parent.bean.mistakecollection.MistakeDepositValue;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.List;

/**
 * @描述:错题本选择打印范围
 **/

public class ChoosePrintRangePresenter extends BasePresenter<IChoosePrintRangeView> {
    private List<String> mIdList;
    /**
     * Null until setStudentId is called; requestPrint reads it as it is when the request is built.
     */
    private String mStudentId;

    public List<String> getIdList() {
        return mIdList;
    }

    public void setIdList(List<String> idList) {
        mIdList = idList;
    }

    public void requestPrint(String category){
        // The category string goes into the itemIds parameter, and onCompleted adds nothing to the
        // success and failure handling below.
        mOkHttpManager.requestAsyncPutByTag(APPConfiguration.getMistakeDepositUrl(), "ChoosePrintRangeActivity", new ITRequestResult<MistakeDepositValue>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccessful(MistakeDepositValue o) {
                // The reply arrives asynchronously and the view may have detached by then, so both
                // callbacks check mvpView before calling it.
                if(mvpView != null){
                    mvpView.requestPrintSuccess(o);
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode, MistakeDepositValue o) {
                if(mvpView != null){
                    mvpView.requestPrintFail();
                }
            }
        }, MistakeDepositValue.class,new Param("token",mUserSession.getEduToken()), new Param("itemIds",category),new Param("studentId", mStudentId));
    }

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }
}

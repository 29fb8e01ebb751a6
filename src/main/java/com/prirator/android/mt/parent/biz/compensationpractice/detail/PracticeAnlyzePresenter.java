/*
 * Steps through a list of practice items one at a time and can delete the shown item on the
 * server. The list comes either from a value the caller sets or from a mistake list fetched for a
 * child and subject. mIndex is the shared cursor: showCompenstatePractice reads the item at it and
 * tells the view whether it is the first or last. The value must therefore hold items, and mIndex
 * must be in range, before any show call. The request callbacks replace or shrink the cached value
 * and adjust the cursor before redrawing.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.detail;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.ArrayList;

/**
 * 练习解析详情
 */
public class PracticeAnlyzePresenter extends BasePresenter<IPracticeAnalyzeView> {

    private CompensatePracticeValue mCompensatePracticeValue;

    public void setCompenstatePractice(CompensatePracticeValue mCompensatePracticeValue){
        this.mCompensatePracticeValue = mCompensatePracticeValue;
    }

    public CompensatePracticeValue getCompensatePracticeValue() {
        return mCompensatePracticeValue;
    }

    /**
     * Returns an empty list when the value or its items are null or empty; otherwise it returns
     * the ids in item order.
     */
    public ArrayList<String> getItemIdList(){
        ArrayList<String> idList = new ArrayList<>();
        if (GeneralUtils.isNotNull(mCompensatePracticeValue)){
            if (GeneralUtils.isNotNullOrZeroSize(mCompensatePracticeValue.getItems())){
                for (CompensatePracticeValue.Items items : mCompensatePracticeValue.getItems()){
                    idList.add(items.getItemId());
                }
            }
        }
        return idList;
    }

    private int mIndex;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    private String mChildId;

    public String getChildId() {
        return mChildId;
    }

    public void showCompenstatePractice(){
        mvpView.hideLoadView();
        // Passes the item, its index and the total, e.g. index 0 of 5 gives first=true and
        // last=false for the bottom buttons.
        mvpView.showCompenstatePractice(mCompensatePracticeValue.getItems().get(mIndex), mIndex, mCompensatePracticeValue.getItems().size());
        mvpView.refreshBottomBtnStatus(mIndex == 0, mIndex == mCompensatePracticeValue.getItems().size()-1);
    }

    public void showPractice(int index){
        // The index is not range-checked here; it must lie within the item list.
        mIndex = index;
        showCompenstatePractice();
    }

    public void showPrePractice(){
        // At the first item nothing changes and nothing is redrawn.
        if (mIndex > 0){
            mIndex--;
            showCompenstatePractice();
        }
    }

    public void showNextPractice(){
        // At the last item (size-1) nothing happens; otherwise the cursor advances by one and the
        // view redraws.
        if (mIndex < mCompensatePracticeValue.getItems().size()-1){
            mIndex++;
            showCompenstatePractice();
        }
    }

    private String mSubjectId;
    public void requestMistakePractice(String mChildId, String mSubjectId){
        // The child and subject ids are stored even when offline, and requestDelCurrentMistake
        // later sends this child id.
        this.mChildId = mChildId;
        this.mSubjectId = mSubjectId;
        // 网络是否可用
        if (!NetworkUtil.isNetworkConnected()){
            // When offline, no request is made and the cached value and index keep their previous
            // state.
            mvpView.showNetError(R.string.net_error_load_fail);
            return;
        }

        mOkHttpManager.requestAsyncGet(APPConfiguration.getMistakeItemList(), new ITRequestResult<CompensatePracticeValue>() {
            @Override
            public void onSuccessful(CompensatePracticeValue value) {
                // The response replaces the whole value and is shown at the current mIndex, which
                // is only pulled back to the last item when the new list is shorter.
                mCompensatePracticeValue = value;
                // A null body or empty items shows the empty-state text; the cached value has
                // already been replaced, so getItemIdList then returns an empty list.
                if (value == null || GeneralUtils.isNullOrZeroSize(value.getItems())){
                    mvpView.hideLoadView();
                    mvpView.showEmpty(R.string.no_error_mistake_collection);
                    return;
                }
                if (mIndex >= value.getItems().size()){
                    mIndex = value.getItems().size() - 1;
                }
                showCompenstatePractice();
            }

            @Override
            public void onFailure(String message, int errorCode, CompensatePracticeValue value) {
                // A failure leaves the cached value and the cursor unchanged.
                mvpView.showError(R.string.load_fail);
            }

            @Override
            public void onCompleted() {

            }
        }, CompensatePracticeValue.class, new Param("token", mUserSession.getEduToken()),
                new Param("studentId", this.mChildId), new Param("subjectId", this.mSubjectId));
    }

    public void requestDelCurrentMistake(){
        // With no cached items there is nothing to delete and no request is sent.
        if (mCompensatePracticeValue == null || GeneralUtils.isNullOrZeroSize(mCompensatePracticeValue.getItems())){
            return;
        }
        // Captured so the itemId sent to the server and the later removal refer to the same
        // position.
        final int delIndex = mIndex;
        mOkHttpManager.requestAsyncDelete(APPConfiguration.getRemoveMistakeItemUrl(), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String response) {
                // Removes at mIndex as it was when the request was built and steps back one when
                // the shown index is at or after it and can, so deleting index 2 of 3 shows index 1 of the remaining 2.
                mCompensatePracticeValue.getItems().remove(delIndex);
                if (mIndex >= delIndex && mIndex > 0){
                    mIndex--;
                }
                // Removing the only remaining item shows the empty text instead of drawing an
                // item.
                if (mCompensatePracticeValue.getItems().size() == 0){
                    mvpView.hideProgressBar();
                    mvpView.showEmpty(R.string.no_error_mistake_collection);
                }else {
                    mvpView.hideProgressBar();
                    showCompenstatePractice();
                }
            }

            @Override
            public void onFailure(String message, int errorCode, String response) {
                // The item stays in the cached list when the server call fails.
                mvpView.showError(R.string.load_fail);
            }

            @Override
            public void onCompleted() {

            }
        }, String.class,
        new Param("token", mUserSession.getEduToken()),
        new Param("studentId", mChildId),
        new Param("itemId", mCompensatePracticeValue.getItems().get(delIndex).getItemId()));
    }
}

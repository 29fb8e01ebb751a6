/*
 * Loads one compensation practice by its id with the user's token and passes the result to the
 * attached view. The no-argument request reuses the id stored by the last call that took an id, so
 * that call must come first. A non-empty response is cached in a field and then drawn, and
 * getCompensatePracticeValue exposes the cached value. Empty items show the empty-state text,
 * while a null body or a failed request shows an error.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.detail;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

/**
 * 补偿练习详情
 */
public class PracticeAchievementPresenter extends BasePresenter<IPracticeAchievementView> {

    private String cpId;
    private CompensatePracticeValue mCompensatePracticeValue;

    /**
     * Re-sends the request with the id from the previous call; cpId is null until the id-taking
     * overload has run once.
     */
    public void requestCompenstatePractice(){
        requestCompenstatePractice(cpId);
    }

    public void requestCompenstatePractice(String cpId){
        this.cpId = cpId;

        mOkHttpManager.requestAsyncGet(APPConfiguration.getCompenstatePracticeUrl(cpId), new ITRequestResult<CompensatePracticeValue>() {
            @Override
            public void onSuccessful(CompensatePracticeValue value) {
                // A detached view makes the response a no-op, so nothing is cached or drawn.
                if (mvpView == null){
                    return;
                }
                if (value != null){
                    if (GeneralUtils.isNotNullOrZeroSize(value.getItems())){
                        mvpView.hideLoadView();
                        showPracticeAchievement(value);
                    }else {
                        mvpView.showEmpty(R.string.compenstate_practice_empty);
                    }
                }else {
                    mvpView.showError(R.string.load_fail);
                }
            }

            @Override
            public void onFailure(String message, int errorCode, CompensatePracticeValue value) {
                if (mvpView != null){
                    // -1 selects the net_error_load_fail text; every other code falls back to
                    // load_fail.
                    if (errorCode == -1){
                        mvpView.showError(R.string.net_error_load_fail);
                    }else {
                        mvpView.showError(R.string.load_fail);
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        }, CompensatePracticeValue.class, new Param("token", mUserSession.getEduToken()));
    }

    /**
     * Caches the value before drawing, so getCompensatePracticeValue returns what was last shown.
     */
    private void showPracticeAchievement(CompensatePracticeValue mCompensatePracticeValue){
        this.mCompensatePracticeValue = mCompensatePracticeValue;
        showPracticeAchievement();
    }

    private void showPracticeAchievement(){
        // Counts come from the list size plus the server's right and wrong counts, e.g. 10 items
        // with 7 right and 3 wrong pass 10, 7, 3.
        mvpView.showStatusNum(mCompensatePracticeValue.getItems().size(),
                mCompensatePracticeValue.getRightCount(), mCompensatePracticeValue.getWrongCount());
        mvpView.showItems(mCompensatePracticeValue.getItems());
    }

    public CompensatePracticeValue getCompensatePracticeValue() {
        return mCompensatePracticeValue;
    }
}

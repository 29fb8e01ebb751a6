/*
 * Loads a compensation practice, pages through its items one at a time, and saves or submits the
 * answers. requestCompenstatePractice fetches the practice. If a locally cached draft for the same
 * cpId disagrees with the server copy, the server copy waits in mTemp while the view asks the
 * user, and then syncServerAnswer or cancelSyncServerAnswer merges the two. index names the item
 * on screen and drives display, navigation and the editCpItemId sent on commit. saveProgress
 * writes a draft to the disk cache and posts it as a draft, while commitToServer(false) submits
 * for real.
 */
package com.prirator.android.mt.parent.biz.compensationpractice.detail;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.compensationpractice.AnswerItem;
import com.prirator.android.mt.parent.bean.compensationpractice.CacheAnswer;
import com.prirator.android.mt.parent.bean.compensationpractice.CompensatePracticeValue;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.constant.APPConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Describe: 答题的 presenter
 */
public class AnswerPracticePresenter extends BasePresenter<IAnswerPracticeView> {

    /**
     * The practice being shown; it stays null until a server copy is adopted, and commitToServer
     * reads its items without a null check.
     */
    private CompensatePracticeValue mCompensatePracticeValue;
    /**
     * Zero-based position of the item on screen; it must stay within 0..items.size()-1 because
     * showCompenstatePractice reads items.get(index) unchecked.
     */
    private int index = 0;
    private String cpId;
    /**
     * Server copy held back while the view asks whether to keep the cached draft; syncServerAnswer
     * and cancelSyncServerAnswer read it and need it set first.
     */
    private CompensatePracticeValue mTemp;

    public void requestCompenstatePractice(String cpId){
        // Kept because the cache key (cpId lowercased) and the commit URL both derive from it.
        this.cpId = cpId;
        mOkHttpManager.requestAsyncGet(APPConfiguration.getCompenstatePracticeUrl(cpId), new ITRequestResult<CompensatePracticeValue>() {
            @Override
            public void onSuccessful(CompensatePracticeValue mCompensatePracticeValue) {
                if (mvpView == null) {
                    return;
                }
                // Order of checks: a null body shows load_fail, no items shows the empty message,
                // an already joined practice shows showHadCommit, and only then is the practice
                // displayed.
                if (mCompensatePracticeValue != null) {
                    if (GeneralUtils.isNotNullOrZeroSize(mCompensatePracticeValue.getItems())) {
                        if(mCompensatePracticeValue.isJoin()){
                            mvpView.showHadCommit();
                        }else{
                            showCompenstatePractice(mCompensatePracticeValue);
                        }
                    } else {
                        mvpView.showEmpty(R.string.compenstate_practice_empty);
                    }
                } else {
                    mvpView.showError(R.string.load_fail);
                }
            }

            @Override
            public void onFailure(String message, int responseCode, CompensatePracticeValue t) {
                if (mvpView != null) {
                    // A responseCode of -1 gets the network-error message; any other failure gets
                    // load_fail.
                    if(responseCode == -1){
                        mvpView.showError(R.string.net_error_load_fail);
                    }else{
                        mvpView.showError(R.string.load_fail);
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        },CompensatePracticeValue.class,new Param("token",mUserSession.getEduToken()));
    }

    public int getIndex() {
        return index;
    }

    private void showCompenstatePractice(CompensatePracticeValue mCompensatePracticeValue){
        // The draft is read under the lowercased cpId, the same key saveProgress writes.
        String practice = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.PRACTICE, cpId.toLowerCase());
        if(TextUtils.isEmpty(practice)){
            this.mCompensatePracticeValue = mCompensatePracticeValue;
            refreshShowCompenstatePractice();
        }else{
            CacheAnswer mCacheAnswer = JSONObject.parseObject(practice, CacheAnswer.class);
            boolean isSame = true;
            // The draft counts as different when its editCpItemId differs from the server's, or
            // when any cached answer differs from the server answer for the same itemId.
            if (mCacheAnswer != null && !mCacheAnswer.getEditCpItemId().equals(mCompensatePracticeValue.getEditCpItemId())) {
                isSame = false;
            } else if (mCacheAnswer != null) {
                for (AnswerItem answerItem : mCacheAnswer.getAnswerItems()) {
                    for (CompensatePracticeValue.Items items : mCompensatePracticeValue.getItems()) {
                        if (answerItem.getItemId().equals(items.getItemId())) {
                            if (!answerItem.getAnswer().equals(items.getAnswer())) {
                                // Two empty answers count as equal even when one is null and the
                                // other "", e.g. cached "" against server null.
                                if (TextUtils.isEmpty(answerItem.getAnswer()) && TextUtils.isEmpty(items.getAnswer())) {

                                } else {
                                    isSame = false;
                                    // This break leaves only the inner loop; the isSame check
                                    // after it stops the outer loop.
                                    break;
                                }
                            }
                        }
                    }
                    if (!isSame) {
                        break;
                    }
                }
            }
            // On a difference nothing is shown yet; the user's choice in the view decides which
            // merge method runs.
            if (!isSame) {
                mTemp = mCompensatePracticeValue;
                mvpView.showCacheIsSameTip(mCompensatePracticeValue.getLastUpdateTime());
            } else {
                this.mCompensatePracticeValue = mCompensatePracticeValue;
                refreshShowCompenstatePractice();
            }
        }
    }

    private void refreshShowCompenstatePractice(){
        // Answer lists and states are only rebuilt when the server names an item being edited;
        // otherwise index keeps its current value.
        if(!TextUtils.isEmpty(this.mCompensatePracticeValue.getEditCpItemId())){
            for (CompensatePracticeValue.Items items : this.mCompensatePracticeValue.getItems()) {
                if(!TextUtils.isEmpty(items.getAnswer())){
                    // E.g. answer "A,C" becomes the list [A, C] with state 3, while an empty
                    // answer gets state 2.
                    String[] s = items.getAnswer().split(",");
                    items.setAnswers(new ArrayList<String>(Arrays.asList(s)));
                    //填充状态
                    items.setAnswerState(3);
                }else{
                    items.setAnswerState(2);
                }
                if (items.getCpItemId().equals(this.mCompensatePracticeValue.getEditCpItemId())) {
                    // The page opens on the item whose cpItemId matches editCpItemId.
                    this.index = this.mCompensatePracticeValue.getItems().indexOf(items);
                }
            }
        }
        showCompenstatePractice();
    }

    private void showCompenstatePractice(){
        // With 3 items and index 2 the view gets sum 3, and the bottom buttons get isFirst false
        // and isLast true.
        mvpView.hideLoadView();
        mvpView.showCompenstatePractice(mCompensatePracticeValue.getItems().get(index), index , mCompensatePracticeValue.getItems().size());

        // 是否为第一页 / 尾页
        mvpView.refreshBottomBtnStatus(index == 0, index == mCompensatePracticeValue.getItems().size() - 1);
    }

    public void showPrePractice(){
        // Call only when index is above 0, since showCompenstatePractice then reads
        // items.get(index).
        index--;
        showCompenstatePractice();
    }

    public CompensatePracticeValue getCompensatePracticeValue() {
        return mCompensatePracticeValue;
    }

    public void showNextPractice(){
        // Call only when index is below the last position, for the same reason.
        index++;
        showCompenstatePractice();
    }

    public void showIndexPractice(int index){
        this.index = index;
        showCompenstatePractice();
    }

    /**
     * Counts items whose answers list is null or empty; returns 0 before a practice is loaded.
     */
    public int getUnAnswerNum(){
        int count = 0;
        if(mCompensatePracticeValue!=null){
            for (CompensatePracticeValue.Items items : mCompensatePracticeValue.getItems()) {
                if (GeneralUtils.isNullOrZeroSize(items.getAnswers())) {
                    count ++;
                }
            }
        }
        return count;
    }

    //上传结果
    public void commitToServer(final boolean draft){
        // The parameters, including the JSON from getCommitPracticeJson and the current item's
        // cpItemId, are built before the request starts, so a practice must already be loaded.
        mOkHttpManager.requestAsyncPost(APPConfiguration.getCompenstatePracticeUrl(cpId), new ITRequestResult<String>() {
            @Override
            public void onSuccessful(String s) {
                // Draft results stay silent; only a real submit reports success or failure to the
                // view.
                if (draft) {
                } else {
                    mvpView.commitPracticeSuccess();
                }

            }
            @Override
            public void onFailure(String message, int responseCode, String s) {
                if (draft) {

                } else {
                    switch (responseCode) {
                        // 70000 is shown as already submitted; every other code reports a failed
                        // commit.
                        case 70000:
                            mvpView.showHadCommit();
                            break;
                        default:
                            if (!draft) {
                                mvpView.commitPracticeFail();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        },String.class,new Param("token",mUserSession.getEduToken()),new Param("json",getCommitPracticeJson()),new Param("draft",""+draft),
                new Param("editCpItemId",mCompensatePracticeValue.getItems().get(index).getCpItemId()));
    }

    private String getCommitPracticeJson(){
        if(mCompensatePracticeValue == null){
            return "";
        }
        List<AnswerItem> items = new ArrayList<>();
        for (CompensatePracticeValue.Items item : mCompensatePracticeValue.getItems()) {
            AnswerItem answerItem = new AnswerItem();
            answerItem.setItemId(item.getItemId());
            answerItem.setCpItemId(item.getCpItemId());
            // For itemType 2 the answers list is sorted in place, so ["C","A"] is stored back on
            // the item as [A, C] and sent as "A,C".
            if(item.getItemType() == 2){
                //排序
                Collections.sort(item.getAnswers());
            }
            answerItem.setAnswer(conAnswerString(item.getAnswers()));
            items.add(answerItem);
        }
        return JSONObject.toJSONString(items);
    }


    private String conAnswerString(List<String> answers){
        if(GeneralUtils.isNullOrZeroSize(answers)){
            return  "";
        }
        // Null or empty lists give "", so an unanswered item is sent with an empty answer.
        return StringUtils.join(answers.toArray(), ",");
    }

    //用户主动保存进度到缓存
    public void saveProgress() {
        CacheAnswer answer = new CacheAnswer();
        List<AnswerItem> items = new ArrayList<>();
        // Nothing is cached or posted unless a practice with items is loaded.
        if (mCompensatePracticeValue != null && !GeneralUtils.isNullOrZeroSize(mCompensatePracticeValue.getItems())) {
            for (CompensatePracticeValue.Items item : mCompensatePracticeValue.getItems()) {
                AnswerItem answerItem = new AnswerItem();
                answerItem.setItemId(item.getItemId());
                answerItem.setCpItemId(item.getCpItemId());
                if(item.getItemType() == 2){
                    //排序
                    Collections.sort(item.getAnswers());
                }
                answerItem.setAnswer(conAnswerString(item.getAnswers()));
                items.add(answerItem);
            }
            answer.setAnswerItems(items);
            // The current item's cpItemId is cached so a later load can compare it and reopen this
            // page.
            answer.setEditCpItemId(mCompensatePracticeValue.getItems().get(index).getCpItemId());

            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.PRACTICE, cpId.toLowerCase(), JSONObject.toJSONString(answer));
            // After caching, the same answers are also posted as a draft.
            this.commitToServer(true);
            return;
        }
    }

    public void cancelSyncServerAnswer(){
        String practice = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.PRACTICE, cpId.toLowerCase());
        if(TextUtils.isEmpty(practice)){
            return;
        }
        CacheAnswer mCacheAnswer = JSONObject.parseObject(practice, CacheAnswer.class);
        // Cached draft wins: a server item matching a cached itemId takes the cached answer, and
        // an empty cached answer clears it. Items without a match keep the server answer, and
        // index follows the cache's editCpItemId.
        for (CompensatePracticeValue.Items items : mTemp.getItems()) {
            if(GeneralUtils.isNotNullOrZeroSize(mCacheAnswer.getAnswerItems())){
                for (AnswerItem answerItem : mCacheAnswer.getAnswerItems()) {
                    if (answerItem.getItemId().equals(items.getItemId())) {
                        if (!TextUtils.isEmpty(answerItem.getAnswer())) {
                            items.setAnswer(answerItem.getAnswer());
                        } else {
                            items.setAnswer("");
                        }
                        break;
                    }
                }
            }

            if(!TextUtils.isEmpty(items.getAnswer())){
                    String[] s = items.getAnswer().split(",");
                    items.setAnswers(new ArrayList<String>(Arrays.asList(s)));
                //填充状态
                items.setAnswerState(3);
            }else{
                items.setAnswerState(2);
            }
            if (items.getCpItemId().equals(mCacheAnswer.getEditCpItemId())) {
                this.index = mTemp.getItems().indexOf(items);
            }
        }
        this.mCompensatePracticeValue = mTemp;
        showCompenstatePractice();
    }

    public void syncServerAnswer(){
        String practice = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.PRACTICE, cpId.toLowerCase());
        if(TextUtils.isEmpty(practice)){
            return;
        }
        CacheAnswer mCacheAnswer = JSONObject.parseObject(practice, CacheAnswer.class);
        // Server wins: a cached answer only fills items whose server answer is empty, and index
        // follows the server's editCpItemId.
        for (CompensatePracticeValue.Items items : mTemp.getItems()) {
            if(GeneralUtils.isNotNullOrZeroSize(mCacheAnswer.getAnswerItems())){
                for (AnswerItem answerItem : mCacheAnswer.getAnswerItems()) {
                    if (answerItem.getItemId().equals(items.getItemId())) {
                        if (TextUtils.isEmpty(items.getAnswer())) {
                            items.setAnswer(answerItem.getAnswer());
                        }
                        break;
                    }
                }
            }

            if(!TextUtils.isEmpty(items.getAnswer())){
                    String[] s = items.getAnswer().split(",");
                    items.setAnswers(new ArrayList<String>(Arrays.asList(s)));
                //填充状态
                items.setAnswerState(3);
            }else{
                items.setAnswerState(2);
            }
            if (items.getCpItemId().equals(mTemp.getEditCpItemId())) {
                this.index = mTemp.getItems().indexOf(items);
            }
        }
        this.mCompensatePracticeValue = mTemp;
        showCompenstatePractice();
    }
}

/*
 * Loads the mistake-book index for one child of the logged-in parent and pushes it to the view.
 * initData picks the first child from the session, then showMistakeIndex shows any disk-cached
 * list for that child at once and always follows with a network GET through requestMistakeIndex.
 * mCurrentChildId is shared state: each request sets it, and replies whose student id no longer
 * matches are dropped, so a late answer for an earlier child cannot overwrite the screen.
 * Successful replies update both the view and that child's cache entry.
 */
package com.prirator.android.mt.parent.biz.mistakecollection;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.mistakecollection.MistakeIndex;
import com.prirator.android.mt.parent.bean.mistakecollection.MistakeIndexValue;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants.ForegroundType;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述:错题本首页
 **/

public class MistakeCollectionIndexPresenter extends BasePresenter<IMistakeCollectionIndexView> {
    /**
     * Empty until initData or chooseChildren sets it; refresh() treats an empty id or name as not
     * yet initialised and runs initData instead.
     */
    private String mCurrentChildId = "";
    private String mCurrentChildName = "";
    /**
     * Filled by initData from the session; getChildren and isCanChoose read the session directly
     * instead of this list.
     */
    private List<UserExt.Child> children = new ArrayList<>();
    /**
     * Null means no list is known yet for the current child, while an empty list means the cache
     * or server reported none; onFailure relies on this difference.
     */
    private List<MistakeIndex> mCurrentMistakeIndexs;

    public MistakeCollectionIndexPresenter(boolean useBus) {
        super(useBus);
    }

    public void setCurrentChildId(String currentChildId) {
        this.mCurrentChildId = currentChildId;
    }

    public String getCurrentChildId() {
        return mCurrentChildId;
    }

    public String getCurrentChildName() {
        return mCurrentChildName;
    }

    public List<UserExt.Child> getChildren() {
        return mUserSession.getUserExt().getChildren();
    }

    @Override
    public void onEventMainThread(Event event) {
        // Goes straight to the network for the current child, skipping the cache step in
        // showMistakeIndex.
        if (event == Event.REFRESH_MISTAKE_COLL) {
            requestMistakeIndex(mCurrentChildId);
        }
    }

    /**
     * 首次初始化
     */
    public void initData() {
        if (mvpView == null) {
            return;
        }
        if (mUserSession.getUserExt() != null) {
            children = mUserSession.getUserExt().getChildren();
        }

        // The session may have no UserExt or may return a null list; replacing it with an empty
        // list sends both cases to the EMPTY branch.
        if (children == null) {
            children = new ArrayList<>();
        }

        if (children.isEmpty()) {
            // 没有儿女，没有数据,显示空前景
            mvpView.setAndShowForeground(ForegroundType.EMPTY, true);
        } else {
            mvpView.setAndShowForeground(ForegroundType.LOADING, true);
            // 有儿女，默认展示第一个儿女知识点
            mCurrentChildId = children.get(0).getId();
            mCurrentChildName = children.get(0).getName();
            mvpView.onShowChildInfo(mCurrentChildId, mCurrentChildName);
            showMistakeIndex(mCurrentChildId);
        }
        // 判断标题上是否可以选择儿女
        mvpView.setTitleCanChoose(isCanChoose());
    }

    /**
     * 显示知识点
     * 
     * @param studentId
     */
    public void showMistakeIndex(final String studentId) {
        // Cleared first so a list left over from the previous child is never counted for this one
        // when there is no cache entry.
        mCurrentMistakeIndexs = null;
        // The key is "mistake_practice" plus the lower-cased id, so "AB12" and "ab12" share an
        // entry; onSuccessful writes the same key. studentId must not be null here.
        String cache = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.MISTAKE_PRACTICE, "mistake_practice"
                + studentId.toLowerCase());
        if (cache != null) {
            List<MistakeIndex> indexs = JSONObject.parseArray(cache, MistakeIndex.class);
            // A parse that yields null is kept as an empty list, so a later request failure shows
            // the empty screen rather than an error.
            if (indexs == null) {
                mCurrentMistakeIndexs = new ArrayList<>();
            } else {
                mCurrentMistakeIndexs = indexs;
            }
            if (GeneralUtils.isNotNullOrZeroSize(indexs)) {
                mvpView.showMistakeIndex(indexs);
            } else {
                mvpView.setAndShowForeground(ForegroundType.EMPTY, true);
            }
        }
        // Runs whether or not the cache hit, so cached data on screen is always followed by a
        // fresh request.
        requestMistakeIndex(studentId);
    }

    /**
     * 请求知识点目录
     * 
     * @param studentId 学生id
     */
    public void requestMistakeIndex(final String studentId) {
        // Recording the id here marks this as the latest request; callbacks of earlier requests
        // compare against it and return early.
        mCurrentChildId = studentId;
        mOkHttpManager.requestAsyncGet(APPConfiguration.getMistakeIndexUrl(), new ITRequestResult<MistakeIndexValue>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCompleted() {
                // Runs after every reply, including ones ignored below for a stale student id.
                if (mvpView != null) {
                    mvpView.retractHeader();
                }
            }

            @Override
            public void onSuccessful(MistakeIndexValue result) {
                if (!studentId.equals(mCurrentChildId)) {
                    return;
                }
                // No result or an empty list is cached as an empty value and shows the empty
                // screen.
                if (result == null || GeneralUtils.isNullOrZeroSize(result.getList())) {
                    mCurrentMistakeIndexs = new ArrayList<>();
                    KeyValueDiskCache.set(KeyValueDiskCache.CacheType.MISTAKE_PRACTICE,
                            "mistake_practice" + studentId.toLowerCase(), "");
                    if (mvpView != null) {
                        mvpView.setAndShowForeground(ForegroundType.EMPTY, true);
                    }
                } else {
                    if (mvpView != null) {
                        mvpView.showMistakeIndex(result.getList());
                    }
                    mCurrentMistakeIndexs = result.getList();
                    KeyValueDiskCache.set(KeyValueDiskCache.CacheType.MISTAKE_PRACTICE, "mistake_practice"
                            + studentId.toLowerCase(), JSONObject.toJSONString(mCurrentMistakeIndexs));
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onFailure(String errorMessage, int errorCode, MistakeIndexValue result) {
                if (mvpView == null || !studentId.equals(mCurrentChildId)) {
                    return;
                }
	            // A known empty list means the child simply has no items, so that state wins over
	            // any error code.
	            if(mCurrentMistakeIndexs != null && mCurrentMistakeIndexs.isEmpty()){
		            mvpView.setAndShowForeground(ForegroundType.EMPTY, true);
	            }else{
		            if (errorCode == -1) {
			            // The second argument is true only when nothing is listed: with 3 cached
			            // items it is false, with a null list it is true.
			            mvpView.setAndShowForeground(ForegroundType.NETERROR, GeneralUtils.isNullOrZeroSize(mCurrentMistakeIndexs));
		            } else if (errorCode == 40061) {
			            mvpView.showNoService();
		            } else {
			            mvpView.setAndShowForeground(ForegroundType.FAILED, GeneralUtils.isNullOrZeroSize(mCurrentMistakeIndexs));
		            }
	            }
            }

        }, MistakeIndexValue.class, new Param("token", mUserSession.getEduToken()), new Param("studentId", studentId));
    }

    /**
     * 判断家长是否可以选择孩子显示
     * 
     * @return
     */
    public boolean isCanChoose() {
        if (mUserSession.getUserExt() == null) {
            return false;
        }
        List<UserExt.Child> children = mUserSession.getUserExt().getChildren();
        // With one child this is false, so the title is not selectable; the null check guards the
        // size call.
        return !GeneralUtils.isNullOrZeroSize(children) && children.size() > 1;
    }

    /**
     * 选择儿女
     * 
     * @param studentId
     * @param studentName
     */
    public void chooseChildren(String studentId, String studentName) {
        if (mvpView == null) {
            return;
        }
        // Only the id, name and header change here; the new child's index is loaded by a separate
        // showMistakeIndex or requestMistakeIndex call.
        mCurrentChildId = studentId;
        mCurrentChildName = studentName;
        mvpView.setTitleCanChoose(isCanChoose());
        mvpView.onShowChildInfo(mCurrentChildId, mCurrentChildName);
    }

    /**
     * 刷新
     */
    public void refresh() {
        // With both id and name known, only the network request is repeated; otherwise the whole
        // first-time setup runs again.
        if (!TextUtils.isEmpty(mCurrentChildId) && !TextUtils.isEmpty(mCurrentChildName)) {
            requestMistakeIndex(mCurrentChildId);
        } else {
            initData();
        }
    }
}

/*
 * Loads the excellent-work answers for one homework record from the server, shows them, and then
 * checks whether the selected child still appears among them. requestData reads mRecId, so
 * setRecId must run first; setmChildUserId decides whether the child check runs at all. dealResult
 * stores the received list in mWorkAnswerEntities, and getPics later reads that list to build the
 * image list for the photo browser. An empty or missing response posts a HomeWorkActionEvent for
 * the record and shows the empty state. Error code 10004 is shown as a deleted work and any other
 * failure as a load failure.
 */
package com.prirator.android.mt.parent.biz.main.work;

import android.os.Bundle;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.HomeWorkActionEvent;
import com.prirator.android.mt.parent.bean.main.GoodWorkAnswerRsp;
import com.prirator.android.mt.parent.bean.main.ResourceFile;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GoodWorkDetailPresenter extends BasePresenter<IGoodWorkDetailView> {

    /**
     * Record id, appended to the excellent-work URL and also sent as the recId parameter and
     * inside the posted event.
     */
    private String mRecId;
    /**
     * Child whose presence among the answers is checked; when null or empty, checkHasCurrentUserId
     * returns at once.
     */
    private String mChildUserId;

    /**
     * Last answer list shown, set only by dealResult to the response list or a new empty list;
     * null until the first successful response.
     */
    private List<WorkAnswerEntity> mWorkAnswerEntities;

    /**
     * The response goes to dealResult on success or to one of two failure views; onCompleted does
     * nothing.
     */
    public void requestData() {
        mOkHttpManager.requestAsyncGet(APPConfiguration.getExcellWorkUrl() + mRecId, new ITRequestResult<GoodWorkAnswerRsp>() {

            @Override
            public void onSuccessful(GoodWorkAnswerRsp result) {
                dealResult(result);
            }

            @Override
            public void onFailure(String message, int errorCode, GoodWorkAnswerRsp result) {
                // 10004: 作业不存在
                if (10004 == errorCode) {
                    // Each view call is guarded because the response can arrive after the view has
                    // been detached.
                    if (mvpView != null) {
                        mvpView.showWorkHadDeleted();
                    }
                } else if (mvpView != null) {
                    mvpView.showLoadFail();
                }
            }

            @Override
            public void onCompleted() {

            }
        }, GoodWorkAnswerRsp.class, new Param("token", mUserSession.getEduToken()), new Param("recId", mRecId));
    }

    /**
     * Both branches end with checkHasCurrentUserId, so an empty result with a child id set shows
     * the empty state and also the cancelled-work notice, since no answer can match.
     */
    private void dealResult(GoodWorkAnswerRsp result) {
        // 如果全部删除，那么显示空
        if (!GeneralUtils.isNull(result) && !GeneralUtils.isNullOrZeroSize(result.getList())) {
            mWorkAnswerEntities = result.getList();
            if (mvpView != null) {
                mvpView.showData(result.getList());
            }
            checkHasCurrentUserId();
        } else {
            mWorkAnswerEntities = new ArrayList<WorkAnswerEntity>();
            // Action type 2 with this record id reaches other subscribers; WorkDetailPresenter
            // reloads its data for types 1 to 3 when the record id matches its own.
            EventBus.getDefault().post(new HomeWorkActionEvent(2, mRecId));
            if (mvpView != null) {
                mvpView.showNoData();
            }
            checkHasCurrentUserId();
        }

    }

    /**
     * Removal of this record is delegated to WorkDataManager; nothing else in the presenter
     * changes.
     */
    public void deleteHomeWork() {
        WorkDataManager.getInstance(MTApplication.getContext()).deleteIfExist(mRecId, "",
                true);
    }

    public void setRecId(String recId) {
        this.mRecId = recId;
    }

    public void setmChildUserId(String mChildUserId) {
        this.mChildUserId = mChildUserId;
    }

    /**
     * The bundle can be null when no image exists, and that null is passed to the view as is.
     */
    public void clickImage(String fileId) {
        if (mvpView != null) {
            mvpView.showNetBrowser(getOpenNetPhotoBundle(fileId));
        }
    }

    /**
     * Example: two answers, each with one image and one comment image, give a list of four ids;
     * currentFileId marks the one that was tapped.
     */
    public Bundle getOpenNetPhotoBundle(String currentFileId) {
        List<String> photoFiles = getPics();
        if (GeneralUtils.isNull(photoFiles) || GeneralUtils.isNullOrZeroSize(photoFiles)) return null;
        Bundle bundle = new Bundle();
        // getPics always builds an ArrayList, so this cast holds and the list can be stored as
        // Serializable.
        bundle.putSerializable(Constants.NET_PHOTO_FILES_KEY, (ArrayList<String>) photoFiles);
        bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, currentFileId);
        return bundle;
    }

    /**
     * Order is per answer: its own images first, then the images in its comments; only files of
     * type 1 are collected and all other types are skipped.
     */
    private List<String> getPics() {
        List<String> pics = new ArrayList<String>();
        for (WorkAnswerEntity workAnswerEntity : mWorkAnswerEntities) {
            if (GeneralUtils.isNotNullOrZeroSize(workAnswerEntity.getFileIds())) {
                for (ResourceFile resourceFile : workAnswerEntity.getFileIds()) {
                    // 1: 图片
                    if (resourceFile.getFileType() == 1) {
                        pics.add(resourceFile.getFileId());
                    }
                }
            }

            if (GeneralUtils.isNotNullOrZeroSize(workAnswerEntity.getCommentFileIds())) {
                for (ResourceFile resourceFile : workAnswerEntity.getCommentFileIds()) {
                    if (resourceFile.getFileType() == 1) {
                        pics.add(resourceFile.getFileId());
                    }
                }
            }
        }
        return pics;
    }

    /**
     * Example: answers from children A and B with mChildUserId C leave hasCurrent false, so the
     * notice is shown with C's name, or with an empty name when C is not in the session's
     * children.
     */
    private void checkHasCurrentUserId() {

        if (GeneralUtils.isNullOrEmpty(mChildUserId)) return;

        // 判断作品中是否还包含当前孩子
        boolean hasCurrent = false;
        if (GeneralUtils.isNotNullOrZeroSize(mWorkAnswerEntities)) {
            for (WorkAnswerEntity workAnswerEntity : mWorkAnswerEntities) {
                if (workAnswerEntity.getChildId().equals(mChildUserId)) {
                    hasCurrent = true;
                }
            }
        }

        // The name is looked up even when the child is present, though it is only used in the
        // notice.
        String name = getChildName(mChildUserId);

        // 如果不包含当前的孩子，提示其作品已被取消
        if (!hasCurrent && mvpView != null) {
            mvpView.showGoodWorkDeleted(mAppContext.getString(R.string.cancel_student_good_work, name));
        }
    }

    /**
     * Returns the name of the first child in the session's UserExt whose id equals childUserId;
     * children with empty ids are skipped, and "" is returned when there is no UserExt, no
     * children or no match.
     */
    private String getChildName(String childUserId) {
        UserExt userExt = mUserSession.getUserExt();
        if (GeneralUtils.isNull(userExt)) return "";

        List<UserExt.Child> children = userExt.getChildren();
        if (GeneralUtils.isNotNullOrZeroSize(children)) {
            for (UserExt.Child child : children) {
                if (GeneralUtils.isNotNullOrEmpty(child.getId()) && childUserId.equals(child.getId())) {
                    return child.getName();
                }
            }
        }
        return "";
    }

}

/*
 * Presents one homework record. A cached copy from the disk cache is shown first, then the latest
 * version is requested from the server and shown again. init must run first: it reads the record
 * id from the bundle, cancels notifications and starts both loads. mCurrentWorkDetail is the
 * shared state that the cache, network, deletion, photo and URL methods all read. A refresh after
 * a reply can redraw only the answer list and then scroll to it. In-flight answer deletions are
 * tracked so the view can query them. HomeWorkActionEvents for the same record trigger a reload,
 * and the detail is written back to the cache in detachView.
 */
package com.prirator.android.mt.parent.biz.main.work;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.event.HomeWorkActionEvent;
import com.prirator.android.mt.parent.bean.main.ExcellWorkStu;
import com.prirator.android.mt.parent.bean.main.Receiver;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.bean.main.WorkDetailValueEntity;
import com.prirator.android.mt.parent.bean.workreply.WorkReplyEntity;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.cache.KeyValueDiskCache;
import com.prirator.android.mt.parent.bridge.cache.sharePref.FTSharedPrefUnreadcount;
import com.prirator.android.mt.parent.bridge.notification.NotificationManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.edge.EdgeFactory;
import com.prirator.android.mt.parent.util.TimeHelper;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * work详情
 *
 */
public class WorkDetailPresenter extends BasePresenter<IWorkDetailView> {

    /**
     * Answer ids with a delete request in flight; each is added before its request and removed in
     * onCompleted. An id deleted twice is added twice and stays marked until both requests finish.
     */
    private List<String> mCurrentDeletingAnswerId = new ArrayList<String>();
    private NotificationManager mNotificationMgr;
    private String mRecId;
    /**
     * Bound to the main looper, so the delayed scroll runs on the UI thread.
     */
    private Handler mHandler;
    /**
     * Last detail shown, from the cache or the network; null until one loads. Its update time is
     * sent with every detail request.
     */
    private WorkDetailValueEntity mCurrentWorkDetail;
    private String mChildUserId;
    private boolean mIsHasRead;
    private boolean mIsFromNotification;

    /**
     * isMultable is passed through to BasePresenter unchanged.
     */
    public WorkDetailPresenter(boolean isMultable) {
        super(isMultable);
        mNotificationMgr = NotificationManager.getInstance(mAppContext);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * childId is read only on the notification path; otherwise mChildUserId stays null.
     */
    public void init(Bundle bundle) {

        // recId、childId、read、isFromNotification、notification_work_biz
        this.mRecId = bundle.getString("recId");
        mIsHasRead = bundle.getBoolean("read", false);
        mIsFromNotification = bundle.getBoolean("isFromNotification", false);
        int notificationWorkBiz = bundle.getInt("notification_work_biz", -1);

        // 如果是从通知栏进入的，那么将所有的通知都取消掉
        if (mIsFromNotification) {
            mChildUserId = bundle.getString("childId");
            mNotificationMgr.cancelAllNotifications();
        } else {
            // 将有关这条作业的通知取消一下
            if (!mIsHasRead) {
                // recId.hashCode() is the id of the notification cancelled here, and the same hash
                // also keys the disk cache entry.
                mNotificationMgr.cancelNotificaitonById(mRecId.hashCode());
            }
        }

        // The cache is read before the request starts, so any cached copy is on screen while the
        // request is pending.
        initData(mRecId, mIsHasRead);

        // 514: 优秀作品分享通知
        if (notificationWorkBiz == 514) {
            // This jumps straight to the excellent-work screen without waiting for the loads
            // started above.
            mvpView.toGoodWorkDetail();
        }

    }

    private void initData(String recId, boolean isHasRead) {
        initLocalData(recId);
        initNetData(recId, false);
    }

    public void refreshNetData(boolean scroollToFirstAnswer) {
        initNetData(mRecId, scroollToFirstAnswer);
    }

    /**
     * updateTime is 0 when nothing has loaded yet; otherwise it is the update time of the detail
     * currently held, whether from the cache or an earlier response.
     */
    @SuppressWarnings("unchecked")
    private void initNetData(String recId, final boolean scroolToFirstAnswer) {

        String url = APPConfiguration.getHomeWorkUrl() + "/" + recId;
        mOkHttpManager.requestAsyncGet(url, new ITRequestResult<WorkDetailValueEntity>() {

            @Override
            public void onSuccessful(WorkDetailValueEntity result) {
                // A result without homework HTML is dropped, so the cache and the view keep the
                // earlier data.
                if (GeneralUtils.isNullOrEmpty(result.getHomeworkHtml())) {
                    return;
                }
                mCurrentWorkDetail = result;
                // 存入缓存经常修改的地方
                KeyValueDiskCache.set(KeyValueDiskCache.CacheType.WORKINFO, String.valueOf(result.getRecId().hashCode()),
                    GsonHelper.toJson(mCurrentWorkDetail));
                putDataToView(mCurrentWorkDetail, scroolToFirstAnswer);
            }

            @Override
            public void onFailure(String message, int errorCode, WorkDetailValueEntity result) {
                // 10004: 作业不存在
                if (10004 == errorCode) {
                    if (mvpView != null) {
                        mvpView.showWorkHadDeleted();
                    }
                } else {
                    if (mvpView != null) {
                        mvpView.showLoadFail();
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        }, WorkDetailValueEntity.class, new Param("token", mUserSession.getEduToken()), new Param("updateTime",
            mCurrentWorkDetail == null ? 0L : mCurrentWorkDetail.getUpdateTime()));
    }

    /**
     * Returns without touching the view when there is no cache entry or the JSON does not parse to
     * a detail; a cached copy is always drawn in full, without scrolling.
     */
    private void initLocalData(String recId) {

        String infoJson = KeyValueDiskCache.get(KeyValueDiskCache.CacheType.WORKINFO,
            String.valueOf(recId.hashCode()));

        if (GeneralUtils.isNullOrEmpty(infoJson)) return;

        mCurrentWorkDetail = GsonHelper.toType(infoJson,
            WorkDetailValueEntity.class);

        if (GeneralUtils.isNull(mCurrentWorkDetail)) {
            return;
        }
        putDataToView(mCurrentWorkDetail, false);
    }

    public boolean isHasLoad() {
        return mCurrentWorkDetail != null;
    }

    /**
     * With scroolToFirstAnswer true, the header is left as it is, only the answers are redrawn,
     * and the scroll is posted 200 ms later with a fresh view check.
     */
    private void putDataToView(WorkDetailValueEntity message, boolean scroolToFirstAnswer) {
        /**
         * 加载头部的数据
         */
        if (!scroolToFirstAnswer) {
            putDataToHeader(message);
        }

        /**
         * 加载answer的内容
         */
        putDataToList(message.getAnswer());

        if (scroolToFirstAnswer) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mvpView != null) {
                        mvpView.scrollToFirst();
                    }
                }
            }, 200);
        }
    }

    /**
     * setJoinIfExist reads mCurrentWorkDetail, which every caller sets before reaching here; its
     * last argument is false for an empty or null answer list and true otherwise.
     */
    private void putDataToList(List<WorkAnswerEntity> answers) {
        if (mvpView != null) {
            mvpView.showAnswers(answers);
        }

        /**
         * 根据是否有回复更新参与状态
         */
        if (GeneralUtils.isNullOrZeroSize(answers)) {
            WorkDataManager.getInstance(MTApplication.getContext()).setJoinIfExist(mRecId,
                mCurrentWorkDetail.getHomeworkId(),
                true, false);
        } else {
            WorkDataManager.getInstance(MTApplication.getContext()).setJoinIfExist(mRecId,
                mCurrentWorkDetail.getHomeworkId(),
                true, true);
        }
    }

    private void putDataToHeader(WorkDetailValueEntity message) {

        // Returning here also skips the read-state update at the end of this method.
        if (mvpView == null) return;

        /**
         * 话题
         */
        mvpView.setWorkTitle(message.getSubject());

        /**
         * 发送人
         */
        mvpView.setSender(message.getSenderName());

        /**
         * 接收人
         */
        mvpView.setAssociateder(constructAssociteder(message.getAppUsers()));

        /**
         * 时间
         */
        mvpView.setDate(TimeHelper.formatDateAndWeek(message.getPublishTime()));

        /**
         * 摘要
         */
        mvpView.setSummary(ConstructSummary(message.getSenderName(), message.getAppUsers(),
            message.getPublishTime()));

        /**
         * 设置附件
         */
        mvpView.setAnnex(message.isHasAunnex(), message.getAnnexFiles());

        /**
         * 设置优秀作品
         */
        if (!GeneralUtils.isNullOrZeroSize(message.getExcellList())) {
            // constructShowPerson is only reached with a non-empty list; otherwise cancelGoodWork
            // clears the section.
            mvpView.showGoodWork(message.getExcellCount(), constructShowPerson(
                message.getExcellList()));
        } else {
            mvpView.cancelGoodWork();
        }

        if (message.isHasMedia()) {
            // The media file id is passed as the extra value only when the detail reports media.
            mvpView.loadWorkDetail(message.getHomeworkHtml(), message.getMediaFileId());
        } else {
            mvpView.loadWorkDetail(message.getHomeworkHtml());
        }

        /**
         * 置为已读状态
         */
        Boolean isRead = WorkDataManager.getInstance(MTApplication.getContext())
                .isReadIfExist(mRecId, mCurrentWorkDetail.getHomeworkId(), true);
        // isReadIfExist can return null, and the unread count drops by one only when the record is
        // known to be unread. The record is then marked read, so a second display finds it read
        // and does not decrement again.
        if (isRead != null && !isRead) {
            // 更新未读数目
            EdgeFactory.getInstance().updateEdgeUnreadNumByIncreatment(0, -1,
                FTSharedPrefUnreadcount.WORK_UNREAD_COUNT);
        }
        WorkDataManager.getInstance(MTApplication.getContext()).setReadIfExist(mRecId,
            mCurrentWorkDetail.getHomeworkId(), true, true);
    }

    /**
     * Joins the names with "、" and cuts the trailing separator, so A and B become "A、B"; the
     * caller only passes a non-empty list, so there is always a separator to cut.
     */
    private String constructShowPerson(List<ExcellWorkStu> excellList) {
        StringBuilder sb = new StringBuilder();
        for (ExcellWorkStu excellWorkStu : excellList) {
            sb.append(excellWorkStu.getUserRealName()).append("、");
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Example: sender T and receivers A and B give "T 发至 A、B" followed by two spaces and the
     * formatted day and month.
     */
    private String ConstructSummary(String senderName, List<Receiver> appUsers, long publishTime) {
        String receiver = constructAssociteder(appUsers);
        String time = "  " + TimeHelper.formatDateDayAndMonth(publishTime);
        String summary = senderName + " 发至 " + receiver + time;
        return summary;
    }

    private String constructAssociteder(List<Receiver> appUsers) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Receiver receiver : appUsers) {
            stringBuilder.append(receiver.getUserRealName() + "、");
        }
        // An empty receiver list yields "" instead of cutting a character.
        if (stringBuilder.length() <= 0) {
            return "";
        }
        return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
    }

    public void clickImage(String fileId) {
        if (mvpView != null) {
            mvpView.showNetBrowser(getOpenNetPhotoBundle(fileId));
        }
    }

    /**
     * The delete goes to the homework URL with the answerId parameter; success is handled by
     * deleteWorkSuccess, error 10004 shows a deleted work, and any other error reports a failed
     * delete.
     */
    public void deleteReply(final String tempAnswerId) {
        mCurrentDeletingAnswerId.add(tempAnswerId);
        mOkHttpManager.requestAsyncDelete(APPConfiguration.getHomeWorkUrl(), new ITRequestResult<Object>() {

            @Override
            public void onSuccessful(Object result) {
                deleteWorkSuccess(tempAnswerId);
            }

            @Override
            public void onFailure(String message, int errorCode, Object result) {
                if (mvpView != null) {
                    if (10004 == errorCode) {
                        mvpView.showWorkHadDeleted();
                    } else {
                        mvpView.answerDeleteFail();
                    }
                }
            }

            @Override
            public void onCompleted() {
                mCurrentDeletingAnswerId.remove(tempAnswerId);
            }
        }, Object.class, new Param("token", mUserSession.getEduToken()), new Param("answerId", tempAnswerId));
    }

    /**
     * The join flag is cleared only when the stored detail's answer list is already empty; this
     * method does not change that list.
     */
    private void deleteWorkSuccess(String tempAnswerId) {

        if (mvpView != null) {
            mvpView.answerDeleteSuccess(tempAnswerId);
        }
        if (GeneralUtils.isNullOrZeroSize(mCurrentWorkDetail.getAnswer())) {
            // 设置为未加入
            WorkDataManager.getInstance(MTApplication.getContext()).setJoinIfExist(mRecId,
                mCurrentWorkDetail.getHomeworkId(), true, false);
        }
    }

    /**
     * True while a delete request for this id is still pending.
     */
    public boolean answerIdDeleting(String answerId) {
        if (mCurrentDeletingAnswerId.contains(answerId)) {
            return true;
        } else {
            return false;
        }
    }

    public String getRecId() {
        return mRecId;
    }

    public String getmChildUserId() {
        return mChildUserId;
    }

    /**
     * The detail is written back under the hash of mRecId, so the next init of the same record
     * draws it at once from the cache.
     */
    @Override
    public void detachView() {
        super.detachView();

        if (GeneralUtils.isNotNullOrEmpty(mRecId) && GeneralUtils.isNotNull(mCurrentWorkDetail)) {
            // 存入缓存经常修改的地方
            KeyValueDiskCache.set(KeyValueDiskCache.CacheType.WORKINFO, String.valueOf(mRecId.hashCode()),
                    GsonHelper.toJson(mCurrentWorkDetail));
        }

    }

    /**
     * Uses the homework's own file ids and returns null when no detail has loaded or it has no
     * files.
     */
    public Bundle getOpenNetPhotoBundle(String currentFileId) {
        if (GeneralUtils.isNull(mCurrentWorkDetail)
            || GeneralUtils.isNullOrZeroSize(mCurrentWorkDetail.getFileIds())) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.NET_PHOTO_FILES_KEY,
            (ArrayList) mCurrentWorkDetail.getFileIds());
        bundle.putString(Constants.NET_PHOTO_CURRENT_FILE_KEY, currentFileId);
        return bundle;
    }

    /**
     * Posts a reply with the "finished" text and an empty file list. Without a network, a toast is
     * shown and no request is sent. On success, refreshNetData(true) redraws only the answers and
     * scrolls to the first one.
     */
    public void sendOneFinish() {
        if (!NetworkUtil.isNetworkConnected()) {
            mvpView.showFocusToast(mAppContext.getString(R.string.connect_service_fail));
            // 连接服务器失败
            return;
        }

        WorkReplyEntity replyEntity = new WorkReplyEntity();
        replyEntity.setRecId(mRecId);
        replyEntity.setFileIds(new ArrayList());
        replyEntity.setHomeworkContent(mAppContext.getString(R.string.finished));
        String homeworkContent = GsonHelper.toJson(replyEntity);

        mOkHttpManager.requestAsyncPost(APPConfiguration.getHomeWorkUrl(), new ITRequestResult<WorkDetailValueEntity>() {

            @Override
            public void onSuccessful(WorkDetailValueEntity result) {
                if (mvpView != null) {
                    mvpView.showToast(mAppContext.getString(R.string.common_toast_commit_success));
                }
                refreshNetData(true);
            }

            @Override
            public void onFailure(String message, int errorCode, WorkDetailValueEntity result) {
                if (mvpView != null) {
                    if (errorCode == 10004) {
                        mvpView.showWorkHadDeleted();
                    } else {
                        mvpView.showFocusToast(mAppContext.getString(R.string.common_toast_commit_fail));
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        }, WorkDetailValueEntity.class, new Param("token", mUserSession.getEduToken()), new Param("json",
            homeworkContent));
    }

    public void deleteHomeWork() {
        WorkDataManager.getInstance(MTApplication.getContext()).deleteIfExist(mRecId, "",
            true);
    }

    public String getDownloadURL() {
        return mCurrentWorkDetail.getUrl();
    }

    public String getPreviewUrl() {
        if (mCurrentWorkDetail.isIfhttps()) {
            if (!mCurrentWorkDetail.getPreviewUrl().startsWith("https://")) {
                return "https://" + mCurrentWorkDetail.getPreviewUrl();
            }
        } else {
            if (!mCurrentWorkDetail.getPreviewUrl().startsWith("http://")) {
                return "http://" + mCurrentWorkDetail.getPreviewUrl();
            }
        }
        return mCurrentWorkDetail.getPreviewUrl();
    }

    public boolean getIsHttps() {
        return mCurrentWorkDetail.isIfhttps();
    }

    /**
     * EventBus calls this on the main thread. Events without a record id or for another record are
     * ignored; types 1 to 3 reload without scrolling, and all other types are ignored.
     */
    public void onEventMainThread(HomeWorkActionEvent event) {
        String recId = event.getRecId();
        if (GeneralUtils.isNullOrEmpty(recId)) {
            return;
        }

        if (!mRecId.equals(recId)) {
            return;
        }

        switch (event.getActionType()) {
        case 1:
        case 2:
        case 3:
            refreshNetData(false);
            break;
        default:
            break;
        }
    }

    /**
     * REFRESH_UN_READ is posted only when the screen was opened from a notification.
     */
    public void checkFromNotificationUnread() {
        if (mIsFromNotification) {
            EventBus.getDefault().post(Event.REFRESH_UN_READ);
        }
    }

    public void doShowDetail() {

    }

    public void doHideDetail() {

    }
}

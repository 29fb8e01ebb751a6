/*
 * Presenter for a notice list that uses the shared NoticeDataManager as its data layer and turns
 * that manager's change callbacks into view updates. loadCache shows a loading screen and reads
 * cached notices. If the device is online and a token exists, it calls pullDownRefresh, which asks
 * the notice index endpoint for notices newer than the list head. load pages older notices, first
 * from the local cache and then from the network, using the list end as toId. The refreshing and
 * loadingMore flags are each set when a request starts and cleared in its onCompleted, so only one
 * fetch runs at a time. Every view call checks mvpView for null first.
 */
package com.prirator.android.mt.parent.biz.main.notice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat.LogModule;
import com.prirator.android.lib.capability.log.LogFormat.Operation;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.main.NoticeValueEntity;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants.DataOperation;
import com.prirator.android.mt.parent.constant.Constants.DataSource;
import com.prirator.android.mt.parent.constant.Constants.ForegroundType;
import com.prirator.android.mt.parent.function.statesync.OfflineSyncManager;
import com.prirator.android.mt.parent.util.taskmanage.DataChangeListener;
import com.prirator.android.mt.parent.util.taskmanage.NoticeDataManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.prirator.android.lib.util.GeneralUtils.isNotNull;
import static com.prirator.android.lib.util.GeneralUtils.isNotNullOrEmpty;
import static com.prirator.android.lib.util.GeneralUtils.isNotNullOrZeroSize;
import static com.prirator.android.lib.util.GeneralUtils.isNullOrZeroSize;

public class NoticeListPresenter extends BasePresenter<INoticeListView> implements DataChangeListener {

    /**
     * Page size for the first page and for older pages; a refresh that already has a head id asks
     * for SYNC_MAX_ROW rows instead.
     */
    public static final int DEFAULT_ROW = APPConfiguration.getIndexDefaultRow();
    public static final int SYNC_MAX_ROW = APPConfiguration.getIndexSyncMaxRow();
    private final L log = new L(NoticeListPresenter.class);
    /**
     * Cleared only at the end of a successful refresh, so each failed refresh before that runs the
     * NOTICE offline sync again.
     */
    private boolean isFirst = true;
    private boolean mNoAlertTwice = false;
    /**
     * Starts true. It is set false when the server reports no more pages and set true again when a
     * refresh replaces the whole list.
     */
    private boolean isHasLoadMore = true;
    /**
     * Bound to the main looper; it delivers UPDATE notifications and the delayed reset of the
     * offline toast flag.
     */
    private Handler mHandler;

    /**
     * load and pullDownRefresh return at once while any of these flags is set.
     */
    private final AtomicBoolean connecting = new AtomicBoolean(false);
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    private final AtomicBoolean loadingMore = new AtomicBoolean(false);

    public NoticeListPresenter(boolean isNeedResgiterEventBus) {
        super(isNeedResgiterEventBus);
        // Resets the shared singleton and then registers this presenter, so later inserts,
        // replaces and deletes arrive in onDataChange.
        NoticeDataManager.getInstance(MTApplication.getContext()).reset();
        NoticeDataManager.getInstance(MTApplication.getContext()).setDataChangeListener(this);
        mHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Methods to pull up to load data
     */
    public void load() {
        // When busy, the footer is still retracted so the pull-up indicator does not stay on
        // screen.
        if (connecting.get() || loadingMore.get() || refreshing.get()) {
            if (mvpView != null) {
                mvpView.retractFooter();
            }
            return;
        }

        // Stays set through the network request when one is made; it is cleared there in
        // onCompleted, or just below when the cache supplied rows.
        loadingMore.set(true);
        // Cached rows come first. A count of 0 means the cache has no older rows, so the next page
        // is fetched from the server.
        long addCount = NoticeDataManager.getInstance(MTApplication.getContext()).loadMore(DEFAULT_ROW);
        if (addCount == 0) {
            loadFromNet();
        } else {
            loadingMore.set(false);
            if (mvpView != null) {
                mvpView.retractFooter();
            }
        }
    }

    private void loadFromNet() {
        log.i(LogModule.STUDENT_NOTICE, Operation.NOTICE_LIST, "loadFromNet");
        // Asks for notices older than the last displayed item; fromId is sent as null for this
        // direction.
        String toId = NoticeDataManager.getInstance(MTApplication.getContext()).getEnd().id;
        mOkHttpManager.requestAsyncGet(APPConfiguration.getNoticeIndexUrl(), new ITRequestResult<NoticeValueEntity>() {

            @Override
            public void onSuccessful(NoticeValueEntity responseEntity) {
                updateUnread(responseEntity.getUnreadHomeWork(), responseEntity.getUnreadNotice());
                // Inserted notices reach the view through onDataChange rather than through this
                // callback.
                if (isNotNullOrZeroSize(responseEntity.getNotices())) {
                    NoticeDataManager.getInstance(MTApplication.getContext()).insert(responseEntity.getNotices());
                }

                // existMore false turns isHasLoadMore off until a refresh replaces the list, so
                // bizCanLoad stops further paging.
                if (!responseEntity.getExistMore()) {
                    isHasLoadMore = false;
                    if (mvpView != null) {
                        mvpView.showNoMoreLoad();
                    }
                }
            }

            @Override
            public void onFailure(String failMsg, int resultCode, NoticeValueEntity responseEntity) {


                if (mvpView == null) {
                    return;
                }

                // With nothing on screen a full-screen network error is shown; otherwise the list
                // stays and only a toast reports the failure.
                if (NoticeDataManager.getInstance(MTApplication.getContext()).getDisplayCount() == 0) {
                    mvpView.setAndShowForeground(ForegroundType.NETERROR, true);
                } else {
                    mvpView.retractHeader();
                    mvpView.retractFooter();
                    mvpView.showToast(R.string.common_toast_load_fail_try_again);
                }
            }

            @Override
            public void onCompleted() {
                if (mvpView != null) {
                    mvpView.retractFooter();
                }
                loadingMore.set(false);
            }
        }, NoticeValueEntity.class, new Param("token", mUserSession.getEduToken()),
                new Param("fromId", null),
                new Param("toId", toId),
                new Param("row", DEFAULT_ROW));

    }

    /**
     * Bulletin board data loading style controls
     */
    public void loadCache() {

        // The loading foreground goes up before the cache is read; a later data change or result
        // replaces it.
        if (mvpView != null) {
            mvpView.setAndShowForeground(ForegroundType.LOADING, true);
        }

        // 先获取缓存
        int size = NoticeDataManager.getInstance(MTApplication.getContext()).loadLatest();
        log.i(String.format(Locale.getDefault(), "<1> loadCache size==%d.", size));

        // Offline, any cached notices stay visible and no request is made; NETERROR is set only
        // when the cache is empty.
        if (!NetworkUtil.isNetworkConnected()) {
            // network disconnected
            log.i("<2> network disconnected.");
            if (size == 0) {
                log.i("<view> show EMPTY foreground.");
                if (mvpView != null) {
                    mvpView.setForeground(ForegroundType.NETERROR);
                }

            }
            return;
        }

        log.i("<2> network connected.");
        // network connected
        if (isNotNull(mUserSession) && isNotNullOrEmpty(mUserSession.getEduToken())) {
            log.i("<3> has valid eduToken.");
            // valid token
            pullDownRefresh();
        }

    }

    /**
     * Methods to callback the control data layer
     *
     * @param operation
     * @param source
     * @param changePosition
     */
    @Override
    public void onDataChange(DataOperation operation, DataSource source, int changePosition, int size) {
        log.i(LogModule.STUDENT_NOTICE, Operation.NOTICE_LIST, "onDataChange operation:" + operation.name());
        if (mvpView == null) {
            return;
        }


        // ADD, REPLACE, DELETE and CLEAR update the view on the calling thread. Only UPDATE is
        // posted to the main thread, so mvpView is checked again when the runnable runs.
        switch (operation) {
            case ADD:
                dealDataAdd(source, size);
                break;
            case REPLACE:
                mvpView.dealDataReplace();
                break;
            case DELETE:
                dealDataDelete(changePosition);
                break;
            case UPDATE:
                runnableOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mvpView != null) {
                            mvpView.notifyListChange();
                        }
                    }
                });
                break;
            case CLEAR:
                mvpView.notifyListChange();
                break;
        }

    }

    /**
     * Handler.post always queues the runnable, so it runs later even when the caller is already on
     * the main thread.
     */
    private void runnableOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Methods to delete data
     *
     * @param changePosition
     */
    private void dealDataDelete(int changePosition) {
        if (mvpView == null) {
            return;
        }


        {
            // Removing the last item switches to the EMPTY foreground instead of a single-item
            // removal.
            if (NoticeDataManager.getInstance(MTApplication.getContext()).getDisplayCount() == 0) {
                mvpView.setAndShowForeground(ForegroundType.EMPTY, true);
            } else {
                mvpView.notifyListItemRemoved(changePosition);
            }
        }


    }


    /**
     * Methods to add data
     *
     * @param source
     * @param addCount
     */
    private void dealDataAdd(DataSource source, int addCount) {
        if (mvpView == null) {
            return;
        }

        // Any positive count redraws the whole list. A count of 0 shows EMPTY only when it came
        // from the network; a 0 from another source is ignored.
        if (addCount > 0) {
            mvpView.notifyListChange();
        } else {
            if (source == DataSource.NETWORK) {
                mvpView.setAndShowForeground(ForegroundType.EMPTY, true);
            }
        }

    }


    /**
     * Methods to pulling down refresh data
     */
    public void pullDownRefresh() {
        log.i(LogModule.STUDENT_NOTICE, Operation.NOTICE_LIST, "call pullDownRefresh().");

        // Same busy guard as load, retracting the header instead of the footer.
        if (connecting.get() || refreshing.get() || loadingMore.get()) {
            if(mvpView != null){
                mvpView.retractHeader();
            }
            return;
        }

        refreshing.set(true);

        // fromId is the head id, so the server returns notices newer than the first one shown; it
        // stays null when the list is empty, and toId is always null here.
        String fromId = null;
        String toId = null;
        if (NoticeDataManager.getInstance(MTApplication.getContext()).getHead() != null) {
            fromId = NoticeDataManager.getInstance(MTApplication.getContext()).getHead().id;
        }
        log.i(LogModule.STUDENT_NOTICE, Operation.NOTICE_LIST, "refresh start.");

        mOkHttpManager.requestAsyncGet(APPConfiguration.getNoticeIndexUrl(), new ITRequestResult<NoticeValueEntity>() {

            @Override
            public void onSuccessful(NoticeValueEntity responseEntity) {
                updateUnread(responseEntity.getUnreadHomeWork(), responseEntity.getUnreadNotice());
                // An empty answer means nothing new. The list either shows EMPTY when nothing is
                // displayed or simply hides the foreground.
                if (isNullOrZeroSize(responseEntity.getNotices())) {
                    if (NoticeDataManager.getInstance(MTApplication.getContext()).getDisplayCount() == 0) {
                        log.i("<view> show EMPTY foreground.");
                        if (mvpView != null) {
                            mvpView.setAndShowForeground(ForegroundType.EMPTY, true);
                        }
                    } else {
                        log.i("<view> hide foreground.");
                        if (mvpView != null) {
                            mvpView.showForeground(false);
                        }
                        // The offline sync runs only on the first successful refresh.
                        if (isFirst) {
                            /**bulletin board sync data*/
                            OfflineSyncManager.getInstance().syncStateByType(OfflineSyncManager.OfflineType.NOTICE, mUserSession.getEduToken(), mUserSession.getUserId());
                        }
                    }
                } else {
                    log.i("<view> hide foreground.");
                    if (mvpView != null) {
                        mvpView.showForeground(false);
                    }
                    // More rows than one page with items already shown leaves a gap between the
                    // new notices and the cached ones. Example: if more than SYNC_MAX_ROW notices
                    // are newer than the head, existMore is true, so the list is replaced and
                    // paging is enabled again.
                    if (responseEntity.getExistMore() && NoticeDataManager.getInstance(MTApplication.getContext()).getDisplayCount() > 0) {
                        log.i("existMore==true&&displayDataCount> 0, reset data.");
                        NoticeDataManager.getInstance(MTApplication.getContext()).replaceAll(responseEntity.getNotices());
                        isHasLoadMore = true;
                    } else {
                        // Otherwise the new notices join the existing list at its head without a
                        // gap, or fill an empty list.
                        log.i("existMore==false||displayDataCount==0, insert data.");
                        if (isFirst) {
                            /**bulletin board sync data*/
                            OfflineSyncManager.getInstance().syncStateByType(OfflineSyncManager.OfflineType.NOTICE, mUserSession.getEduToken(), mUserSession.getUserId());
                        }
                        NoticeDataManager.getInstance(MTApplication.getContext()).insertFromHead(responseEntity.getNotices());
                    }

                }
                // Set after every successful response, so later refreshes skip the offline sync.
                isFirst = false;
            }

            @Override
            public void onFailure(String failMsg, int resultCode, NoticeValueEntity responseEntity) {

                // Runs before the view null check, so the sync still starts when the view is
                // detached.
                if (isFirst) {
                    /**bulletin board sync data*/
                    OfflineSyncManager.getInstance().syncStateByType(OfflineSyncManager.OfflineType.NOTICE, mUserSession.getEduToken(), mUserSession.getUserId());
                }


                if (mvpView == null) {
                    return;
                }

                if (NoticeDataManager.getInstance(MTApplication.getContext()).getDisplayCount() == 0) {
                    mvpView.setAndShowForeground(ForegroundType.NETERROR, true);
                } else {
                    mvpView.retractHeader();
                    mvpView.retractFooter();
                    mvpView.showToast(R.string.common_toast_load_fail_try_again);
                }

            }

            @Override
            public void onCompleted() {
                // Clearing refreshing here, after success or failure, is what lets the next load
                // or refresh through the busy guard.
                if (mvpView != null) {
                    mvpView.retractHeader();
                }
                refreshing.set(false);
            }
        }, NoticeValueEntity.class, new Param("token", mUserSession.getEduToken()),
                new Param("fromId", fromId),
                new Param("toId", toId),
                new Param("row", fromId == null ? DEFAULT_ROW : SYNC_MAX_ROW));

    }


    /**
     * Unread counts are currently not used.
     *
     * @param unreadHomeWork
     * @param unreadNotice
     */
    private void updateUnread(int unreadHomeWork, int unreadNotice) {
    }


    /**
     * EventBus update notice
     *
     * @param event
     */
    @Override
    public void onEventMainThread(Event event) {

        // An auto refresh calls pullDownRefresh without checking the token; the token and login
        // events first confirm that a non-empty token exists.
        switch (event) {
            case NOTICE_INDEX_AUTO_REFRESH:
                pullDownRefresh();
                break;
            case TOKEN_IS_VALID:
            case LOGIN_SUCCESS:
                if (isNotNull(mUserSession) && isNotNullOrEmpty(mUserSession.getEduToken())) {
                    log.i("<3> receive valid eduToken (" + event.name() + ").");
                    // valid token
                    pullDownRefresh();
                }
                break;
        }

    }

    /**
     * Thanks to short-circuit evaluation checkNetwork, and its toast, runs only when nothing is
     * loading. It runs before isHasLoadMore, so an offline user still sees the toast when no pages
     * remain.
     */
    public boolean bizCanLoad() {
        return !connecting.get() && !loadingMore.get() && !refreshing.get() && checkNetwork() && isHasLoadMore;
    }


    /**
     * Methods to check network connections
     *
     * @return whether the network is connected
     */
    public boolean checkNetwork() {
        boolean isNetWorkConnected = NetworkUtil.isNetworkConnected();
        // The offline toast is shown at most once per 1500 ms. A runnable posted to mHandler
        // clears mNoAlertTwice after that delay.
        if (!isNetWorkConnected && !mNoAlertTwice) {
            // A second offline call within the 1500 ms window returns false without another toast.
            mNoAlertTwice = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNoAlertTwice = false;
                }
            }, 1500);
            if (mvpView != null) {
                mvpView.showToast(R.string.common_toast_net_null);
            }
        }
        return isNetWorkConnected;
    }

    /**
     * position must index an item the data manager currently displays.
     */
    public Bundle getNoticeInfoBundle(int position) {
        Bundle requestArgs = new Bundle();
        ReceivedNotice receivedNotice = NoticeDataManager.getInstance(MTApplication.getContext()).getItem(position);
        requestArgs.putString("noticeId", receivedNotice.getNoticeId());
        requestArgs.putBoolean("read", receivedNotice.getRead());
        requestArgs.putBoolean("join", receivedNotice.getJoin());
        // A null withdrawn value is passed on as false.
        requestArgs.putBoolean("withDrawn", receivedNotice.getWithdrawn() != null ? receivedNotice.getWithdrawn() : false);
        requestArgs.putInt("noticeType", receivedNotice.getNoticeType());
        requestArgs.putString("recId", receivedNotice.getRecId());
        // flag is always 2 for bundles built here.
        requestArgs.putInt("flag", 2);
        return requestArgs;
    }
}

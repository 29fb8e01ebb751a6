/*
 * Drives the homework list screen: it resets the shared WorkDataManager singleton and registers as
 * its change listener, then fills it from the local cache (loadCache), with newer items from
 * pull-down refresh and with further pages from load. Network results are written into
 * WorkDataManager, and row redraws or the empty state reach the view through onDataChange rather
 * than from the request handlers. Three AtomicBoolean flags keep refresh and paging apart; each is
 * set before a request and cleared in that request's onCompleted. The first refresh outcome also
 * starts the offline state sync for homework.
 */
package com.prirator.android.mt.parent.biz.main.work;

import android.os.Bundle;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.main.WorkValueEntity;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.function.statesync.OfflineSyncManager;
import com.prirator.android.mt.parent.util.taskmanage.DataChangeListener;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 作业主页 presenter.
 */

public class WorkListPresenter extends BasePresenter<IWorkListView> implements DataChangeListener {

    /**
     * Page size for a normal page, and the row count for a refresh that starts from an existing
     * head item; both are read once when the class loads.
     */
    public static final int DEFAULT_ROW = APPConfiguration.getIndexDefaultRow();
    public static final int SYNC_MAX_ROW = APPConfiguration.getIndexSyncMaxRow();

    private final L l = new L(WorkListPresenter.class);
    /**
     * True until a refresh succeeds; while set, refresh outcomes start the offline homework sync.
     */
    private boolean isFirst = true;
    /**
     * Suppresses repeat no-network toasts; it is set on the caller's thread and cleared on a Timer
     * thread, hence volatile.
     */
    private volatile boolean mNoAlertTwice = false;
    /**
     * Cleared when the server reports no more items and set again when a refresh replaces the
     * whole list; bizCanLoad checks it.
     */
    private boolean isHasLoadMore = true;

    /**
     * Busy flags for the request in flight; any one set makes load and pullDownRefresh return
     * early and makes bizCanLoad return false.
     */
    private final AtomicBoolean connecting = new AtomicBoolean(false);
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    private final AtomicBoolean loadingMore = new AtomicBoolean(false);

    public WorkListPresenter(boolean register) {
        super(register);
        WorkDataManager.getInstance(MTApplication.getContext()).reset();
        WorkDataManager.getInstance(MTApplication.getContext()).setDataChangeListener(this);
    }

    /**
     * Pages in more items: WorkDataManager.loadMore is tried first, and only a result of 0 goes to
     * the server, otherwise the footer is retracted at once. If any request is in flight, the
     * footer is retracted and nothing loads.
     */
    public void load() {
        if (null == mvpView) {
            return;
        }
        if (connecting.get() || loadingMore.get() || refreshing.get()) {
            mvpView.retractFooter();
            return;
        }

        // Set before loadMore so that a second load call is rejected; on the network path it stays
        // set until loadFromNet's onCompleted clears it.
        loadingMore.set(true);
        int loadMore = WorkDataManager.getInstance(MTApplication.getContext()).loadMore(DEFAULT_ROW);
        if (0 == loadMore) {
            loadFromNet();
        } else {
            loadingMore.set(false);
            mvpView.retractFooter();
        }
    }

    private void loadFromNet() {
        l.i(LogFormat.LogModule.STUDENT_WORK, LogFormat.Operation.WORK_LIST, "loadFromNet");
        // The last displayed item's id is sent as toId with fromId null, so the server pages from
        // the end of the current list, DEFAULT_ROW items at a time.
        String endId = WorkDataManager.getInstance(MTApplication.getContext()).getEnd().id;

        mOkHttpManager.requestAsyncGet(APPConfiguration.getWorkIndexUrl(), new ITRequestResult<WorkValueEntity>() {

            @Override
            public void onSuccessful(WorkValueEntity entity) {
                updateUnread(entity.getUnreadHomeWork(), entity.getUnreadNotice());
                if (GeneralUtils.isNotNullOrZeroSize(entity.getHomeworks())) {
                    // No view call is made here; list changes reach the view only through
                    // onDataChange.
                    WorkDataManager.getInstance(MTApplication.getContext()).insert(entity.getHomeworks());
                }

                // existMore false turns isHasLoadMore off until a refresh replaces the list, so
                // bizCanLoad stops further paging.
                if (!entity.getExistMore()) {
                    isHasLoadMore = false;
                    if (null != mvpView) {
                        mvpView.showNoMoreLoad();
                    }
                } else {
                    // The server said more exist yet sent no items; this is only logged, and
                    // isHasLoadMore stays true so paging can be tried again.
                    if (GeneralUtils.isNullOrZeroSize(entity.getHomeworks())) {
                        l.e(LogFormat.LogModule.SERVICE, LogFormat.Operation.WORK_LIST, "fuck to server!!!");
                    }
                }
            }

            @Override
            public void onFailure(String msg, int code, WorkValueEntity entity) {
                if (null == mvpView) {
                    return;
                }
                // With nothing displayed, the whole page switches to the network-error foreground;
                // with items shown, only the header and footer are retracted and a retry toast
                // appears.
                if (0 == WorkDataManager.getInstance(MTApplication.getContext()).getDisplayCount()) {
                    mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
                } else {
                    mvpView.retractHeader();
                    mvpView.retractFooter();
                    mvpView.showToast(R.string.common_toast_load_fail_try_again);
                }

            }

            @Override
            public void onCompleted() {
                // Runs after success or failure and is the only place loadingMore is cleared once
                // loadFromNet has started, so paging stays blocked until it fires.
                if (null != mvpView) {
                    mvpView.retractFooter();
                }
                loadingMore.set(false);
            }
        }, WorkValueEntity.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("fromId", null),
                new Param("toId", endId),
                new Param("row", DEFAULT_ROW),
                new Param("version", 1));
    }

    private void updateUnread(int unreadHomeWork, int unreadNotice) {

    }

    /**
     * Shows the loading foreground, then loads the newest cached items. Offline with an empty
     * cache gives the network-error foreground. Online, a refresh starts only if a non-empty
     * eduToken exists; otherwise the TOKEN_IS_VALID or LOGIN_SUCCESS event starts it later.
     */
    public void loadCache() {
        if (null != mvpView) {
            mvpView.setAndShowForeground(Constants.ForegroundType.LOADING, true);
        }

        int cacheSize = WorkDataManager.getInstance(MTApplication.getContext()).loadLatest();
        l.i(String.format(Locale.getDefault(), "<1> loadCache size==%d.", cacheSize));

        if (!NetworkUtil.isNetworkConnected()) {
            l.i("<2> network disconnected.");
            if (0 == cacheSize) {
                l.i("<view> show EMPTY foreground.");
                if (null != mvpView) {
                    mvpView.setForeground(Constants.ForegroundType.NETERROR);
                }
            }
        } else {
            l.i("<2> network connected.");

            // 有网络时 eduToken 可能还未获取
            if (GeneralUtils.isNotNull(mUserSession) && GeneralUtils.isNotNullOrEmpty(mUserSession.getEduToken())) {
                l.i("<3> has valid eduToken.");
                pullDownRefresh();
            }
        }
    }

    /**
     * Maps each WorkDataManager change to a view update: ADD and DELETE get extra checks, the rest
     * pass straight through, and other operations are ignored. Nothing happens once the view is
     * detached.
     */
    @Override
    public void onDataChange(Constants.DataOperation operation, Constants.DataSource source, int position, int size) {
        if (null == mvpView) {
            return;
        }

        l.i(LogFormat.LogModule.STUDENT_WORK, LogFormat.Operation.WORK_LIST,
                "onDataChange operation:" + operation.name());
        switch (operation) {
            case ADD:
                dealDataAdd(source, size);
                break;
            case REPLACE:
                mvpView.dealDataReplace();
                break;
            case DELETE:
                dealDataDelete(position);
                break;
            case UPDATE:
                mvpView.notifyListItemChanged(position);
                break;
            case CLEAR:
                mvpView.notifyListChange();
                break;
            default:
        }
    }

    private void dealDataDelete(int position) {
        if (null == mvpView) {
            return;
        }

        // When the deletion leaves no displayed items, the empty foreground is shown instead of
        // removing the single row.
        if (0 == WorkDataManager.getInstance(MTApplication.getContext()).getDisplayCount()) {
            mvpView.setAndShowForeground(Constants.ForegroundType.EMPTY, true);
        } else {
            mvpView.notifyListItemRemoved(position);
        }
    }

    private void dealDataAdd(Constants.DataSource source, int size) {
        if (null == mvpView) {
            return;
        }

        // Any positive size redraws the whole list. An add of zero items shows the empty
        // foreground only when its source is NETWORK; a zero-size add from another source leaves
        // the view unchanged.
        if (size > 0) {
            mvpView.notifyListChange();
        } else {
            if (source == Constants.DataSource.NETWORK) {
                mvpView.setAndShowForeground(Constants.ForegroundType.EMPTY, true);
            }
        }
    }

    /**
     * Fetches items newer than the current head. If any request is in flight, it is rejected with
     * the header retracted; otherwise refreshing stays set until onCompleted.
     */
    public void pullDownRefresh() {
        l.i(LogFormat.LogModule.STUDENT_WORK, LogFormat.Operation.WORK_LIST, "call pullDownRefresh().");

        if (connecting.get() || refreshing.get() || loadingMore.get()) {
            if (null != mvpView) {
                mvpView.retractHeader();
            }
            return;
        }

        refreshing.set(true);
        // 有数据则从头部 id 开始刷新，无则刷新全部
        String startId = null;
        if (null != WorkDataManager.getInstance(MTApplication.getContext()).getHead()) {
            startId = WorkDataManager.getInstance(MTApplication.getContext()).getHead().id;
        }
        l.i(LogFormat.LogModule.STUDENT_WORK, LogFormat.Operation.WORK_LIST, "refresh start.");

        mOkHttpManager.requestAsyncGet(APPConfiguration.getWorkIndexUrl(), new ITRequestResult<WorkValueEntity>() {

            @Override
            public void onSuccessful(WorkValueEntity entity) {
                updateUnread(entity.getUnreadHomeWork(), entity.getUnreadNotice());
                // The server returned nothing new: the empty foreground appears only if nothing is
                // displayed; otherwise the existing list stays and the foreground is hidden.
                if (GeneralUtils.isNullOrZeroSize(entity.getHomeworks())) {
                    if (0 == WorkDataManager.getInstance(MTApplication.getContext()).getDisplayCount()) {
                        l.i("<view> show EMPTY foreground.");
                        if (null != mvpView) {
                            mvpView.setAndShowForeground(Constants.ForegroundType.EMPTY, true);
                        }
                    } else {
                        l.i("<view> hide foreground.");
                        if (null != mvpView) {
                            mvpView.showForeground(false);
                        }

                        // 首次列表加载完成后再同步
                        if (isFirst) {
                            l.i("<sync> first time, offlineSync");
                            OfflineSyncManager.getInstance()
                                    .syncStateByType(OfflineSyncManager.OfflineType.WORK, mUserSession.getEduToken(),
                                            mUserSession.getUserId());
                        }
                    }
                } else {
                    l.i("<view> hide foreground.");
                    if (null != mvpView) {
                        mvpView.showForeground(false);
                    }

                    // With existMore true and items already shown, replaceAll swaps the whole list
                    // for this batch and paging is re-enabled, and this path starts no offline
                    // sync. With no more items or an empty list, the batch is inserted ahead of
                    // the current head instead.
                    if (entity.getExistMore() && WorkDataManager.getInstance(MTApplication.getContext())
                            .getDisplayCount() > 0) {
                        l.i("existMore==true&&displayDataCount> 0, reset data.");
                        WorkDataManager.getInstance(MTApplication.getContext()).replaceAll(entity.getHomeworks());
                        isHasLoadMore = true;
                    } else {
                        l.i("existMore==false||displayDataCount==0, insert data.");
                        if (isFirst) {
                            l.i("<sync> first time, offlineSync");
                            OfflineSyncManager.getInstance()
                                    .syncStateByType(OfflineSyncManager.OfflineType.WORK, mUserSession.getEduToken(),
                                            mUserSession.getUserId());
                        }
                        WorkDataManager.getInstance(MTApplication.getContext())
                                .insertFromHead(entity.getHomeworks());
                    }
                }

                // Cleared after any successful response, whichever branch ran.
                isFirst = false;
            }

            @Override
            public void onFailure(String msg, int code, WorkValueEntity entity) {
                // A failed first refresh still starts the offline sync; isFirst is not cleared
                // here, so a later refresh can start it again.
                if (isFirst) {
                    OfflineSyncManager.getInstance()
                            .syncStateByType(OfflineSyncManager.OfflineType.WORK, mUserSession.getEduToken(),
                                    mUserSession.getUserId());
                }

                if (null == mvpView) {
                    return;
                }
                if (0 == WorkDataManager.getInstance(MTApplication.getContext()).getDisplayCount()) {
                    mvpView.setAndShowForeground(Constants.ForegroundType.NETERROR, true);
                } else {
                    mvpView.retractHeader();
                    mvpView.retractFooter();
                    mvpView.showToast(R.string.common_toast_load_fail_try_again);
                }

            }

            @Override
            public void onCompleted() {
                // Clears refreshing after success or failure; until then load and further
                // refreshes are rejected.
                if (null != mvpView) {
                    mvpView.retractHeader();
                }
                refreshing.set(false);
            }
        }, WorkValueEntity.class,
                new Param("token", mUserSession.getEduToken()),
                new Param("fromId", startId),
                new Param("toId", null),
                new Param("row", startId == null ? DEFAULT_ROW : SYNC_MAX_ROW), // 之前有数据用 SYNC_MAX_ROW，无数据用 DEFAULT_ROW
                new Param("version", 1));
    }

    @Override
    public void onEventMainThread(Event event) {
        // Auto-refresh events request a refresh directly. Token and login events request one only
        // when a non-empty eduToken is now present, which covers the case loadCache skipped.
        switch (event) {
            case WORK_INDEX_AUTO_REFRESH:
                l.i("<3> auto refresh (" + event.name() + ")");
                pullDownRefresh();
                break;
            case TOKEN_IS_VALID:
            case LOGIN_SUCCESS:
                if (GeneralUtils.isNotNull(mUserSession) && GeneralUtils.isNotNullOrEmpty(mUserSession.getEduToken())) {
                    l.i("<3> receive valid eduToken (" + event.name() + ")");
                    pullDownRefresh();
                }
                break;
            default:
        }
    }

    /**
     * 业务状态判断 是否可以加载数据.
     *
     * @return true 允许加载
     */
    public boolean bizCanLoad() {
        // The view checks this before paging: it is false while any request runs, when offline
        // (which may toast) or after the server reported no more items. Because && short-circuits,
        // checkNetwork runs only if the busy flags pass.
        return !connecting.get() && !loadingMore.get() && !refreshing.get() && checkNetwork() && isHasLoadMore;
    }

    /**
     * Returns the current connectivity. When offline it toasts at most once per 1.5 s: the first
     * call sets mNoAlertTwice, and a one-shot Timer clears it after 1500 ms and cancels itself;
     * calls in between stay silent.
     */
    public boolean checkNetwork() {
        boolean isNet = NetworkUtil.isNetworkConnected();
        if (!isNet && !mNoAlertTwice) {
            mNoAlertTwice = true;

            // 延时 1.5s， 防止快速点击触发多次
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    mNoAlertTwice = false;
                    timer.cancel();
                }
            }, 1500);

            if (mvpView != null) {
                mvpView.showToast(R.string.common_toast_net_null);
            }
        }

        return isNet;
    }

    /**
     * Packs what the detail screen is given for the item at this list position: recId, the read
     * flag and homeworkId, under those keys.
     */
    public Bundle getToWorkInfoBundle(int position) {
        Bundle bundle = new Bundle();
        ReceivedHomework indexWorkDetailsEntity = WorkDataManager.getInstance(MTApplication.getContext())
                .getItem(position);
        bundle.putString("recId", indexWorkDetailsEntity.getRecId());
        bundle.putBoolean("read", indexWorkDetailsEntity.getRead());
        bundle.putString("homeworkId", indexWorkDetailsEntity.getHomeworkId());
        return bundle;
    }
}

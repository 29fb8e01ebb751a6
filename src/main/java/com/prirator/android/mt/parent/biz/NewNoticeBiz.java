/*
 * Drives a paged notice list: a first load, pull-to-refresh from the newest item and load-more
 * from the oldest. Results go into the shared NoticeDataManager store, and failures are posted as
 * EventBus events. A synchronized guard lets only one of refresh or load-more run at a time, and
 * each clears its flag in its callback. The first load waits on a two-count latch, then either
 * requests the latest page or posts a sync error. A separate queue holds NotifyModel items and
 * announces each one added.
 */
package com.prirator.android.mt.parent.biz;

import com.prirator.android.mt.parent.biz.interfaces.IndexCallback;
import com.prirator.android.mt.parent.biz.interfaces.LoadMoreCallback;
import com.prirator.android.mt.parent.biz.interfaces.RefreshCallback;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.index.IndexHttpClient;
import com.prirator.android.mt.parent.index.NotifyModel;
import com.prirator.android.mt.parent.index.core.NoticeDataManager;
import com.prirator.android.mt.parent.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

/**
 * 新通知业务模块
 */
public class NewNoticeBiz {

    private final static String TAG = NewNoticeBiz.class.getSimpleName();

    private final String FIRST_GET = "firstRequest-> t.size=%d, length=%d, finish=%b",
            REFRESH_INFO = "pullToRefresh-> t.size=%d, length=%d, finish=%b",
            LOADMORE_INFO = "loadMore.Network-> t.size=%d, length=%d, finish=%b";

    public static final int DEFAULT_ROW = APPConfiguration.getIndexDefaultRow();

    private Queue<NotifyModel> mOperations = new LinkedList<>();

    /**
     * Counts the disk-cache and token conditions; clear replaces it with a latch counting only
     * those still missing.
     */
    private CountDownLatch prepared = new CountDownLatch(2);

    private final AtomicBoolean conditionDiskCache = new AtomicBoolean(false) ,
            conditionToken = new AtomicBoolean(false);

    private Thread mConditionalCounter;

    private final IndexHttpClient<ReceivedNotice> mHttpClient = new IndexHttpClient<>();

    /**
     * refreshing and loadingMore are busy flags set through tryStart; isFirst stays true until a
     * first load succeeds.
     */
    private final AtomicBoolean refreshing= new AtomicBoolean(false), loadingMore = new AtomicBoolean(false),
            isFirst = new AtomicBoolean(true);

    public boolean getRefreshing() {
        return refreshing.get();
    }

    public boolean getLoadingMore() {
        return loadingMore.get();
    }

    /**
     * A successful add posts NOTICE_INDEX_UPDATE; poll returns null when the queue is empty.
     */
    public boolean offer(NotifyModel model) {

        boolean success = mOperations.offer(model);

        if (success) {
            EventBus.getDefault().post(Event.NOTICE_INDEX_UPDATE);
        }

        return success;
    }

    public NotifyModel poll() {
        return mOperations.poll();
    }

    /**
     * Requests the newest page with no bounds. An empty page posts NOTICE_INDEX_FIRST_LOAD_EMPTY
     * and leaves the store unchanged; a failure leaves isFirst true.
     */
    public void requestGetLatest() {

        if(!tryStart(refreshing))
            return;

        LogUtils.LOGD(TAG, "requestGetLatest");

        requestGet(null, null, DEFAULT_ROW, new IndexCallback<ReceivedNotice>() {
            @Override
            public void onSuccessful(List<ReceivedNotice> t, long length, boolean finish) {

                LogUtils.LOGD(TAG, String.format(FIRST_GET, t.size(), length, finish));

                if(t.size() == 0) {
                    EventBus.getDefault().post(Event.NOTICE_INDEX_FIRST_LOAD_EMPTY);
                } else {
                    if (NoticeDataManager.getInstance().getDisplayCount() > 0) {
                        //当缓存不为空时，直接清空，并处理新数据。
                        NoticeDataManager.getInstance().replaceAll(t);
                    } else {
                        NoticeDataManager.getInstance().insert(t);
                    }

                }

                refreshing.set(false);
                isFirst.set(false);
            }

            @Override
            public void onFailed(String error) {

                LogUtils.LOGD(TAG, "firstGetFailed->error:" + error);
                refreshing.set(false);
                EventBus.getDefault().post(Event.NOTICE_LIST_FIRST_LOADING_FAIL);
            }
        });
    }

    /**
     * The request starts at the head's id, or is unbounded when the store is empty. With finish
     * true the page goes ahead of the head, otherwise it replaces everything. The callback gets
     * every successful result, including empty ones.
     */
    public void pullToRefresh(final RefreshCallback<ReceivedNotice> callback) {

        if(!tryStart(refreshing))
            return;

        String fromId = null;

        if(NoticeDataManager.getInstance().getHead() != null) {
            fromId = NoticeDataManager.getInstance().getHead().id;
        }

        requestGet(fromId, null, DEFAULT_ROW, new IndexCallback<ReceivedNotice>() {
            @Override
            public void onSuccessful(List<ReceivedNotice> t, long length, boolean finish) {

                LogUtils.LOGD(TAG, String.format(REFRESH_INFO, t.size(), length, finish));

                if (t.size() > 0) {
                    if (finish) {
                        NoticeDataManager.getInstance().insertFromHead(t);
                    } else {
                        NoticeDataManager.getInstance().replaceAll(t);
                    }
                }

                callback.onResult(t, finish);
                refreshing.set(false);
            }

            @Override
            public void onFailed(String error) {

                refreshing.set(false);
                EventBus.getDefault().post(Event.NOTICE_REFRESH_FAIL);
            }
        });
    }

    /**
     * Pages from the local cache first, and asks the network for rows before the end item's id
     * only when the cache returns 0 rows. When the cache supplies rows, callback.finish runs at
     * once.
     */
    public void loadMore(final LoadMoreCallback<ReceivedNotice> callback) {

        if(!tryStart(loadingMore))
            return;

        int cacheRows = NoticeDataManager.getInstance().loadMore(DEFAULT_ROW);

        if(cacheRows == 0) {

            String toId = NoticeDataManager.getInstance().getEnd().id;
            requestGet(null, toId, DEFAULT_ROW, new IndexCallback<ReceivedNotice>() {
                @Override
                public void onSuccessful(List<ReceivedNotice> t, long length, boolean finish) {

                    LogUtils.LOGD(TAG, String.format(LOADMORE_INFO, t.size(), length, finish));

                    NoticeDataManager.getInstance().insert(t);

                    callback.onResult(t, finish);
                    loadingMore.set(false);
                }

                @Override
                public void onFailed(String error) {

                    loadingMore.set(false);
                    EventBus.getDefault().post(Event.NOTICE_LOADMORE_FAIL);
                }
            });

        } else {
            loadingMore.set(false);
            callback.finish();
        }
    }

    private void requestGet(String fromId, String toId, int row, IndexCallback<ReceivedNotice> callback) {
        mHttpClient.requestGet(fromId, toId, row, callback, ReceivedNotice.class);
    }

    /**
     * Returns false while either operation runs, so a pullToRefresh during load-more does nothing.
     */
    private synchronized boolean tryStart(AtomicBoolean flag) {
        if(refreshing.get() || loadingMore.get())
            return false;
        flag.set(true);
        return true;
    }

    /**
     * 本地缓存异步加载完成 + EduToken 获取成功
     */
    public void startConditionCounter() {

        // A second call before clear throws. await ends when both conditions are met or after 30
        // seconds, and attemptSync runs in either case; an interrupt from clear ends the thread
        // without syncing.
        if(mConditionalCounter != null)
            throw new IllegalStateException("method startConditionCounter() is designed to call once");

        mConditionalCounter = new Thread( new Runnable() {

            @Override
            public void run() {
                try {
                    prepared.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.LOGW(TAG, "interrupt.");
                    return;
                }
                attemptSync();
            }

        }, "PrepareFirstRequest");

        mConditionalCounter.start();
    }

    public void prepareConditionCache() {
        // The flag counts this condition down only once, however often it is called.
        if(!conditionDiskCache.get()) {
            conditionDiskCache.set(true);
            prepared.countDown();
            LogUtils.LOGD(TAG, "condition1-> loadDiskCache ok");
        }
    }

    public void prepareConditionToken(String token) {
        // Only a non-empty token counts, and only once.
        if(StringUtils.isNotEmpty(token) && !conditionToken.get()) {
            conditionToken.set(true);
            prepared.countDown();
            LogUtils.LOGD(TAG, "condition2-> eduToken ok");
        }
    }

    /**
     * With a token but no disk cache yet, no request is made.
     */
    private void attemptSync() {
        if(!conditionToken.get()) {
            EventBus.getDefault().post(Event.WORK_SYNC_ERROR);
        } else {
            if(conditionDiskCache.get()) {
                requestGetLatest();
            }
        }
    }

    public boolean isFirst() {
        return isFirst.get();
    }

    public void clear() {
        if(mConditionalCounter != null) {
            mConditionalCounter.interrupt();
            // For example, with the cache loaded and the token missing, the new latch is 1, so a
            // restarted counter waits only for the token; nulling the thread allows
            // startConditionCounter again.
            prepared = new CountDownLatch((conditionDiskCache.get() ? 0 : 1) + (conditionToken.get() ? 0 : 1));
            mConditionalCounter = null;
        }
    }
}

/*
 * Drives the homework list on the index screen: the first load, pull-to-refresh and paging all
 * write into the HomeworkDataManager singleton, alongside a queue of pending NotifyModel items.
 * refreshing and loadingMore form a shared busy state. tryStart admits a new operation only while
 * both flags are false, and each success and failure callback clears the flag its operation set.
 * The first load waits on two conditions, the disk cache and a non-empty edu token, each of which
 * counts the prepared latch down once. startConditionCounter waits on that latch for up to 30
 * seconds before calling attemptSync, and clear stops the wait and rebuilds the latch for
 * whichever conditions are still missing.
 */
package com.prirator.android.mt.parent.biz;

import com.prirator.android.mt.parent.biz.interfaces.IndexCallback;
import com.prirator.android.mt.parent.biz.interfaces.LoadMoreCallback;
import com.prirator.android.mt.parent.biz.interfaces.RefreshCallback;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.index.IndexHttpClient;
import com.prirator.android.mt.parent.index.NotifyModel;
import com.prirator.android.mt.parent.index.core.HomeworkDataManager;
import com.prirator.android.mt.parent.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

public class NewWorkBiz {

    private static final String TAG = NewWorkBiz.class.getSimpleName();

    // 是否第一次进入
    private final AtomicBoolean isFirst;
    // 是否正在刷新
    private final AtomicBoolean refreshing;
    // 是否正在加载更多
    private final AtomicBoolean loadingMore;
    // 待处理的消息队列
    private Queue<NotifyModel> mOperations;
    // 用来通知第一次加载时机的计数器
    private CountDownLatch prepared;
    // 用来通知第一次加载时机的条件
    private final AtomicBoolean conditionDiskCache, conditionToken;
    /**
     * Shared by all three requests; requestGet passes the id bounds and row count to it.
     */
    private final IndexHttpClient<ReceivedHomework> mHttpClient;

    // 默认加载每页条数，所有地方从此判断
    public static final int DEFAULT_ROW = APPConfiguration.getIndexDefaultRow();

    // 请求成功后信息
    private final String FIRST_GET = "firstRequest-> t.size=%d, length=%d, finish=%b",
            REFRESH_INFO = "pullToRefresh-> t.size=%d, length=%d, finish=%b",
            LOADMORE_INFO = "loadMore.Network-> t.size=%d, length=%d, finish=%b";

    /**
     * Non-null from startConditionCounter until clear(), and used to reject a second start.
     */
    private Thread mConditionalCounter;

    /**
     * The latch starts at 2, one count per condition. isFirst starts true and is cleared only by a
     * successful latest load.
     */
    public NewWorkBiz() {
        mOperations = new LinkedList<>();
        prepared = new CountDownLatch(2);
        conditionDiskCache = new AtomicBoolean(false);
        conditionToken = new AtomicBoolean(false);
        mHttpClient = new IndexHttpClient<>();
        refreshing = new AtomicBoolean(false);
        loadingMore = new AtomicBoolean(false);
        isFirst = new AtomicBoolean(true);
    }

    public boolean getRefreshing() {
        return refreshing.get();
    }

    public boolean getLoadingMore() {
        return loadingMore.get();
    }

    /**
     * LinkedList.offer always returns true, so every offered item posts WORK_INDEX_UPDATE.
     */
    public boolean offer(NotifyModel operation) {
        boolean offer = mOperations.offer(operation);
        if (offer)
            EventBus.getDefault().post(Event.WORK_INDEX_UPDATE);
        return offer;
    }

    /**
     * Returns null when the queue is empty.
     */
    public NotifyModel poll() {
        return mOperations.poll();
    }

    /**
     * Loads the newest DEFAULT_ROW items with no id bounds, under the refreshing flag. An empty
     * result posts WORK_INDEX_FIRST_LOAD_EMPTY. Otherwise the result replaces the list if anything
     * is already displayed, or is inserted into an empty one.
     */
    public void requestGetLatest() {
        // 跳过刷新与加载更多状态
        if (!tryStart(refreshing))
            return;
        LogUtils.LOGD(TAG, "requestGetLatest");
        requestGet(null, null, DEFAULT_ROW, new IndexCallback<ReceivedHomework>() {
            @Override
            public void onSuccessful(List<ReceivedHomework> t, long length, boolean finish) {
                LogUtils.LOGD(TAG, String.format(FIRST_GET, t.size(), length, finish));
                if (t.size() == 0) {
                    EventBus.getDefault().post(Event.WORK_INDEX_FIRST_LOAD_EMPTY);
                } else {
                    if (HomeworkDataManager.getInstance().getDisplayCount() > 0)
                        HomeworkDataManager.getInstance().replaceAll(t);
                    else
                        HomeworkDataManager.getInstance().insert(t);
                }
                // Both the empty and non-empty success paths clear isFirst; a failure leaves
                // isFirst() true.
                refreshing.set(false);
                isFirst.set(false);
            }

            @Override
            public void onFailed(String error) {
                LogUtils.LOGD(TAG, "\nfirstGetFailed->error:" + error);
                refreshing.set(false);
                EventBus.getDefault().post(Event.WORK_LIST_FIRST_LOADING_FAIL);
            }
        });
    }

    /**
     * Requests items from the current head id, or with no bound when the list is empty. When
     * finish is true, a non-empty result is added in front of the head; when finish is false, it
     * replaces the whole list. An empty result leaves the list untouched but still reaches the
     * callback.
     */
    public void pullToRefresh(final RefreshCallback<ReceivedHomework> callback) {
        // 跳过刷新与加载更多状态
        if (!tryStart(refreshing))
            return;
        String fromId = null;
        if (HomeworkDataManager.getInstance().getHead() != null)
            fromId = HomeworkDataManager.getInstance().getHead().id;

        requestGet(fromId, null, DEFAULT_ROW, new IndexCallback<ReceivedHomework>() {
            @Override
            public void onSuccessful(List<ReceivedHomework> t, long length, boolean finish) {
                LogUtils.LOGD(TAG, String.format(REFRESH_INFO, t.size(), length, finish));
                if (t.size() > 0) {
                    if (finish)
                        HomeworkDataManager.getInstance().insertFromHead(t);
                    else
                        HomeworkDataManager.getInstance().replaceAll(t);
                }
                // The callback runs before refreshing is cleared, so a refresh started from inside
                // onResult is rejected by tryStart.
                callback.onResult(t, finish);
                refreshing.set(false);
            }

            @Override
            public void onFailed(String error) {
                // On failure the callback is never called; only WORK_REFRESH_FAIL tells the UI.
                refreshing.set(false);
                EventBus.getDefault().post(Event.WORK_REFRESH_FAIL);
            }
        });
    }

    /**
     * <p>首先从缓存加载,若缓存中有数据,修改列表,若没有,请求网络并修改列表</p>
     *
     * @param callback 加载更多回调
     */
    public void loadMore(final LoadMoreCallback<ReceivedHomework> callback) {
        // 跳过刷新与加载更多状态
        if (!tryStart(loadingMore))
            return;

        // Returns the number of rows the cache supplied. Any non-zero count means the page came
        // from cache and no request is sent.
        int cacheRows = HomeworkDataManager.getInstance().loadMore(DEFAULT_ROW);
        if (cacheRows != 0) { // 缓存中有数据,直接提供
            loadingMore.set(false);
            callback.finish();
        } else {
            // The id of the last displayed item is passed as the end bound of the request.
            String toId = HomeworkDataManager.getInstance().getEnd().id;
            requestGet(null, toId, DEFAULT_ROW, new IndexCallback<ReceivedHomework>() {
                @Override
                public void onSuccessful(List<ReceivedHomework> t, long length, boolean finish) {
                    LogUtils.LOGD(TAG, String.format(LOADMORE_INFO, t.size(), length, finish));
                    // The whole result is inserted before the callback runs, whatever its size.
                    HomeworkDataManager.getInstance().insert(t);
                    callback.onResult(t, finish);
                    loadingMore.set(false);
                }

                @Override
                public void onFailed(String error) {
                    loadingMore.set(false);
                    EventBus.getDefault().post(Event.WORK_LOADMORE_FAIL);
                }
            });
        }
    }

    /**
     * Passes the two id bounds and the row count straight to the client, fixing the item type to
     * ReceivedHomework.
     */
    private void requestGet(String head, String end, int length, IndexCallback<ReceivedHomework> callback) {
        mHttpClient.requestGet(head, end, length, callback, ReceivedHomework.class);
    }

    /**
     * Being synchronized makes reading both flags and setting one a single step, so two concurrent
     * callers cannot both start. For example, while loadingMore is true, tryStart(refreshing)
     * returns false and refreshing stays false.
     */
    private synchronized boolean tryStart(AtomicBoolean flag) {
        if (refreshing.get() || loadingMore.get())
            return false;
        flag.set(true);
        return true;
    }

    /**
     * <p>此方法触发了第一次加载信息</p>加载的操作可以放在此处。
     * 注意：若Token与DiskCache准备就绪过早，此时Activity的View还没有初始化完毕时，操作容易出现无提示性错误！
     */
    public void startConditionCounter() {
        // A second call throws until clear() resets the field to null.
        if (mConditionalCounter != null)
            throw new IllegalStateException("method startConditionCounter() is designed to call once");
        // 开启计时线程，等待所有条件就绪
        mConditionalCounter = new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits until both conditions count down or 30 seconds pass. A timeout still falls
                // through to attemptSync, which checks the flags itself; an interrupt from clear()
                // ends the wait without a sync.
                try {
                    // 默认2个条件，30秒超时
                    prepared.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.LOGW(TAG, "interrupt.");
                    return;
                }
                // Runs on the PrepareFirstRequest thread, so a first load starts from there rather
                // than from the caller.
                attemptSync();
            }
        }, "PrepareFirstRequest");
        mConditionalCounter.start();
    }

    /**
     * 条件之一：DiskCache
     */
    public void prepareConditionCache() {
        // Once the flag is set, later calls do nothing, so a repeat call does not count the latch
        // down a second time.
        if (!conditionDiskCache.get()) {
            conditionDiskCache.set(true);
            prepared.countDown();
            LogUtils.LOGD(TAG, "condition1-> loadDiskCache ok");
        }
    }

    /**
     * 条件之一：eduToken
     */
    public void prepareConditionToken(String eduToken) {
        // Null or empty tokens are ignored and leave this condition open.
        if (StringUtils.isNotEmpty(eduToken)) {
            if (!conditionToken.get()) {
                conditionToken.set(true);
                prepared.countDown();
                LogUtils.LOGD(TAG, "condition2-> eduToken ok");
            }
        }
    }

    /**
     * <p>从服务器同步信息 弹出提示信息</p>
     * 条件没全部就绪就尝试操作的话，会引发非预期的结果，可在此处处理。
     */
    private void attemptSync() {
        // A missing token posts WORK_SYNC_ERROR. A token without the disk cache, which can happen
        // after a timeout, does nothing. Only when both conditions are set does the latest load
        // start.
        if (!conditionToken.get())
            EventBus.getDefault().post(Event.WORK_SYNC_ERROR);
        else if (conditionDiskCache.get())
            requestGetLatest();
    }

    public boolean isFirst() {
        return isFirst.get();
    }

    public void clear() {
        if (mConditionalCounter != null) {
            // Interrupting the waiting thread ends it without a sync.
            mConditionalCounter.interrupt();
            // The new latch counts only the conditions still unset. For example, with the token
            // ready but no cache it counts 1, so a later startConditionCounter waits only for the
            // cache; with both ready it counts 0 and await returns at once.
            prepared = new CountDownLatch((conditionDiskCache.get() ? 0 : 1) + (conditionToken.get() ? 0 : 1));
            mConditionalCounter = null;
        }
    }
}

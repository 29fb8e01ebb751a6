/*
 * Shows the received-homework list with pull-to-refresh and scroll-to-load-more, and swaps it for
 * a foreground panel when loading, offline or empty. The data lives in the HomeworkDataManager
 * singleton, which this fragment observes. Change notifications go into a queue in NewWorkBiz
 * through offer, and one is taken out by poll on each WORK_INDEX_UPDATE event to drive the
 * adapter. Network callbacks switch back to the UI thread and do nothing once the fragment is
 * detached. The biz object and history flag are created in onAttach, before onCreateView needs
 * them; onDestroyView unregisters and clears the manager.
 */
package com.prirator.android.mt.parent.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.WorkInfoActivity;
import com.prirator.android.mt.parent.adapter.NewIndexAdapter;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.parent.biz.NewWorkBiz;
import com.prirator.android.mt.parent.biz.interfaces.LoadMoreCallback;
import com.prirator.android.mt.parent.biz.interfaces.RefreshCallback;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedHomework;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.index.DataSource;
import com.prirator.android.mt.parent.index.ForegroundType;
import com.prirator.android.mt.parent.index.NotifyModel;
import com.prirator.android.mt.parent.index.core.HomeworkDataManager;
import com.prirator.android.mt.parent.index.core.KeyValueInfoManager;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.parent.view.CustomView;
import com.prirator.android.mt.parent.view.EndlessRecyclerOnScrollListener;
import com.prirator.android.mt.parent.view.loadmore.HeaderViewRecyclerAdapter;
import com.prirator.android.mt.parent.view.loadmore.RecyclerViewFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewWorkFragment extends AbstractBaseFragment implements OnItemClickListener, PtrHandler, Observer {
    private static final String TAG = NewWorkFragment.class.getSimpleName();
    private PtrFrameLayout mPtrFrame;
    private RecyclerView mRecycle;
    private LinearLayoutManager mLayoutManager;
    private HeaderViewRecyclerAdapter mAdapter;
    private RecyclerViewFooter mLoadMoreView;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private LinearLayout mForeground;
    private NewWorkBiz mBiz;
    /**
     * Whether older homework may still be loaded. It turns false once a load-more returns no
     * items, and is set back to true when the list is built or pulled to refresh.
     */
    private AtomicBoolean mHistory;

    /**
     * Creates mBiz and mHistory here because onCreateView reaches createRecyclerView, which calls
     * mHistory.set, so both must exist before the view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mBiz = new NewWorkBiz();
        this.mHistory = new AtomicBoolean(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the root's layout parameters are not resolved against
        // container.
        View v = inflater.inflate(R.layout.fragment_new_task, null);
        mPtrFrame = (PtrFrameLayout) v.findViewById(R.id.fragment_new_task_ptr);
        mRecycle = (RecyclerView) v.findViewById(R.id.fragment_new_task_recycle);
        mForeground = (LinearLayout) v.findViewById(R.id.fragment_new_task_foreground);
        // Needs mPtrFrame and mRecycle to be found first, since setupView wires both.
        setupView();
        return v;
    }

    /**
     * 前景视图和数据视图的切换
     * <p>
     * 
     * @param visible
     */
    private void showForeground(boolean visible) {
        if (visible) {
            mForeground.setVisibility(View.VISIBLE);
            mRecycle.setVisibility(View.GONE);
        } else {
            mForeground.setVisibility(View.GONE);
            mRecycle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置前景视图
     * <p>
     * 
     * @param type
     */
    private void setupForeground(ForegroundType type) {
        mForeground.removeAllViews();
        switch (type) {
        case LOADING:
            mForeground.addView(CustomView.addLoaddingView(getActivity(), mForeground));
            break;

        case NETERROR:
            mForeground.addView(CustomView.addWifiOffView(getActivity(), mForeground, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry path: the loading panel replaces the error, and the result of
                    // requestGetLatest comes back later as bus events handled in
                    // onEventMainThread.
                    setupForeground(ForegroundType.LOADING);
                    mBiz.requestGetLatest();
                }
            }));
            break;

        case EMPTY:
            mForeground.addView(CustomView.addDataNullView(getActivity(), mForeground, getString(R.string.work_null)));
            break;

        // Shows the same loading view as LOADING and only adds a log line.
        case RESET:
            LogUtils.LOGD(TAG, "foreground reset ");
            mForeground.addView(CustomView.addLoaddingView(getActivity(), mForeground));
            break;

        default:
            break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // The token setup in initialize runs before the cache read, so the biz already holds the
        // token when loadCacheData may call prepareConditionCache.
        initialize();
        loadCacheData();
    }

    private void initialize() {
        mBiz.startConditionCounter();
        // Only the token is refreshed again later, on LOGIN_STATUS_SUCCESSFUL; the counter is
        // started once per view.
        mBiz.prepareConditionToken(MTApplication.getModel().getEduToken());
    }

    private void loadCacheData() {
        // The loading panel stays until a processed notification or an event replaces it.
        setupForeground(ForegroundType.LOADING);
        showForeground(true);
        // Registered before loadLatest, so any notification raised while the cache loads reaches
        // update.
        HomeworkDataManager.getInstance().addObserver(this);
        int cacheSize = HomeworkDataManager.getInstance().loadLatest();
        LogUtils.LOGD(TAG, "load latest cache finished, data.size=" + cacheSize);
        // Only an empty cache calls prepareConditionCache here. A non-empty cache reaches it
        // later, when its ADD from DATABASE is handled in processNotifyModel.
        if (cacheSize == 0) {
            mBiz.prepareConditionCache();
        }
        KeyValueInfoManager.getInstance().initUnreadCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // The singleton is cleared and released with the view, so the next onViewCreated rebuilds
        // everything from the cache.
        HomeworkDataManager.getInstance().clear();
        HomeworkDataManager.getInstance().deleteObserver(this);
        HomeworkDataManager.getInstance().release();
        mBiz.clear();
        setupForeground(ForegroundType.NULL);
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
        case WORK_INDEX_NULL:// 数据为空
            setupForeground(ForegroundType.EMPTY);
            showForeground(true);
            break;
        case WORK_INDEX_UPDATE:
            processNotifyModel();
            break;
        case WORK_INDEX_AUTO_REFRESH:
            LogUtils.LOGD(TAG, "work index auto refresh.");
            // Skipped while a refresh is already running; otherwise the header animates for 400 ms
            // and onRefreshBegin starts the refresh.
            if (!mBiz.getRefreshing()) {
                mPtrFrame.autoRefresh(false, 400);
            }
            break;
        case LOGIN_STATUS_SUCCESSFUL:
            // The token is always updated after login, but the latest list is fetched only when
            // reconnect reports this is not the biz's first run.
            mBiz.prepareConditionToken(MTApplication.getModel().getEduToken());
            if (reconnect()) {
                mBiz.requestGetLatest();
            }
            break;
        case WORK_SYNC_ERROR:
            // The error panel only replaces an empty screen; with items shown, the list stays and
            // the error is ignored.
            if (HomeworkDataManager.getInstance().getDisplayCount() == 0) {
                setupForeground(ForegroundType.NETERROR);
                showForeground(true);
            }
            break;
        case WORK_LIST_FIRST_LOADING_FAIL:
            if (HomeworkDataManager.getInstance().getDisplayCount() == 0) {
                setupForeground(ForegroundType.NETERROR);
                showForeground(true);
            } else {
                reboundHeader();
                hideFooter();
                DialogMessage.showToastFail(getActivity(), R.string.load_fail_try_again);
            }
            break;
        case WORK_INDEX_FIRST_LOAD_EMPTY:
            if (HomeworkDataManager.getInstance().getDisplayCount() == 0) {
                setupForeground(ForegroundType.EMPTY);
                showForeground(true);
            }
            break;
        case WORK_REFRESH_FAIL:
            reboundHeader();
            DialogMessage.showToastFail(getActivity(), R.string.load_fail_try_again);
            break;
        case WORK_LOADMORE_FAIL:
            hideFooter();
            // The toast appears only when checkNetwork returns true; otherwise the footer just
            // closes.
            if (checkNetwork()) {
                DialogMessage.showToastFail(getActivity(), R.string.load_fail_try_again);
            }
            break;
        default:
            break;
        }
    }

    private boolean reconnect() {
        boolean reconnect = !mBiz.isFirst();
        Log.d(TAG, "reconnect=" + reconnect);
        return reconnect;
    }

    /**
     * Handles one queued model per call; null means the queue is empty and nothing changes. Any
     * model first hides the foreground and shows the list, so a zero-item ADD from the network
     * briefly shows the list until its WORK_INDEX_NULL event brings the empty panel back.
     */
    private void processNotifyModel() {
        NotifyModel model = mBiz.poll();
        if (model != null) {
            LogUtils.LOGD("homework", "processNotifyModel->" + model.toString());
            setupForeground(ForegroundType.NULL);
            showForeground(false);
            switch (model.getOperation()) {
            case ADD:
                if (model.getItemCount() > 0) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Zero items read from the database do not count as empty; only a network
                    // result does.
                    if (model.getLoadFrom() == DataSource.NETWORK) {
                        EventBus.getDefault().post(Event.WORK_INDEX_NULL);
                    }
                }
                // Counterpart of the empty-cache case in loadCacheData: once cached items are
                // shown, the cache condition is prepared here.
                if (model.getLoadFrom() == DataSource.DATABASE) {
                    mBiz.prepareConditionCache();
                }
                break;
            case REPLACE:
                // REPLACE builds a new adapter pair over the current data. swapAdapter with true
                // drops the old views, and the new wrapper has no footer, so the load-more footer
                // and scroll listener are created again.
                NewIndexAdapter mDataAdapter = new NewIndexAdapter(HomeworkDataManager.getInstance().getData(), getActivity());
                mAdapter = new HeaderViewRecyclerAdapter(mDataAdapter);
                mDataAdapter.setOnItemClickListener(this);
                mRecycle.swapAdapter(mAdapter, true);
                createLoadMoreView();
                break;
            case DELETE:
                // Removes one row at the model's start position; if that emptied the list, the
                // empty panel is requested through the bus.
                mAdapter.notifyItemRemoved(model.getStartPosition());
                if (HomeworkDataManager.getInstance().getDisplayCount() == 0) {
                    EventBus.getDefault().post(Event.WORK_INDEX_NULL);
                }
                break;
            case UPDATE:
                mAdapter.notifyItemChanged(model.getStartPosition());
                break;
            case CLEAR:
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    private void setupView() {
        createRefreshView();
        createRecyclerView();
    }

    private void createRefreshView() {
        final CustomPtrHeader header = new CustomPtrHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(this);
    }

    /**
     * A new footer is added on every call, and the previous scroll listener is removed first, so
     * only one listener is ever attached. mLayoutManager must already be set, because the listener
     * is built with it.
     */
    private void createLoadMoreView() {
        this.mLoadMoreView = new RecyclerViewFooter(getActivity());
        mAdapter.addFooterView(mLoadMoreView);
        if (mScrollListener != null) {
            mRecycle.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, ImageLoader.getInstance(), true, true) {

            @Override
            public boolean checkCanLoadMore() {
                // Load-more may start only when neither a refresh nor a load-more is running and
                // older items may still exist.
                return (!mBiz.getRefreshing()) && (!mBiz.getLoadingMore()) && mHistory.get();
            }

            @Override
            public void onLoadMore(int currentPage) {
                mLoadMoreView.startLoadMoreAnimation();
                mBiz.loadMore(new LoadMoreCallback<ReceivedHomework>() {
                    @Override
                    public void onResult(final List<ReceivedHomework> t, boolean finish) {
                        // The callback can arrive after the fragment is detached; a null activity
                        // drops the result.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any returned items just close the spinner; zero items switch the
                                // footer to its no-more state and block further loads through
                                // mHistory until a refresh or a rebuild.
                                if (t.size() > 0) {
                                    hideFooter();
                                } else if (t.size() == 0) {
                                    noMoreHistory();
                                }
                            }
                        });
                    }

                    @Override
                    public void finish() {
                        hideFooter();
                    }
                });
            }

            @Override
            public void onStop() {
                // do nothing.
            }
        };
        mRecycle.addOnScrollListener(mScrollListener);
    }

    private void createRecyclerView() {
        // A rebuilt list may load history again even if the last view had reached the end.
        mHistory.set(true);
        // The layout manager is created before createLoadMoreView, which passes it to the scroll
        // listener.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycle.setHasFixedSize(false);
        mRecycle.setLayoutManager(mLayoutManager);
        mRecycle.setItemAnimator(new DefaultItemAnimator());
        NewIndexAdapter mDataAdapter = new NewIndexAdapter(HomeworkDataManager.getInstance().getData(), getActivity());
        mAdapter = new HeaderViewRecyclerAdapter(mDataAdapter);
        mRecycle.setAdapter(mAdapter);
        mDataAdapter.setOnItemClickListener(this);
        createLoadMoreView();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh starts only when nothing is loading, checkNetwork is true and the visible view
        // is at its top: the list if shown, otherwise the content view holding the foreground
        // panel. When offline the result is false, so the header cannot be pulled.
        return (!mBiz.getLoadingMore()) && (!mBiz.getRefreshing()) && (checkNetwork() ? ((mRecycle.getVisibility() == View.VISIBLE) ? PtrDefaultHandler
                .checkContentCanBePulledDown(frame, mRecycle, header) : PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)) : false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull-to-refresh re-enables load-more after the no-more-history state.
        mHistory.set(true);
        mBiz.pullToRefresh(new RefreshCallback<ReceivedHomework>() {
            @Override
            public void onResult(final List<ReceivedHomework> t, boolean finish) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The header always closes; the empty panel appears only when nothing is
                        // displayed and the refresh itself returned no items.
                        reboundHeader();
                        if ((HomeworkDataManager.getInstance().getDisplayCount() == 0) && (t.size() == 0)) {
                            setupForeground(ForegroundType.EMPTY);
                            showForeground(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        NotifyModel notify = ((NotifyModel) data);
        LogUtils.LOGD("homework", "get Notify from Observable." + notify.toString());
        switch (notify.getOperation()) {
        case ADD:
        case REPLACE:
        case DELETE:
        case UPDATE:
        case CLEAR:
            mBiz.offer(notify);
            break;
        default:
            break;
        }
    }

    private void reboundHeader() {
        mPtrFrame.refreshComplete();
    }

    private void hideFooter() {
        // Does nothing before createLoadMoreView has made a footer.
        if (mLoadMoreView != null) {
            mLoadMoreView.onLoadFinish();
        }
    }

    private void noMoreHistory() {
        mHistory.set(false);
        if (mLoadMoreView != null) {
            mLoadMoreView.noMoreHistory(getResources().getString(R.string.no_more_homework));
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The click position is used directly as an index into the manager's data.
        ReceivedHomework clickWork = HomeworkDataManager.getInstance().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("recId", clickWork.getRecId());
        bundle.putString("homeworkId", clickWork.getHomeworkId());
        bundle.putBoolean("shouldJoin", isShouldJoin(clickWork.getHasWord(), clickWork.getHasPic(), clickWork.getHasMedia()));
        bundle.putBoolean("read", clickWork.getRead());
        bundle.putInt("tag", 1);
        openActivity(WorkInfoActivity.class, bundle);
    }

    /**
     * A null flag counts as true, so the result is false only when all three are explicitly false;
     * for example, false, null and false gives true.
     */
    private boolean isShouldJoin(Boolean hasWord, Boolean hasPic, Boolean hasMedia) {
        hasWord = hasWord == null ? true : hasWord;
        hasPic = hasPic == null ? true : hasPic;
        hasMedia = hasMedia == null ? true : hasMedia;
        return hasWord || hasPic || hasMedia;
    }

    @Override
    public String getName() {
        return getString(R.string.work_list);
    }
}

/*
 * Shows the notice list in a pull-to-refresh RecyclerView, with a placeholder container that
 * replaces the list while loading, empty or offline. NoticeDataManager owns the list data and
 * reports each change as a NotifyModel through Observer.update; the fragment queues these in
 * NewNoticeBiz and applies them one at a time when a NOTICE_INDEX_UPDATE event arrives, by
 * notifying or rebuilding the adapter. Other EventBus events switch the placeholder, end the
 * header or footer animation, or start a refresh. Pulling down calls NewNoticeBiz.pullToRefresh,
 * and scrolling to the end calls loadMore until a page comes back empty. Setup runs across
 * onAttach, onCreateView and onViewCreated, and onDestroyView undoes it.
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

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.NoticeInfoActivity;
import com.prirator.android.mt.parent.adapter.NewIndexAdapter;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemClickListener;
import com.prirator.android.mt.parent.adapter.interfaces.OnItemOverDueListener;
import com.prirator.android.mt.parent.biz.NewNoticeBiz;
import com.prirator.android.mt.parent.biz.interfaces.LoadMoreCallback;
import com.prirator.android.mt.parent.biz.interfaces.RefreshCallback;
import com.prirator.android.mt.parent.bridge.db.gen.ReceivedNotice;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.index.DataSource;
import com.prirator.android.mt.parent.index.ForegroundType;
import com.prirator.android.mt.parent.index.NotifyModel;
import com.prirator.android.mt.parent.util.taskmanage.OverdueManager;
import com.prirator.android.mt.parent.index.core.KeyValueInfoManager;
import com.prirator.android.mt.parent.index.core.NoticeDataManager;
import com.prirator.android.mt.parent.model.NoticeReceiver;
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

import org.apache.commons.lang.StringUtils;

/**
 * 通知聚合列表界面
 */
public class NewNoticeFragment extends AbstractBaseFragment implements OnItemClickListener, PtrHandler, Observer {
    private static final String TAG = NewNoticeFragment.class.getSimpleName();

    /**
     * Pull-to-refresh frame; its handler is this fragment, so checkCanDoRefresh and onRefreshBegin
     * drive refreshes.
     */
    private PtrFrameLayout mPtrFrame;
    private RecyclerView mRecycle;
    /**
     * Holds at most one placeholder view (loading, network error or empty). showForeground makes
     * either it or mRecycle visible, never both.
     */
    private LinearLayout mForeground;

    /**
     * Created in onAttach, before onCreateView and setupView use it; it also holds the queue of
     * pending NotifyModels.
     */
    private NewNoticeBiz mBiz;
    /**
     * Wraps the NewIndexAdapter so a footer can be added; it is rebuilt on each REPLACE
     * notification.
     */
    private HeaderViewRecyclerAdapter mAdapter;
    /**
     * Footer of the current mAdapter; a new one is made whenever the adapter is wrapped again.
     */
    private RecyclerViewFooter mLoadMoreView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created in initialize and released in onDestroyView; the item adapters register overdue
     * items with it.
     */
    private OverdueManager mOverdue;
    //是否可以加载更多历史数据标识
    private AtomicBoolean mHistory;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both objects must exist before onCreateView, because createRecyclerView sets mHistory
        // and createRefreshView hands this fragment, which uses mBiz, to the frame.
        mBiz = new NewNoticeBiz();
        mHistory = new AtomicBoolean(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_task,null);
        mPtrFrame = (PtrFrameLayout) v.findViewById(R.id.fragment_new_task_ptr);
        mRecycle = (RecyclerView) v.findViewById(R.id.fragment_new_task_recycle);
        mForeground = (LinearLayout) v.findViewById(R.id.fragment_new_task_foreground);

        setupView();

        return v;
    }

    /**
     * Swaps between the placeholder and the list; for example, showForeground(true) hides mRecycle
     * with GONE so it takes no space.
     */
    private void showForeground(boolean visible){
        if(visible){
            mForeground.setVisibility(View.VISIBLE);
            mRecycle.setVisibility(View.GONE);
        } else {
            mForeground.setVisibility(View.GONE);
            mRecycle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the container first so it never holds more than one placeholder. A type with no case
     * here, such as NULL, just leaves the container empty.
     */
    private void setupForeground(ForegroundType type){
        mForeground.removeAllViews();
        switch (type){
            case LOADING:
                mForeground.addView(CustomView.addLoaddingView(getActivity(), mForeground));
                break;
            case NETERROR:
                // The retry button swaps back to the loading view and asks for the latest notices
                // again.
                mForeground.addView(CustomView.addWifiOffView(getActivity(), mForeground, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        setupForeground(ForegroundType.LOADING);
                        mBiz.requestGetLatest();
                    }
                }));
                break;
            case EMPTY:
                mForeground.addView(CustomView.addDataNullView(getActivity(), mForeground, getString(R.string.notice_null)));
                break;
            // RESET logs and then shows the same loading view as LOADING.
            case RESET:
                LogUtils.LOGD(TAG,"foreground reset ");
                mForeground.addView(CustomView.addLoaddingView(getActivity(), mForeground));
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated");

        // initialize runs first so the token and mOverdue are ready before the cache load starts
        // sending notifications.
        initialize();
        loadCacheData();
    }

    private void initialize(){
        mBiz.startConditionCounter();
        mBiz.prepareConditionToken(MTApplication.getModel().getEduToken());
        mOverdue = new OverdueManager();
    }

    private void loadCacheData(){
        setupForeground(ForegroundType.LOADING);
        showForeground(true);

        // Registers as observer before loadLatest, so any change loadLatest reports reaches
        // update.
        NoticeDataManager.getInstance().addObserver(this);
        int cacheSize = NoticeDataManager.getInstance().loadLatest();
        LogUtils.LOGD(TAG, "load latest cache finished, data.size=" + cacheSize);
        // With nothing cached, the condition is prepared from the cache side instead; a later ADD
        // from the database does the same in processNotifyModel.
        if(cacheSize == 0){
            mBiz.prepareConditionCache();
        }

        KeyValueInfoManager.getInstance().initUnreadCount();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG, "onDestroyView");

        // Clears and releases the shared data manager and unregisters first, so no notification
        // arrives for a view being torn down.
        NoticeDataManager.getInstance().clear();
        NoticeDataManager.getInstance().deleteObserver(this);
        NoticeDataManager.getInstance().release();
        mBiz.clear();
        mOverdue.release();
        // NULL has no case in setupForeground, so this only empties the placeholder container.
        setupForeground(ForegroundType.NULL);
    }

    /**
     * Several failures show the network-error or empty placeholder only when no notice is
     * displayed; with items on screen they end the header and footer animations and show a toast,
     * leaving the list in place.
     */
    @Override public void onEventMainThread(Event event){
        switch (event){
            case NOTICE_INDEX_NULL:
                setupForeground(ForegroundType.EMPTY);
                showForeground(true);
                break;
            case NOTICE_INDEX_UPDATE:
                processNotifyModel();
                break;
            case NOTICE_INDEX_AUTO_REFRESH:
                LogUtils.LOGD(TAG, "notice index auto refresh.");
                if(!mBiz.getRefreshing()){
                    // The header refresh is started from code, skipped while a refresh is already
                    // running so two do not overlap.
                    mPtrFrame.autoRefresh(false, 400);
                }
                break;
            case LOGIN_STATUS_SUCCESSFUL:
                mBiz.prepareConditionToken(MTApplication.getModel().getEduToken());
                // The token is updated on every login, but the latest list is requested again only
                // if this is not the first login, that is, after a reconnect.
                if(reconnect()){
                    mBiz.requestGetLatest();
                }
                break;
            case NOTICE_SYNC_ERROR://网络连接中断
                if(NoticeDataManager.getInstance().getDisplayCount() == 0){
                    setupForeground(ForegroundType.NETERROR);
                    showForeground(true);
                }
                break;
            case NOTICE_LIST_FIRST_LOADING_FAIL://首次加载失败
                if(NoticeDataManager.getInstance().getDisplayCount() == 0){
                    setupForeground(ForegroundType.NETERROR);
                    showForeground(true);
                } else {
                    reboundHeader();
                    hideFooter();
                    DialogMessage.showToastFail(getActivity(), R.string.load_fail_try_again);
                }
                break;
            case NOTICE_INDEX_FIRST_LOAD_EMPTY:
                if(NoticeDataManager.getInstance().getDisplayCount() == 0){
                    setupForeground(ForegroundType.EMPTY);
                    showForeground(true);
                }
                break;
            case NOTICE_REFRESH_FAIL:
                reboundHeader();
                DialogMessage.showToastFail(getActivity(), R.string.load_fail_try_again);
                break;
            case NOTICE_LOADMORE_FAIL:
                hideFooter();
                // The failure toast appears only when checkNetwork() returns true.
                if(checkNetwork()){
                    DialogMessage.showToastFail(getActivity(), R.string.load_fail_try_again);
                }
                break;
        }
    }

    /**
     * Returns the inverse of mBiz.isFirst(): true means an earlier session exists and data should
     * be requested again.
     */
    private boolean reconnect(){
        boolean first = mBiz.isFirst();
        Log.d(TAG, "reconnect=" + !first);
        return !first;
    }

    /**
     * Takes one queued NotifyModel per NOTICE_INDEX_UPDATE event; an empty queue makes this a
     * no-op. Any model hides the placeholder before it is applied.
     */
    private void processNotifyModel(){
        NotifyModel model = mBiz.poll();
        if(model == null){
            return ;
        }

        LogUtils.LOGD(TAG, "processNotifyModel->" + model.toString());

        setupForeground(ForegroundType.NULL);
        showForeground(false);

        switch (model.getOperation()){
            case ADD:
                // An ADD with items redraws everything. An empty ADD from the network posts
                // NOTICE_INDEX_NULL, which shows the empty placeholder; an empty ADD from the
                // database does not.
                if (model.getItemCount() > 0) {
                    mAdapter.notifyDataSetChanged();
                } else if (model.getLoadFrom() == DataSource.NETWORK) {
                    EventBus.getDefault().post(Event.NOTICE_INDEX_NULL);
                }
                // This runs for every database ADD, even one that added items.
                if(model.getLoadFrom() == DataSource.DATABASE){
                    mBiz.prepareConditionCache();
                }
                break;
            case REPLACE:
                // Builds a new adapter over the same list from NoticeDataManager, then swaps it in
                // with true so the old item views are dropped rather than reused.
                NewIndexAdapter mDataAdapter = new NewIndexAdapter(NoticeDataManager.getInstance().getData(), getActivity());
                mDataAdapter.setOnItemOverDueListener(new OnItemOverDueListener() {
                    @Override
                    public void overdue(String recId, String id, long delay) {
                        mOverdue.register(recId, id, delay);
                    }
                });
                mDataAdapter.setOnItemClickListener(this);
                mAdapter = new HeaderViewRecyclerAdapter(mDataAdapter);
                mRecycle.swapAdapter(mAdapter, true);

                // The old footer belonged to the replaced wrapper, so a new footer and scroll
                // listener are attached.
                createLoadMoreView();
                break;
            case DELETE:
                // Uses the model's start position; once the last displayed item is gone the empty
                // placeholder is requested.
                mAdapter.notifyItemRemoved(model.getStartPosition());
                if (NoticeDataManager.getInstance().getDisplayCount() == 0) {
                    EventBus.getDefault().post(Event.NOTICE_INDEX_NULL);
                }
                break;
            case UPDATE:
                mAdapter.notifyItemChanged(model.getStartPosition());
                break;
            case CLEAR:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void setupView(){
        createRefreshView();
        createRecyclerView();
    }

    private void createRefreshView(){
        CustomPtrHeader header = new CustomPtrHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(this);
    }

    /**
     * Clears earlier scroll listeners first, since this runs again on each REPLACE and listeners
     * would otherwise pile up.
     */
    private void createLoadMoreView() {
        mLoadMoreView = new RecyclerViewFooter(getActivity());
        mAdapter.addFooterView(mLoadMoreView);
        mRecycle.clearOnScrollListeners();
        mRecycle.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager, ImageLoader.getInstance(), true, true) {
            @Override public boolean checkCanLoadMore() {
                // Paging stops once mHistory is false. Only noMoreHistory clears it, and it is set
                // to true again when the list is built or pulled to refresh.
                return !mBiz.getRefreshing() && !mBiz.getLoadingMore() && mHistory.get();
            }

            @Override public void onStop() {
            }

            // Shows the footer animation, then pages in older notices. Results can arrive off the
            // main thread, so they are posted through the activity and dropped if the fragment has
            // been detached.
            @Override public void onLoadMore(int currentPage) {
                mLoadMoreView.startLoadMoreAnimation();

                mBiz.loadMore(new LoadMoreCallback<ReceivedNotice>() {
                    @Override public void onResult(final List<ReceivedNotice> t, boolean finish) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // A non-empty page just hides the footer; an empty page stops
                                // paging through noMoreHistory and shows the no-more text.
                                if (t.size() > 0) {
                                    hideFooter();
                                } else if (t.size() == 0) {
                                    noMoreHistory();
                                }
                            }
                        });
                    }

                    @Override public void finish() {
                        hideFooter();
                    }
                });
            }
        });
    }

    private void createRecyclerView(){
        // Paging is re-enabled each time the list is built.
        mHistory.set(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycle.setHasFixedSize(false);
        mRecycle.setLayoutManager(mLayoutManager);
        mRecycle.setItemAnimator(new DefaultItemAnimator());

        // The adapter shares the data manager's list, so the notify calls in processNotifyModel
        // show changes the manager has already made.
        NewIndexAdapter mDataAdapter = new NewIndexAdapter(NoticeDataManager.getInstance().getData(), getActivity());
        mDataAdapter.setOnItemOverDueListener(new OnItemOverDueListener() {
            @Override public void overdue(String recId, String id, long delay) {
                mOverdue.register(recId, id, delay);
            }
        });
        mAdapter = new HeaderViewRecyclerAdapter(mDataAdapter);
        mRecycle.setAdapter(mAdapter);
        mDataAdapter.setOnItemClickListener(this);

        createLoadMoreView();
    }

    /**
     * Refresh is refused while paging or refreshing, or when checkNetwork() fails; otherwise the
     * pull-down check uses whichever of the list or the content view is on screen.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if(mBiz.getLoadingMore() || mBiz.getRefreshing() || !checkNetwork()){
            return false;
        }

        if(mRecycle.getVisibility() == View.VISIBLE){
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecycle, header);
        } else {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    }

    @Override public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh may bring new history, so paging is allowed again.
        mHistory.set(true);
        mBiz.pullToRefresh(new RefreshCallback<ReceivedNotice>() {
            @Override public void onResult(final List<ReceivedNotice> t, boolean finish) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The header is always closed. The empty placeholder is shown only when
                        // nothing is displayed and the refresh returned no notices; for example, 3
                        // displayed items with an empty result keep the list.
                        reboundHeader();

                        if(NoticeDataManager.getInstance().getDisplayCount() == 0 && t.size() == 0){
                            setupForeground(ForegroundType.EMPTY);
                            showForeground(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called by NoticeDataManager with a NotifyModel. ADD, REPLACE, DELETE, UPDATE and CLEAR are
     * all queued in mBiz for processNotifyModel; any other operation is dropped.
     */
    @Override
    public void update(Observable observable, Object data) {
        NotifyModel notify = (NotifyModel)data;
        LogUtils.LOGD("notice", "get Notify from Observable." + notify.toString());
        switch (notify.getOperation()){
            case ADD:
                mBiz.offer(notify);
                break;
            case REPLACE:
            case DELETE:
            case UPDATE:
            case CLEAR:
                mBiz.offer(notify);
                break;
        }
    }

    /**
     * Ends the pull-to-refresh state and returns the header.
     */
    private void reboundHeader(){
        mPtrFrame.refreshComplete();
    }

    /**
     * The null check covers calls before the first footer exists.
     */
    private void hideFooter(){
        if(mLoadMoreView != null)
            mLoadMoreView.onLoadFinish();
    }

    /**
     * Clears the flag that checkCanLoadMore reads, then shows the no-more-notices text in the
     * footer.
     */
    private void noMoreHistory(){
        mHistory.set(false);
        if(mLoadMoreView != null)
            mLoadMoreView.noMoreHistory(getResources().getString(R.string.no_more_notice));
    }

    /**
     * Looks up the notice by the clicked position in the data manager and opens the detail screen
     * with its fields as extras.
     */
    @Override
    public void onItemClick(View v, int position) {
        ReceivedNotice notice = NoticeDataManager.getInstance().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("noticeId", notice.getNoticeId());
        bundle.putString("noticeType", notice.getNoticeType() + "");
        String userId="";
        String appUsers = notice.getAppUsers();
        // userId is the first receiver's id in the JSON array appUsers; it stays an empty string
        // when appUsers is empty or parses to an empty list.
        if(StringUtils.isNotEmpty(appUsers)){
            List<NoticeReceiver> appUsersList = JSONObject.parseArray(appUsers, NoticeReceiver.class);
            if(appUsersList != null && !appUsersList.isEmpty()) {
                userId= appUsersList.get(0).getUserId();
            }
        }
        bundle.putString("userId", userId);
        bundle.putBoolean("read", notice.getRead());
        bundle.putBoolean("join", notice.getJoin());
        // A null withdrawn value is sent as false.
        bundle.putBoolean("withdrawn", notice.getWithdrawn() != null ? notice.getWithdrawn() : false);
        bundle.putInt("noticeType", notice.getNoticeType());
        bundle.putString("recId", notice.getRecId());
        bundle.putInt("flag", 2);

        openActivity(NoticeInfoActivity.class, bundle);
    }

    /**
     * Returns the list title string from resources.
     */
    @Override public String getName() {
        return getString(R.string.notice_list);
    }
}

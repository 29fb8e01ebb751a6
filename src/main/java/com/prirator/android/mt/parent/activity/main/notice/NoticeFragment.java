/*
 * Shows a pull-to-refresh, paged list of notices built over the data held by NoticeDataManager,
 * driven by a NoticeListPresenter that reports back through the INoticeListView methods. initViews
 * binds the views, then initData creates and attaches the presenter, sets up the pull header and
 * the list with its footer, and asks the presenter to load its cache. A pull-down, the loading
 * view's retry, and becoming visible again after an error all call pullDownRefresh. The endless
 * scroll listener's onLoadMore calls load. A foreground loading view takes the list's place to
 * show loading, error or empty states.
 */
package com.prirator.android.mt.parent.activity.main.notice;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.biz.main.FooterWrapRecyclerAdapter;
import com.prirator.android.mt.parent.biz.main.IndexAdapter;
import com.prirator.android.mt.parent.biz.main.notice.INoticeListView;
import com.prirator.android.mt.parent.biz.main.notice.NoticeListPresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.taskmanage.NoticeDataManager;
import com.prirator.android.mt.parent.view.EndlessRecyclerOnScrollListener;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.parent.view.loadview.RecyclerFooterView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The fragment is the row click listener, the presenter's view, the loading view's retry listener
 * and the refresh frame's handler, so each of those components calls straight back into this
 * instance.
 */
public class NoticeFragment extends BaseFragment<NoticeListPresenter> implements
        IndexAdapter.OnItemClickListener, INoticeListView, SFLoadingView.LoadingRefreshListener,
        PtrHandler {

    private static final String TAG = NoticeFragment.class.getSimpleName();

    /**
     * Inner adapter holding the notice rows; mAdapter wraps it and is what the RecyclerView
     * actually displays.
     */
    private IndexAdapter mIndexAdapter;

    private RecyclerView mNoticeListRv;

    private PtrFrameLayout mPtrFrameLayout;

    private FooterWrapRecyclerAdapter mAdapter;

    private SFLoadingView mForegroundLl;

    private RecyclerFooterView mRecyclerViewFooter;

    public static NoticeFragment newInstance() {
        return new NoticeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notice;
    }

    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        // These lookups must run before initData, which uses all three views.
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.fragment_task_ptr);
        mNoticeListRv = (RecyclerView) rootView.findViewById(R.id.fragment_task_recycle);
        mForegroundLl = (SFLoadingView) rootView.findViewById(R.id.fragment_task_foreground);
    }

    @Override
    public void initListeners() {
        mForegroundLl.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // The presenter is assigned before initRecyclerView because the scroll listener added
        // there calls it; loadCache comes last so any view callback it triggers finds the adapters
        // and footer already in place.
        presenter = new NoticeListPresenter(true);
        presenter.attachView(this);
        initPtrFrame();
        initRecyclerView();
        presenter.loadCache();
    }

    @Override
    public void setHeader() {
        super.setHeader();
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionTitle(getString(R.string.notice));
    }

    public void backLoggingIn() {
        
    }

    public void backLoggingInEnd() {
       
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mNoticeListRv.setHasFixedSize(false);
        mNoticeListRv.setLayoutManager(layoutManager);
        // The adapter is built over whatever getData returns at this moment; dealDataReplace
        // builds a new adapter to pick up fresh data rather than reusing this one.
        mIndexAdapter = new IndexAdapter(NoticeDataManager.getInstance(MTApplication.getContext())
                .getData(), this, mGlideManager);
        mAdapter = new FooterWrapRecyclerAdapter(mIndexAdapter);
        mNoticeListRv.setAdapter(mAdapter);
        mIndexAdapter.setOnItemClickListener(this);
        // 初始化RecyclerViewFooter
        initRecyclerViewFooter(layoutManager);

    }

    /**
     * 初始化recyclerViewFooter
     *
     * @param layoutManager
     */
    private void initRecyclerViewFooter(LinearLayoutManager layoutManager) {
        // The footer starts hidden and only becomes visible through showNoMoreLoad; onLoadMore
        // only starts its animation.
        mRecyclerViewFooter = new RecyclerFooterView(getContext());
        mAdapter.addFooterView(mRecyclerViewFooter);
        mRecyclerViewFooter.setVisibility(View.GONE);
        // The listener consults checkCanLoadMore before requesting a page, so paging stops
        // whenever the presenter's bizCanLoad reports false; retractFooter ends the animation once
        // the presenter is done.
        mNoticeListRv.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int maxItemPosition) {
                mRecyclerViewFooter.startAnim();
                presenter.load();
            }

            @Override
            public boolean checkCanLoadMore() {
                return presenter.bizCanLoad();
            }
        });
    }

    /**
     * 初始化PtrFrame
     */
    private void initPtrFrame() {
        // The header is registered both as the view and as a UI handler so it follows pull
        // progress, while this fragment, as PtrHandler, decides when a pull may start and what it
        // triggers.
        CustomPtrHeader header = new CustomPtrHeader(getContext());
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(this);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.notice_list_fragment);
    }

    @Override
    public void showForeground(boolean isShow) {
        // The loading view and the list are kept mutually exclusive: exactly one of them is
        // visible after this call.
        if (isShow) {
            mForegroundLl.setVisibility(View.VISIBLE);
            mNoticeListRv.setVisibility(View.GONE);
        } else {
            mForegroundLl.setVisibility(View.GONE);
            mNoticeListRv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setForeground(Constants.ForegroundType foregroundType) {
        switch (foregroundType) {
            case LOADING:
                mForegroundLl.showLoading(R.string.refresh);
                break;
            case NETERROR:
                mForegroundLl.showErr(R.string.connect_service_fail);
                break;
            case EMPTY:
                mForegroundLl.showEmpty(R.string.notice_null);
                break;
            // RESET shows the loading state without a message resource and then falls through to
            // default, which does nothing more.
            case RESET:
                mForegroundLl.showLoading();
            default:
                break;
        }
    }

    @Override
    public void setAndShowForeground(Constants.ForegroundType foregroundType, boolean isShow) {
        // Visibility is switched first, then the foreground content is set, so a shown foreground
        // already carries the chosen state.
        this.showForeground(isShow);
        this.setForeground(foregroundType);
    }

    @Override
    public void retractHeader() {
        // Ends the pull-to-refresh animation and collapses the header.
        mPtrFrameLayout.refreshComplete();
    }

    @Override
    public void retractFooter() {
        // The footer exists only after initRecyclerViewFooter has run, so a callback arriving
        // earlier is ignored.
        if (GeneralUtils.isNotNull(mRecyclerViewFooter))
            mRecyclerViewFooter.loadComplete();
    }

    @Override
    public void showToast(int stringResource) {
        ToastUtil.showFocusToast(getContext(), stringResource);
    }

    @Override
    public void notifyListChange() {
        // Hides the foreground so the refreshed list becomes visible, then notifies both the
        // wrapper and the inner adapter.
        this.showForeground(false);
        mAdapter.notifyDataSetChanged();
        mIndexAdapter.notifyDataSetChanged();

    }

    @Override
    public void dealDataReplace() {
        // A fresh adapter pair is built and swapped in; passing true to swapAdapter drops and
        // recycles the existing item views. Each call adds a footer to the new wrapper and
        // replaces the scroll listener.
        IndexAdapter adapter = new IndexAdapter(NoticeDataManager.getInstance(MTApplication
                .getContext()).getData(), this, mGlideManager);
        adapter.setOnItemClickListener(this);
        mAdapter = new FooterWrapRecyclerAdapter(adapter);
        mNoticeListRv.swapAdapter(mAdapter, true);
        // Clearing removes the old endless listener, which would otherwise keep animating the
        // previous footer and requesting pages alongside the new one.
        mNoticeListRv.clearOnScrollListeners();
        initRecyclerViewFooter((LinearLayoutManager) mNoticeListRv.getLayoutManager());
    }

    @Override
    public void notifyListItemRemoved(int position) {
        mAdapter.notifyDataSetChanged();
        mIndexAdapter.notifyDataSetChanged();
        mAdapter.notifyItemRemoved(position);
    }

    public void notifyListItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void showNoMoreLoad() {
        if (GeneralUtils.isNotNull(mRecyclerViewFooter)) {
            mRecyclerViewFooter.setVisibility(View.VISIBLE);
            mRecyclerViewFooter.noMore(R.string.no_more_notice);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // While the list is showing, a pull may start only when the RecyclerView itself cannot
        // scroll further up; otherwise the frame's content view is checked, so the empty or error
        // state can still be pulled to refresh.
        if (mNoticeListRv.getVisibility() == View.VISIBLE) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, mNoticeListRv, header);
        }
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.pullDownRefresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The row position is handed to the presenter, which builds the extras for the detail
        // screen.
        startActivity(NoticeDetailActivity.class, presenter.getNoticeInfoBundle(position));
    }

    @Override
    public void doRefresh() {
        // Called by the loading view's retry: switches the foreground to its loading state, then
        // refreshes exactly as a pull would.
        setForeground(Constants.ForegroundType.LOADING);
        presenter.pullDownRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible again: a null presenter means initData has
        // not run yet, and a refresh is retried only if the foreground is visible and in its ERROR
        // status.
        if (!hidden) {
            if (presenter == null) {
                return;
            }

            if (mForegroundLl.getVisibility() == View.VISIBLE
                    && mForegroundLl.getCurrStatus() == SFLoadingView.LOADING_STATUS.ERROR) {
                setForeground(Constants.ForegroundType.LOADING);
                presenter.pullDownRefresh();
            }
        }

    }

    @Override
    public void leftBtnClick() {
        // getActivity is null once the fragment is detached, so the click then does nothing.
        if (getActivity() != null)
            getActivity().finish();
    }
}

/*
 * Shows the homework list, pairing a pull-to-refresh frame, a RecyclerView and a full-screen
 * loading overlay with a WorkListPresenter that drives them through the IWorkListView callbacks.
 * initData creates and attaches the presenter, builds the refresh header and the adapter chain,
 * and only then asks for cached data. Later loads start from a pull-down (onRefreshBegin), from
 * scrolling near the end (the endless scroll listener) or from the overlay's retry (doRefresh).
 * Rows are backed by the WorkDataManager data list, and the presenter asks for redraws through
 * notifyListChange, notifyListItemRemoved, notifyListItemChanged or dealDataReplace.
 */
package com.prirator.android.mt.parent.activity.main.work;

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
import com.prirator.android.mt.parent.biz.main.work.IWorkListView;
import com.prirator.android.mt.parent.biz.main.work.WorkListPresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.taskmanage.WorkDataManager;
import com.prirator.android.mt.parent.view.EndlessRecyclerOnScrollListener;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.parent.view.loadview.RecyclerFooterView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 作业列表主界面
 */
public class WorkFragment extends BaseFragment<WorkListPresenter> implements
        IndexAdapter.OnItemClickListener, IWorkListView, SFLoadingView.LoadingRefreshListener, PtrHandler {

    private PtrFrameLayout mPtrFrameLayout;
    private RecyclerView mWorkListRv;
    private IndexAdapter mIndexAdapter;
    /**
     * Wraps mIndexAdapter so a footer view can follow the rows; item notifications sent here use
     * the wrapper's positions.
     */
    private FooterWrapRecyclerAdapter mAdapter;
    private SFLoadingView mForegroundLl;
    /**
     * Created in initRecyclerViewFooter and replaced on every dealDataReplace; it stays GONE until
     * showNoMoreLoad.
     */
    private RecyclerFooterView mRecyclerViewFooter;

    public static WorkFragment newInstance() {
        return new WorkFragment();
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.fragment_task_ptr);
        mWorkListRv = (RecyclerView) view.findViewById(R.id.fragment_task_recycle);
        mForegroundLl = (SFLoadingView) view.findViewById(R.id.fragment_task_foreground);
    }

    @Override
    public void initListeners() {
        mForegroundLl.setRefreshListener(this);
    }

    @Override
    public void initData() {
        try {
            // The header and adapters are built before loadCache so that any view callback the
            // cache load triggers finds them in place; an exception anywhere in this block is only
            // printed.
            presenter = new WorkListPresenter(true);
            presenter.attachView(this);
            initPtrFrame();
            initRecyclerView();
            //第一次加载,显示加载过程，这个是从缓存加载
            presenter.loadCache();

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void setHeader() {
        super.setHeader();
        mHeader.setActionLeftVisible(0);
        mHeader.setActionTitle(getString(R.string.work));
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL,
                false);
        mWorkListRv.setHasFixedSize(false);
        // 将LayoutManager与RecyclerView对象关联
        mWorkListRv.setLayoutManager(layoutManager);
        // The inner adapter holds the data list from the WorkDataManager singleton, so it draws
        // whatever that list holds at each notify.
        mIndexAdapter = new IndexAdapter(WorkDataManager.getInstance(MTApplication.getContext()).getData(), this,
                mGlideManager);
        mAdapter = new FooterWrapRecyclerAdapter(mIndexAdapter);
        // 设置已配置好的适配器对象
        mWorkListRv.setAdapter(mAdapter);
        mIndexAdapter.setOnItemClickListener(this);
        initRecyclerViewFooter(layoutManager);
    }

    /**
     * Adds a hidden footer and an endless scroll listener; the listener asks the presenter before
     * each page load through checkCanLoadMore and starts the footer animation before calling
     * presenter.load.
     */
    private void initRecyclerViewFooter(LinearLayoutManager layoutManager) {
        mRecyclerViewFooter = new RecyclerFooterView(this.getContext());
        mAdapter.addFooterView(mRecyclerViewFooter);
        mRecyclerViewFooter.setVisibility(View.GONE);
        mWorkListRv.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // 加载下一页数据
                mRecyclerViewFooter.startAnim();
                presenter.load();
            }

            @Override
            public boolean checkCanLoadMore() {
                return presenter.bizCanLoad();
            }
        });
    }
    
    private void initPtrFrame() {
        CustomPtrHeader header = new CustomPtrHeader(this.getContext());
        // The header is both the drawn view and a UI handler, so it receives the pull and refresh
        // callbacks it animates.
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        // The fragment decides when a pull may start (checkCanDoRefresh) and what a pull does
        // (onRefreshBegin).
        mPtrFrameLayout.setPtrHandler(this);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.work_list_fragment);
    }

    /**
     * 设置页面显示
     */
    @Override
    public void showForeground(boolean isShow) {
        // Exactly one of the overlay and the list is visible at a time.
        if (isShow) {
            mForegroundLl.setVisibility(View.VISIBLE);
            mWorkListRv.setVisibility(View.GONE);
        } else {
            mForegroundLl.setVisibility(View.GONE);
            mWorkListRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置页面参数
     *
     */
    @Override
    public void setForeground(Constants.ForegroundType type) {
        switch (type) {
            case LOADING:
                mForegroundLl.showLoading(R.string.refresh);
                break;
            case NETERROR:
                mForegroundLl.showErr(R.string.connect_service_fail);
                break;
            case EMPTY:
                mForegroundLl.showEmpty(R.string.homework_null);
                break;
            // RESET shows the loading state with no message and then leaves the switch.
            case RESET:
                mForegroundLl.showLoading();
            default:
                break;
        }
    }

    /**
     * 设置页面参数及前后空间设置
     */
    @Override
    public void setAndShowForeground(Constants.ForegroundType type, boolean isShow) {
        // Visibility is set before the overlay content.
        showForeground(isShow);
        setForeground(type);
    }

    /**
     * 收缩头部
     */
    @Override
    public void retractHeader() {
        // Ends the refresh animation started by a pull, letting the header close.
        mPtrFrameLayout.refreshComplete();
    }

    /**
     * 收缩底部
     */
    @Override
    public void retractFooter() {
        // The footer is null until initRecyclerViewFooter has run.
        if (GeneralUtils.isNotNull(mRecyclerViewFooter)) {
            mRecyclerViewFooter.loadComplete();
        }
    }

    /**
     * 展示信息
     *
     * @param message
     */
    @Override
    public void showToast(int message) {
        ToastUtil.showFocusToast(this.getContext(), message);
    }

    /**
     * 更新列表
     *
     */
    @Override
    public void notifyListChange() {
        // Both adapters are notified: the wrapper for the footer layout, the inner one for its
        // rows.
        showForeground(false);
        mAdapter.notifyDataSetChanged();
        mIndexAdapter.notifyDataSetChanged();
    }

    /**
     * 处理数据
     *
     */
    @Override
    public void dealDataReplace() {
        // Builds a fresh adapter pair over the current data and swaps it in, recycling the old row
        // views.
        mIndexAdapter = new IndexAdapter(WorkDataManager.getInstance(MTApplication.getContext()).getData(), this,
                mGlideManager);
        mIndexAdapter.setOnItemClickListener(this);
        mAdapter = new FooterWrapRecyclerAdapter(mIndexAdapter);
        mWorkListRv.swapAdapter(mAdapter, true);
        // Removes every scroll listener, including the old endless listener and its page state,
        // before initRecyclerViewFooter adds a new footer and listener, so only one load trigger
        // exists at a time.
        mWorkListRv.clearOnScrollListeners();
        initRecyclerViewFooter((LinearLayoutManager) mWorkListRv.getLayoutManager());
        showForeground(false);
    }

    @Override
    public void notifyListItemRemoved(int position) {
        // A full data refresh goes out before the removal notice for the given position.
        mAdapter.notifyDataSetChanged();
        mIndexAdapter.notifyDataSetChanged();
        mAdapter.notifyItemRemoved(position);
    }

    @Override
    public void notifyListItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    /**
     * 没有更多内容
     */
    @Override
    public void showNoMoreLoad() {
        if (GeneralUtils.isNotNull(mRecyclerViewFooter)) {
            mRecyclerViewFooter.setVisibility(View.VISIBLE);
            mRecyclerViewFooter.noMore(R.string.no_more_homework);
        }
    }

    /**
     * 检查是否可以刷新
     *
     * @param frame      ptr frame
     * @param content    content view
     * @param header     header view
     * @return check ok can do refresh
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // While the list is shown, a pull may start only once the RecyclerView is scrolled to its
        // top; while the overlay is shown, the passed content view is checked instead.
        if(mWorkListRv.getVisibility() == View.VISIBLE){
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, mWorkListRv, header);
        }else{
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    }

    /**
     * 当下拉刷新的时候
     *
     * @param frame ptr frame
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The presenter ends this refresh through retractHeader.
        presenter.pullDownRefresh();
    }

    /**
     * item点击事件
     *
     * @param view     点击的view
     * @param position 点击的index
     */
    @Override
    public void onItemClick(View view, int position) {
        // The presenter turns the clicked position into the Bundle passed to WorkDetailActivity.
        startActivity(WorkDetailActivity.class, presenter.getToWorkInfoBundle(position));
    }

    @Override
    public void leftBtnClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 无内容界面的刷新
     */
    @Override
    public void doRefresh() {
        // 刷新动画设置
        setForeground(Constants.ForegroundType.LOADING);
        // Reached from the overlay's refresh listener set in initListeners; the overlay switches
        // to loading before the request goes out.
        presenter.pullDownRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, a fragment whose overlay shows an error retries on its own,
        // with the same steps as doRefresh; the presenter check covers a show before initData has
        // run.
        if (hidden) {
            // 页面被隐藏
        } else {
            // 页面展现
            if (presenter != null && mForegroundLl.getVisibility() == View.VISIBLE && mForegroundLl
                    .getCurrStatus() == SFLoadingView.LOADING_STATUS.ERROR) {
                // 页面显示情况下，获取某个错误页面刷新
                setForeground(Constants.ForegroundType.LOADING);
                presenter.pullDownRefresh();
            }
        }
    }

    public void backLoggingIn() {

    }

    public void backLoggingInEnd() {

    }

    @Override
    public int getLayoutId() {
        // The layout must contain the fragment_task_ptr, fragment_task_recycle and
        // fragment_task_foreground ids looked up in initViews.
        return R.layout.fragment_notice;
    }

}

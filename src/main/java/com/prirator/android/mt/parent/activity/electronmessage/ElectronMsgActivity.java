/*
 * Shows the paged list of electronic messages and connects its widgets to ElectronMsgPresenter,
 * which decides what to load and answers through the IElectronMsgView callbacks here. Pulling down
 * calls onRefreshBegin, the load-more footer calls onLoadMore, and the retry overlay calls
 * doRefresh. The callbacks put records at the head or tail of ElectronMsgAdapter and settle the
 * refresh and footer indicators. Tapping a row opens CommHtmlActivity, and the header's right
 * button goes through a permission check to ElectronMsgCreateActivity; an OK result from either
 * screen triggers a pull-to-refresh.
 */
package com.prirator.android.mt.parent.activity.electronmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.commhtml.CommHtmlActivity;
import com.prirator.android.mt.parent.bean.electronmessage.ElectronMsgResp;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.electronmessage.ElectronMsgPresenter;
import com.prirator.android.mt.parent.biz.electronmessage.IElectronMsgView;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.loadview.CustomPtrFooter;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * <电子留言列表页>
 * <p>
 */
public class ElectronMsgActivity extends BaseActivity<ElectronMsgPresenter> implements AdapterView.OnItemClickListener, IElectronMsgView, SFLoadingView.LoadingRefreshListener, LoadMoreHandler, PtrHandler {
    /**
     * Created in initData with an empty list. Every callback that receives records goes through
     * it, so it must exist before the first request is made.
     */
    private ElectronMsgAdapter mElectronMsgAdapter;

    /**
     * Load-more footer; it shows the no-more text once the presenter reports the last page.
     */
    private CustomPtrFooter mFooterView;
    private PtrFrameLayout ptrFrame;
    private ListView lvMeassage;
    private LoadMoreListViewContainer listContainer;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 各组件加载实现
     *
     * @param context
     * @param rootView
     * @param savedInstanceState
     */
    @Override
    public void initViews(Context context, View rootView, Bundle savedInstanceState) {
        // Views must be found before the two helpers below, which bind the header and footer to
        // them.
        ptrFrame = findViewById(R.id.ptr_frame);
        lvMeassage = findViewById(android.R.id.list);
        listContainer = findViewById(R.id.list_container);

        createRefreshView();
        createLoadView();
    }

    /**
     * 事件处理逻辑实现
     */
    @Override
    public void initListeners() {
        mLoadView.setRefreshListener(this);
        lvMeassage.setOnItemClickListener(this);

    }

    /**
     * 数据加载
     */
    @Override
    public void initData() {
        mHeader.setActionTitle(getString(R.string.electron_message));
        // The right action starts disabled. The drawable is enabled by
        // requestElectronMsgRecComplete and the status by onHasBrandMsgPerm.
        mHeader.setActionRightDrawableWithEnable(R.drawable.selector_common_nav_edt_btn, false);
        mHeader.setRightActionEnableStatus(false);
        presenter = new ElectronMsgPresenter(true);
        ((ElectronMsgPresenter) presenter).attachView(this);
        mElectronMsgAdapter = new ElectronMsgAdapter(this, new ArrayList<ElectronMsgResp.ElectronMessage>());
        // The adapter is set before refreshFromNullPage so that records from the first request
        // have somewhere to go.
        lvMeassage.setAdapter(mElectronMsgAdapter);
        presenter.refreshFromNullPage();
    }

    /**
     * 返回页面layout的id
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_electron_message;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void rightBtnClick() {
        // Does not open the create screen directly; the presenter answers through
        // childClassNotUseBrand or startToAddElectronMsg.
        presenter.checkHasElectronMsgPer();
    }

    @Override
    public void toastWarning(int msgId) {
        mLayerHelper.showToastFail(getString(msgId));
        // Ends both the pull-down header and the load-more footer so neither spinner keeps running
        // after a failure. The arguments (false, true) report a non-empty result with more
        // available, so load-more can fire again.
        ptrFrame.refreshComplete();
        listContainer.loadMoreFinish(false, true);
    }

    @Override
    public void setAndShowForeground(Constants.ForegroundType type, boolean isShow) {
        // Every state change stops the pull-down animation first. type is read only when isShow is
        // true, so callers that hide the overlay pass null. The list and the overlay are shown one
        // at a time: when one is visible the other is gone.
        ptrFrame.refreshComplete();
        if (isShow) {
            lvMeassage.setVisibility(View.GONE);
            mLoadView.setVisibility(View.VISIBLE);
            switch (type) {
                case LOADING:
                    mLoadView.showLoading();
                    break;
                case NETERROR:
                    mLoadView.showErr(R.string.connect_service_fail);
                    break;
                case EMPTY:
                    mLoadView.showEmpty(R.string.electron_no_message);
                    break;
                case FAILED:
                    mLoadView.showErr(R.string.common_toast_load_fail_try_again);
                    break;
                // RESET shows the same loading state as LOADING.
                case RESET:
                    mLoadView.showLoading();
                default:
                    break;
            }
        } else {
            lvMeassage.setVisibility(View.VISIBLE);
            mLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        presenter.load();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh starts only when the presenter agrees and the list is at its top, so a pull in
        // the middle of the list scrolls instead of refreshing.
        return presenter.checkCanDoRefresh()
                && PtrDefaultHandler.checkContentCanBePulledDown(frame, lvMeassage, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        presenter.pullToRefresh();
    }

    @Override
    public void doRefresh() {
        presenter.refreshFromNullPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundleToActivity = new Bundle();
        // The record id and read status go to CommHtmlActivity with the row position. Request code
        // 33 is the one onActivityResult answers with a pull-to-refresh.
        bundleToActivity.putString("accessId", mElectronMsgAdapter.getItem(position).getId());
        bundleToActivity.putInt("from", 259);
        bundleToActivity.putInt("position", position);
        bundleToActivity.putInt("read", mElectronMsgAdapter.getItem(position).getMsgStatus());
        startActivityForResult(CommHtmlActivity.class, 33, bundleToActivity);
    }

    @Override
    public void childClassNotUseBrand() {
        mLayerHelper.showAlert(getString(R.string.child_class_not_use_brand_disable_message), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
    }

    @Override
    public void startToAddElectronMsg() {
        EventBus.getDefault().post(Event.REQUEST_STUDENT);
        startActivityForResult(ElectronMsgCreateActivity.class, 257, null);
    }

    @Override
    public void requestRecNullNoDataShown() {
        setAndShowForeground(Constants.ForegroundType.EMPTY, true);
    }

    @Override
    public void requestSuccessNoMoreRec(List<ElectronMsgResp.ElectronMessage> electronMsgList) {
        // First page with nothing further: (false, false) stops load-more, the records go into the
        // adapter, the list replaces the overlay, and the footer shows its no-more text.
        listContainer.loadMoreFinish(false, false);
        mElectronMsgAdapter.addToHead(electronMsgList);
        setAndShowForeground(null, false);
        mFooterView.noMore(R.string.no_more_electron_msg);
    }

    @Override
    public void requestSuccessHasMoreRec(List<ElectronMsgResp.ElectronMessage> electronMsgList) {
        listContainer.loadMoreFinish(false, true);
        // On the first page, addToHead also drops any existing row whose id comes back again.
        mElectronMsgAdapter.addToHead(electronMsgList);
        setAndShowForeground(null, false);
    }

    @Override
    public void requestRecNullHasDataShown() {

        // (true, false) tells the container that the last load came back empty and nothing more is
        // available; rows already shown stay as they are.
        listContainer.loadMoreFinish(true, false);
    }

    @Override
    public void refreshNewRecSuccess(List<ElectronMsgResp.ElectronMessage> electronMsgList) {
        // New records from a pull-down go to the top, and addToHead removes older copies with the
        // same id so a record is not listed twice.
        mElectronMsgAdapter.addToHead(electronMsgList);
    }

    @Override
    public void loadOldRecSuccessHasMoreRec(List<ElectronMsgResp.ElectronMessage> electronMsgList) {
        listContainer.loadMoreFinish(false, true);
        // Older pages are appended at the tail, after the rows already shown.
        mElectronMsgAdapter.addToTail(electronMsgList);
    }

    @Override
    public void loadOldRecSuccessNoMoreRec(List<ElectronMsgResp.ElectronMessage> electronMsgList) {
        listContainer.loadMoreFinish(false, false);
        mElectronMsgAdapter.addToTail(electronMsgList);
        mFooterView.noMore(R.string.no_more_electron_msg);
    }

    @Override
    public void requestElectronMsgRecComplete() {
        // Enables the right action's drawable. The button's enabled status is set separately by
        // onHasBrandMsgPerm.
        mHeader.setActionRightDrawableWithEnable(R.drawable.selector_common_nav_edt_btn, true);
        ptrFrame.refreshComplete();
    }

    @Override
    public void changeItemReadStatus(String itemId) {
        mElectronMsgAdapter.changeToRead(itemId);
    }

    @Override
    public void onMessageRecordStatusChanged() {
        // Rows are cleared before reloading because the reload adds through addToHead, which would
        // otherwise merge the new first page into the old list.
        mElectronMsgAdapter.removeAllRecord();
        presenter.refreshFromNullPage();
    }

    @Override
    public void onHasBrandMsgPerm(boolean result) {
        // Enables the right action; the result flag is not read here.
        mHeader.setRightActionEnableStatus(true);
    }

    /**
     * 处理下拉刷新的header和cotainer的绑定
     *
     */
    private void createRefreshView() {
        // header
        final CustomPtrHeader header = new CustomPtrHeader(this);
        // The header is both the view drawn above the list and a UI handler that receives pull
        // progress. This activity is the PtrHandler that decides when a refresh may start.
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        ptrFrame.setPtrHandler(this);
    }



    /**
     * 处理上拉加载更多footer与container的绑定
     *
     */
    private void createLoadView() {
        // footer
        mFooterView = new CustomPtrFooter(this);
        // Stays hidden until the container shows it during a load.
        mFooterView.setVisibility(View.GONE);
        listContainer.setLoadMoreView(mFooterView);
        listContainer.setLoadMoreHandler(this);
        listContainer.setLoadMoreUIHandler(mFooterView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns leave the list unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // 257 comes back from the create screen and 33 from the detail page; both reload new
            // records at the top with a pull-to-refresh.
            case 257:
                presenter.pullToRefresh();
                break;

            case 33:
                presenter.pullToRefresh();
                break;

            default:
                break;
        }
    }

}

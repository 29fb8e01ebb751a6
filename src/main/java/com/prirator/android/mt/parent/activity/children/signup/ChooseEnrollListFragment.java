/*
 * Lists a school's enrollment batches and, once one is tapped, opens the form-filling page for the
 * chosen batch. initData reads the school from the arguments, binds an empty adapter and asks the
 * presenter for the list. requestEnrollListSuccess fills the adapter, while setAndShowForeground
 * swaps the list for the loading, empty or error overlay. A tap shows a progress dialog and passes
 * the row position to the presenter, whose answers arrive through chooseEnrollListSuccess or
 * toastErr. The host must be a FreshmanSignUpActivity.
 */
package com.prirator.android.mt.parent.activity.children.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.bean.children.signup.EnrollListForm;
import com.prirator.android.mt.parent.biz.children.signup.ChooseEnrollListPresenter;
import com.prirator.android.mt.parent.biz.children.signup.IChooseEnrollListView;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择报名批次Fragment
 *
 **/
public class ChooseEnrollListFragment extends BaseFragment<ChooseEnrollListPresenter>
        implements AdapterView.OnItemClickListener,IChooseEnrollListView,SFLoadingView.LoadingRefreshListener {

    private ListView enrollListLv;

    private ChooseEnrollListAdapter mAdapter;

    /**
     * Taken from the arguments; schoolId drives every list request, and schoolName is passed along
     * with each choice.
     */
    private String schoolId;
    private String schoolName;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((FreshmanSignUpActivity)getActivity()).mLayerHelper.showProgressDialog(R.string.loading);
        // The progress dialog shown above is closed by chooseEnrollListSuccess, or by toastErr
        // when the fragment is visible.
        presenter.dealEnrollListChoose(position,schoolName);
    }

    @Override
    public void initViews(Context context, View view, Bundle savedInstanceState) {
        enrollListLv = (ListView) view.findViewById(R.id.lv_enroll_list);
    }


    @Override
    public void initListeners() {
        // The overlay's refresh action calls doRefresh, which repeats the same request.
        mLoadView.setRefreshListener(this);
        enrollListLv.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // Attached before requestEnrollList so that the results reach this view.
        presenter = new ChooseEnrollListPresenter(false);
        ((ChooseEnrollListPresenter)presenter).attachView(this);

        Bundle extras = getArguments();

        // With no arguments no adapter is created and nothing is requested.
        if (extras == null){
            return;
        }

        schoolId = extras.getString("schoolId");
        schoolName = extras.getString("schoolName");

        // The adapter must exist before the request is sent, because requestEnrollListSuccess
        // writes straight into it.
        mAdapter = new ChooseEnrollListAdapter(getContext(),new ArrayList<EnrollListForm>());
        enrollListLv.setAdapter(mAdapter);
        presenter.requestEnrollList(schoolId);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHeader.setActionTitle(getName());
        // This page has no right header action; a batch is chosen by tapping a row.
        mHeader.setActionRightVisible(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_enroll_list;
    }

    @Override
    public String getName() {
        return getString(R.string.choose_enroll_list);
    }

    @Override
    public void leftBtnClick() {
        ((FreshmanSignUpActivity)getActivity()).leftBtnClick();
    }

    @Override
    public void rightBtnClick() {

    }

    @Override
    public void doRefresh() {
        presenter.requestEnrollList(schoolId);
    }

    @Override
    public void setAndShowForeground(Constants.ForegroundType foregroundType, boolean b) {
        if (b){
            enrollListLv.setVisibility(View.GONE);
            mLoadView.setVisibility(View.VISIBLE);
            switch (foregroundType) {
                case LOADING:
                    // The loading state uses the refresh text as its label.
                    mLoadView.showLoading(R.string.refresh);
                    break;
                case NETERROR:
                    mLoadView.showErr(R.string.connect_service_fail);
                    break;
                // An empty result gets its own message, separate from network errors and failed
                // loads.
                case EMPTY:
                    mLoadView.showEmpty(R.string.enroll_list_not_exist);
                    break;
                case FAILED:
                    mLoadView.showErr(R.string.common_toast_load_fail_try_again);
                    break;
            }
        } else {
            enrollListLv.setVisibility(View.VISIBLE);
            mLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestEnrollListSuccess(List<EnrollListForm> data) {
        mAdapter.setData(data);
        // null is accepted because the type is read only when b is true.
        setAndShowForeground(null,false);
    }

    @Override
    public void toastErr(int code,String enrollId,String enrollName) {
        // The dialog is hidden only when the fragment is visible and the dialog is showing, but
        // the toast is shown in every case.
        if (isVisible() && ((FreshmanSignUpActivity)getActivity()).mLayerHelper.isShowing()) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        }
        // code is a string resource id; enrollId and enrollName fill its format arguments, in that
        // order.
        ToastUtil.showFocusToast(getContext(), getString(code,enrollId,enrollName));
    }

    @Override
    public void chooseEnrollListSuccess(String enrollId,String inputMode) {
        if (isVisible() && ((FreshmanSignUpActivity)getActivity()).mLayerHelper.isShowing()) {
            ((FreshmanSignUpActivity) getActivity()).mLayerHelper.hideProgressDialog();
        }
        // Navigation is skipped when hidden; the form page then gets mode 1 and no form list,
        // whereas EntryRecordDetailFragment passes 2 with the existing records.
        if (!isVisible()) {
            return;
        }
        ((FreshmanSignUpActivity)getActivity()).openFillFormPage(enrollId,inputMode,schoolId,1,null);
    }

}

/*
 * Lists the child's classes and opens a class's details on tap. The adapter is attached empty in
 * initData, and ClazzsListPresenter.getChildClazzs, called there and on refresh, reports loading,
 * network failure, fetch failure, an empty result or the list. Only the list result hides the
 * loading view and fills the adapter. A tapped row's Clazz is passed as the serializable "clazz"
 * extra to ClazzInfoActivity under request 23.
 */
package com.prirator.android.mt.parent.activity.children.clazz;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.bean.invite.Clazz;
import com.prirator.android.mt.parent.biz.children.clazz.ClazzsListPresenter;
import com.prirator.android.mt.parent.biz.children.clazz.IClazzListView;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.List;

/**
 * 班级列表
 */
public class ClazzsListActivity extends BaseActivity<ClazzsListPresenter> implements AdapterView.OnItemClickListener,
        IClazzListView, SFLoadingView.LoadingRefreshListener {

    private ListView mClazzLv;

    private ClazzsListAdatper mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clazzs_list;
    }

    @Override
    public void initViews(Context context, View container, Bundle saveInstanse) {
        mClazzLv = (ListView) findViewById(R.id.clazz_lv);
    }

    @Override
    public void initListeners() {
        mClazzLv.setOnItemClickListener(this);
        mLoadView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        mHeader.setActionTitle(getName());
        // The adapter is attached before the presenter loads, so showGetClazzsSuccess always has a
        // target.
        mAdapter = new ClazzsListAdatper(this);
        mClazzLv.setAdapter(mAdapter);
        presenter=new ClazzsListPresenter(true);
        presenter.attachView(this);
        presenter.getChildClazzs();
    }

    @Override
    public String getName() {
        return getString(R.string.clazz_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object comes from the adapter's getItem, which returns the Clazz at that
        // position.
        Clazz clazz = (Clazz) parent.getItemAtPosition(position);
        gotoClazzInfoActivity(clazz);
    }

    private void gotoClazzInfoActivity(Clazz clazz) {
        // A null item opens nothing.
        if (clazz == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("clazz", clazz);
        // No result handling exists here, so what ClazzInfoActivity returns under 23 changes
        // nothing on this screen.
        startActivityForResult(ClazzInfoActivity.class, 23, bundle);
    }

    @Override
    public void showNetNull(int netStatus) {
        mLoadView.showErr(netStatus);
    }

    @Override
    public void showGettingClazzs() {
        mLoadView.showLoading();
    }

    @Override
    public void showGetClazzsSuccess(List<Clazz> clazzs) {
        mLoadView.setGone();
        // setDataList ignores an empty list, so emptiness must arrive through showNoDataContent
        // rather than here.
        mAdapter.setDataList(clazzs);
    }

    @Override
    public void showGetFailMsg(int getClazzsFail) {
        mLoadView.showErr(getClazzsFail);
    }

    @Override
    public void showNoDataContent(int noDataContent) {
        mLoadView.showEmpty(noDataContent);
    }

    @Override
    public void doRefresh() {
        // Refresh reruns the same fetch used at start.
        presenter.getChildClazzs();
    }
}

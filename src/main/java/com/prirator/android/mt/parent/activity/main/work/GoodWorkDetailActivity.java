/*
 * Shows a list of answers fetched by GoodWorkDetailPresenter, acting as that presenter's view.
 * initData creates and attaches the presenter, passes it the recId and childId extras from the
 * launching intent, then starts a load. The results come back through showData, showNoData,
 * showLoadFail or showWorkHadDeleted, which switch SFLoadingView between its loading, empty, error
 * and hidden states. The loading view's refresh button re-runs the same network check and request.
 */
package com.prirator.android.mt.parent.activity.main.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.main.WorkAnswerEntity;
import com.prirator.android.mt.parent.biz.main.work.GoodWorkDetailPresenter;
import com.prirator.android.mt.parent.biz.main.work.IGoodWorkDetailView;
import com.prirator.android.mt.parent.util.audioManage.AudioManage;
import com.prirator.android.mt.parent.view.dialog.SFAlertDialog;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import java.util.List;

public class GoodWorkDetailActivity extends BaseActivity<GoodWorkDetailPresenter> implements
                SFAlertDialog.SFAlertDialogListener, IGoodWorkDetailView, SFLoadingView.LoadingRefreshListener {

    private ListView mGoodWorkLv;
    private SFLoadingView mSFLoadingView;

    private GoodWorkAdapter mGoodWorkAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_good_work_detail;
    }

    @Override
    public void initViews(Context context, View root, Bundle savedInstanceState) {
    	mGoodWorkLv = (ListView) findViewById(R.id.good_work_list_lv);
    	mSFLoadingView = (SFLoadingView) findViewById(R.id.sf_loading_view);
    }

    @Override
    public void initListeners() {

    	mSFLoadingView.setRefreshListener(this);
    }

    @Override
    public void initData() {

    	// The presenter is attached before the ids are set and the request starts, so it already
    	// holds this view when the request runs.
    	this.presenter = new GoodWorkDetailPresenter();
    	this.presenter.attachView(this);

    	Intent intent = getIntent();
    	if(intent != null){
    		this.presenter.setRecId(intent.getStringExtra("recId"));
    		this.presenter.setmChildUserId(intent.getStringExtra("childId"));
    	} else {
    		finish();
    	}

    	requestData();

    	mHeader.setActionTitle(getName());
    }

    private void requestData(){

    	// Without a connection no request is made and the error state is shown; its refresh
    	// listener, doRefresh, repeats this check.
    	if(!NetworkUtil.isNetworkConnected()){

			mSFLoadingView.showErr(R.string.connect_service_fail);
    	}else{

    		mSFLoadingView.showLoading();

    		this.presenter.requestData();
    	}
    }

	@Override
	public String getName() {
		return getString(R.string.good_work);
	}

	@Override
    public void doRefresh() {

		requestData();
    }

	@Override
	public void showNoData() {
		
		mSFLoadingView.showEmpty(R.string.good_work_empty);
	}

	@Override
	public void showData(List<WorkAnswerEntity> answerList) {

		// A new adapter is built on each successful load instead of updating the old one, so a
		// refresh replaces the whole list.
		mGoodWorkAdapter = new GoodWorkAdapter(answerList, this, this.presenter);

		mGoodWorkLv.setAdapter(mGoodWorkAdapter);

		mSFLoadingView.setGone();
	}

	@Override
	public void showLoadFail() {

		mSFLoadingView.showErr(R.string.load_fail);
	}

	@Override
	public void showWorkHadDeleted() {

		// The loading view is hidden, the presenter's deleteHomeWork is called, and a one-button
		// alert tells the user the work was withdrawn.
		mSFLoadingView.setGone();
		this.presenter.deleteHomeWork();
		mLayerHelper.showAlert(getString(R.string.work_has_been_withdraw), SFAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Stops any voice clip started from the list, so audio does not keep playing once the
        // screen is left.
        AudioManage.getInstance().stopPlay();
    }

	@Override
	public void clickCancel(int code) {

	}

	@Override
	public void clickOk(String msg, int code) {


	}

	@Override
	public void singleOk(String msg, int code) {

		// Closing with RESULT_OK follows the single button of the withdrawn-work alert, so the
		// caller is told before this screen goes away.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void showNetBrowser(Bundle args) {

		// Null arguments are ignored and no browser is opened.
		if(GeneralUtils.isNull(args)){

			return;
		}

		startActivity(NetPhotoBrowserActivity.class, args);
	}

	@Override
	public void showGoodWorkDeleted(String fileName) {

		mLayerHelper.showToastFail(fileName);
	}

}

/*
 * Loads the classes of the signed-in parent's children from the server and shows them in the list.
 * The request runs on OkHttp's worker thread, which never touches views; it only fills clazzs and
 * posts an Event, and onEventMainThread turns that Event into the list or a state view on the UI
 * thread. Tapping a class opens its detail screen for a result, and a result code of 256 reloads
 * the list through loadData.
 */
package com.prirator.android.mt.parent.activity;

import com.prirator.android.mt.parent.activity.children.clazz.ClazzInfoActivity;

import com.prirator.android.mt.parent.activity.children.clazz.BindChildActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.parent.adapter.ClazzListAdatper;
import com.prirator.android.mt.parent.util.LoginManager;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.model.Clazz;
import com.prirator.android.mt.parent.util.LoadStateView;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @Title: ClassListActivity.java 
 * @Package com.prirator.android.mt.parent.activity 
 * @Description: 家长查看班级列表的界面
 */
public class ClassListActivity extends AbstractBaseListActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView mClazzLv;
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	/** 页面加载状态布局 */
	private LinearLayout mLoadStateLl;
	/**
	 * Passed to startActivityForResult in onItemClick and matched again in onActivityResult, so
	 * both places must use this same value.
	 */
	private final int REQUEST_CODE_QUIT_CLAZZ = 291;
	/** 日志输出标志 */
	private final String TAG = ClassListActivity.class.getSimpleName();

	/**
	 * Replaced by the network callback before it posts GET_CHILD_CLAZZ_SUCCESS, then read on the
	 * main thread by fillStudentLv and onItemClick.
	 */
	private List<Clazz> clazzs = new ArrayList<Clazz>();

	@Override
	public void createInit(Bundle savedInstanceState) {
		// initViews must run before initDatas, because loadData uses mLoadStateLl and mClazzLv,
		// which initViews looks up.
		setContentView(R.layout.activity_clazz_list);
		initViews();
		initDatas();
	}

	private void initDatas() {
		mTitleTv.setText(getName());
		loadData();
	}

	/**
	 * Shared entry for the first load, the retry taps in onClick and the reload after a class is
	 * left: it shows the loading view and hides the list until an Event arrives.
	 */
	private void loadData() {
		mLoadStateLl.addView(LoadStateView.initLoaddingView(this, mLoadStateLl));
		mLoadStateLl.setVisibility(View.VISIBLE);
		mClazzLv.setVisibility(View.GONE);
		getStudentClazz();
	}

	private void getStudentClazz() {
		// With no network no request is sent; the offline view gets this activity as its click
		// listener, so tapping it reaches onClick and retries.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			mLoadStateLl.addView(LoadStateView.addWifiOffView(this, mLoadStateLl, this));
		} else {
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
			OkHttpClientRequest.requestGet(APPConfiguration.getClazzs(), parameters, new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// Non-2xx replies go to the else branch; a 2xx reply still needs its JSON
					// "code" checked before it counts as success.
					if (response.isSuccessful()) {
						String responseString = response.body().string();
						LogUtils.LOGI(TAG, responseString);
						JSONObject object = null;
						try {
							object = JSON.parseObject(responseString);
						} catch (RuntimeException e) {
							LogUtils.LOGI(TAG, "response body is not a JSON object");
						}
						// A body that throws while parsing and one that parses to null both end in
						// the same failure event.
						if (object == null) {
							EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
							return;
						}
						int code = object.getIntValue("code");
						switch (code) {
						case 0:
							// The list is assigned before the event is posted, so the main-thread
							// handler sees the new classes when it fills the adapter.
							clazzs = JSONObject.parseArray(object.getString("value"), Clazz.class);
							EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_SUCCESS);
							break;
						case 1:
						case 10002:
							EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
							break;
						case 10005:
							// Starts a background login and also reports failure, so the user sees
							// the fail view and can retry after the login.
							LoginManager.getInstance().doBgLogin();
							EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
							break;
						case 20005:
							EventBus.getDefault().post(Event.CHILD_NULL);
							break;
						case 20016:
							EventBus.getDefault().post(Event.CHILD_NO_CLAZZ);
							break;
						default:
							EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
							break;
						}
					} else {
						// Closes the unread body so the connection is released before the failure
						// is reported.
						response.body().close();
						EventBus.getDefault().post(Event.GET_CHILD_CLAZZ_FAIL);
					}
				}
			});
		}
	}

	@Override
	public void onEventMainThread(Event event) {
		// The base class handles the event first, then this screen reacts only to the class-list
		// events.
		super.onEventMainThread(event);
		switch (event) {
		case GET_CHILD_CLAZZ_SUCCESS:
			// The list is filled before the state layout is hidden, so the loading view stays
			// until the adapter is set.
			fillStudentLv();
			mLoadStateLl.setVisibility(View.GONE);
			break;
		case GET_CHILD_CLAZZ_FAIL:
			mLoadStateLl.addView(LoadStateView.getLoadFailView(this, mLoadStateLl, this));
			break;
		case CHILD_NULL:
			mLoadStateLl.addView(LoadStateView.getInfoView(this, mLoadStateLl, "您当前孩子为空，请先绑定孩子"));
			break;
		case CHILD_NO_CLAZZ:
			mLoadStateLl.addView(LoadStateView.getInfoView(this, mLoadStateLl, "您的孩子没有班级，请先让孩子绑定班级"));
			break;
		default:
			break;
		}
	}

	private void fillStudentLv() {
		// parseArray can leave clazzs null, and then the list stays hidden.
		if (clazzs != null) {
			ClazzListAdatper adatper = new ClazzListAdatper(this, clazzs);
			mClazzLv.setVisibility(View.VISIBLE);
			mClazzLv.setAdapter(adatper);
		}
	}

	private void initViews() {
		mBackLl = (LinearLayout) findViewById(R.id.ll_back);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mLoadStateLl = (LinearLayout) findViewById(R.id.load_state_ll);
		mClazzLv = getListView();
		mClazzLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mBackLl.setOnClickListener(this);
		mClazzLv.setOnItemClickListener(this);
	}

	/**
	 * 获取ActivityName.
	 * 
	 * @return 界面名称
	 */
	@Override
	public String getName() {
		return getString(R.string.clazz_list);
	}

	@Override
	public void onClick(View v) {
		// Handles the back bar and the clicks from the state views, since LoadStateView gets this
		// activity as listener; the offline and fail views both retry through loadData.
		switch (v.getId()) {
		case R.id.join_class_btn:
			startActivity(new Intent(this, BindChildActivity.class));
			break;
		case R.id.show_class_list_ll:
			startActivity(new Intent(this, ClassListActivity.class));
			break;
		case R.id.wifi_disconnect_ll:
		case R.id.load_fail_view:
			loadData();
			break;
		case R.id.ll_back:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_QUIT_CLAZZ:
			// Any other result code leaves the current list unchanged.
			if (resultCode == 256) {
				loadData();
			}
			break;

		default:
			break;
		}
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ClazzInfoActivity.class);
		intent.putExtra("clazz", clazzs.get(position));
		startActivityForResult(intent, REQUEST_CODE_QUIT_CLAZZ);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}

/*
 * Shows one class passed in the intent and lets the parent take children out of it. quitClazz
 * finds the account's children whose clazzId equals this class code: none gives a toast, one goes
 * straight to a confirm dialog, and several open a floating picker whose onItemClick confirms the
 * chosen child. After confirmation a POST is sent off the main thread and its outcome comes back
 * as an Event. On QUIT_CLAZZ_SUCCESS the cached children are updated through the quitChildren
 * field; when no child is left in the class, the screen sets result 256 and closes.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.LoginBiz;
import com.prirator.android.mt.parent.conf.APPConfiguration;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.Clazz;
import com.prirator.android.mt.parent.model.UserExt;
import com.prirator.android.mt.parent.model.UserExt.Child;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.BombBoxAnim;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.util.PersonalView;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * @Title: ClazzInfoActivity.java 
 * @Package com.prirator.android.mt.parent.activity 
 * @Description: 班级信息界面
 */
public class ClazzInfoActivity extends AbstractBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView mSchoolTv;
	private TextView mClazzTv;
	private TextView mClazzCodeTv;
	private Button mQuitClazzBtn;
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	/**
	 * Read from the "clazz" intent extra; its class code is compared with each child's clazzId and
	 * sent as the clazzId parameter.
	 */
	private Clazz clazz;
	/** 日志输出标志 */
	private final String TAG = ClazzInfoActivity.class.getSimpleName();
	/**
	 * Has two roles: while the picker is open it holds the candidates that onItemClick indexes,
	 * and after confirmation it holds only the child being removed, which dealMemoryCache reads.
	 */
	private List<UserExt.Child> quitChildren;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_clazz_info);
		initViews();
		initDatas();
	}

	private void initViews() {
		mBackLl = (LinearLayout) findViewById(R.id.ll_back);
		mTitleTv = (TextView) this.findViewById(R.id.tv_title);
		mSchoolTv = (TextView) findViewById(R.id.school_tv);
		mClazzTv = (TextView) findViewById(R.id.clazz_name_tv);
		mClazzCodeTv = (TextView) findViewById(R.id.clazz_code_tv);
		mQuitClazzBtn = (Button) findViewById(R.id.quit_clazz_btn);
		mQuitClazzBtn.setOnClickListener(this);
		mBackLl.setOnClickListener(this);
	}

	private void initDatas() {
		mTitleTv.setText(getName());
		clazz = (Clazz) getIntent().getSerializableExtra("clazz");
		if (clazz != null) {
			mSchoolTv.setText(clazz.getSchoolName());
			mClazzCodeTv.setText(clazz.getClazzCode());
			mClazzTv.setText(clazz.getClassName());
		}
	}

	@Override
	public String getName() {
		return "班级资料";
	}

	private void back() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit_clazz_btn:
			quitClazz();
			break;
		case R.id.ll_back:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEventMainThread(Event event) {
		// The progress overlay from quitClazzToServer is hidden on every event, failures included,
		// so it never stays on screen after a reply.
		if (TurnMessageUtil.isShowing()) {
			TurnMessageUtil.hideTurnMessage();
		}
		super.onEventMainThread(event);
		switch (event) {
		case QUIT_CLAZZ_SUCCESS:
			quitClazzSuccess();
			break;

		default:
			break;
		}
	}

	/**
	 * For example, children A and B are both in this class and A leaves: dealMemoryCache clears
	 * A's class, B still matches, so temp is 1 and the screen stays. If A was the only one, temp
	 * is 0, so the screen sets result 256 and closes.
	 */
	private void quitClazzSuccess() {
		UserBase user = MTApplication.getModel().getAccount();
		if (user != null && user.getExt() != null) {
			List<Child> children = ((UserExt) user.getExt()).getChildren();
			if (children == null || children.size() == 0) {
				return;
			}
			// This must run before the count, or the child who just left would still match the
			// class code.
			children = dealMemoryCache(children);
			int temp = 0;
			for (Child child : children) {
				if (child.getClazzId() != null && !"".equals(child.getClazzId())
						&& child.getClazzId().equals(clazz.getClazzCode())) {
					temp++;
				}
			}
			if (temp > 0) {
				return;
			} else {
				setResult(256);
				back();
			}
		}
	}

	/**
	 * Changes the given Child objects in place, clearing the class of every child whose id
	 * matches a child in quitChildren. It returns the same list.
	 */
	private List<Child> dealMemoryCache(List<Child> children) {
		for (Child child : children) {
			if (child.getClazzId() != null && !"".equals(child.getClazzId())) {
				// Entries in quitChildren with a null id never match, so those children keep their
				// class.
				for (Child quitChild : quitChildren) {
					if (quitChild.getId() != null && quitChild.getId().equals(child.getId())) {
						child.setClazz(null);
						child.setClazzId(null);
					}
				}
			}
		}
		return children;
	}

	private void quitClazz() {
		// This local list is separate from the field; the field is set only when the picker opens
		// or a child is confirmed.
		List<Child> quitChildren = new ArrayList<Child>();
		UserBase user = MTApplication.getModel().getAccount();
		if (user != null && user.getExt() != null) {
			List<Child> children = ((UserExt) user.getExt()).getChildren();
			if (children == null || children.size() == 0) {
				return;
			}
			for (Child child : children) {
				if (child.getClazzId() != null && !"".equals(child.getClazzId())
						&& child.getClazzId().equals(clazz.getClazzCode())) {
					quitChildren.add(child);
				}
			}
			// The result branches on how many of the account's children are in this class: zero,
			// exactly one, or several.
			if (quitChildren.size() <= 0) {
				DialogMessage.showToast(this, "您在当前在该班级没有孩子");
			} else if (quitChildren.size() == 1) {
				makeSureQuitClazz(quitChildren.get(0));
			} else {
				chooseChildQuitClazz(quitChildren);
			}
		}
	}

	private void makeSureQuitClazz(final Child child) {
		AlertUtil.alertOKAndCancel(this, "注意", "退出班级后，您将不会再接收该孩子在当前班级的任何信息，确认退出？", "确定", "取消", true, true,
				new AlertUtil.AlertCallback() {

					@Override
					public void onOKClicked() {
						// Both steps run in this main-thread callback, so the field already holds
						// only this child before the success event, posted from the network
						// thread, can be handled.
						quitClazz(child);
						quitChildren = new ArrayList<Child>();
						quitChildren.add(child);
					}

					@Override
					public void onCancelClicked() {
					}
				}, null);
	}

	private PersonalView mFloateView;

	/**
	 * The picker rows come from the same list that is stored in the field, so a tapped row's
	 * position is also that child's index.
	 */
	private void chooseChildQuitClazz(List<Child> quitChildren) {
		// onItemClick picks the chosen child from this list
		this.quitChildren = quitChildren;
		mFloateView = (PersonalView) LayoutInflater.from(this).inflate(R.layout.clazz_choose_floate, null, false);
		ListView sameStudentLv = (ListView) mFloateView.findViewById(R.id.clazz_list_lv);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, getMapName(quitChildren), R.layout.item_clazz_name,
				new String[] { "studentName" }, new int[] { R.id.clazz_name });
		sameStudentLv.setAdapter(simpleAdapter);
		sameStudentLv.setOnItemClickListener(this);
		BombBoxAnim.getAnimDownToTop(this, mFloateView);
		// A tap on the floating view slides it back down without choosing a child.
		mFloateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BombBoxAnim.getAnimTopToDown(mFloateView);
			}
		});
		// On the 0–255 alpha scale, 100 makes the backdrop partly see-through.
		mFloateView.findViewById(R.id.choose_clazz_background).getBackground().setAlpha(100);
	}

	/**
	 * Builds one map per child under the key "studentName", in list order, which SimpleAdapter
	 * binds to the clazz_name text view.
	 */
	private List<? extends Map<String, ?>> getMapName(List<Child> quitChildren) {
		List<Map<String, String>> studentNameMaps = new ArrayList<Map<String, String>>();
		for (Child child : quitChildren) {
			Map<String, String> student = new HashMap<String, String>();
			student.put("studentName", child.getName());
			studentNameMaps.add(student);
		}
		return studentNameMaps;
	}

	/**
	 * Sends one child per request: the token, this class's code as clazzId, and that child's id as
	 * childIds.
	 */
	private void quitClazz(Child child) {
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));
		parms.add(new BasicNameValuePair("clazzId", clazz.getClazzCode()));
		parms.add(new BasicNameValuePair("childIds", child.getId()));
		quitClazzToServer(parms);
	}

	private void quitClazzToServer(List<BasicNameValuePair> parms) {
		// The overlay shown here is hidden in onEventMainThread when the success or failure event
		// arrives.
		TurnMessageUtil.showTurnMessage("正在退出班级", this);
		OkHttpClientRequest.requestPost(APPConfiguration.getQuitClazzURL(), parms, new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				EventBus.getDefault().post(Event.QUIT_CLAZZ_FAIL);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					String responseString = response.body().string();
					LogUtils.LOGI(TAG, responseString);
					JSONObject object = null;
					try {
						object = JSON.parseObject(responseString);
					} catch (RuntimeException e) {
						LogUtils.LOGI(TAG, "response body is not a JSON object");
					}
					// A parse exception and a null parse result both become QUIT_CLAZZ_FAIL.
					if (object == null) {
						EventBus.getDefault().post(Event.QUIT_CLAZZ_FAIL);
						return;
					}
					int code = object.getIntValue("code");
					switch (code) {
					case 0:
						EventBus.getDefault().post(Event.QUIT_CLAZZ_SUCCESS);
						break;
					case 10002:
						EventBus.getDefault().post(Event.QUIT_CLAZZ_FAIL);
						break;
					case 10006:
						// Code 10006 shows a toast and then reports failure like the other
						// non-zero codes.
						DialogMessage.showToast(ClazzInfoActivity.this, "参数错误");
						EventBus.getDefault().post(Event.QUIT_CLAZZ_FAIL);
						break;
					case 10005:
						// Starts a background login and also reports failure, so the quit has to
						// be confirmed again.
						LoginBiz.bgAutoLogin(ClazzInfoActivity.this);
						EventBus.getDefault().post(Event.QUIT_CLAZZ_FAIL);
						break;
					default:
						EventBus.getDefault().post(Event.QUIT_CLAZZ_FAIL);
						break;
					}
				} else {
					// Closes the unread body before the failure is reported.
					response.body().close();
					EventBus.getDefault().post(Event.QUIT_CLAZZ_FAIL);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The picker is closed first, then the child at the tapped position goes to the confirm
		// dialog.
		BombBoxAnim.getAnimTopToDown(mFloateView);
		makeSureQuitClazz(quitChildren.get(position));
	}

	@Override
	public void onBackPressed() {
		// While the picker is showing, back closes the picker and stays on this screen; otherwise
		// it closes the screen.
		if (BombBoxAnim.isView) {
			BombBoxAnim.getAnimTopToDown(mFloateView);
		} else {
			back();
		}
	}
}

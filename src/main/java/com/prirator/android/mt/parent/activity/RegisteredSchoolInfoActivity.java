/*
 * Shows one school's registration details and lets the parent open a form to update their
 * registration. On start the screen fills the school header from the launching Intent, then shows
 * a loading view and asks RegisteredSchoolInfoBiz to fetch the registration data, or shows a
 * no-network view instead. The biz replies through MyHandler, whose message code decides whether
 * the form is drawn, a failure view with retry is shown, or an empty view is shown. The status
 * views and the form container are swapped by toggling visibility, so only one of them is visible
 * at a time. Returning from the update form with the expected result reloads the data.
 */
package com.prirator.android.mt.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.parent.biz.RegisteredSchoolInfoBiz;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.view.CustomView;

import java.lang.ref.WeakReference;

/**
 * 注册信息
 * 
 */
public class RegisteredSchoolInfoActivity extends AbstractBaseSimpleActivity {
	private final String TAG = RegistedSchoolListActivity.class.getSimpleName();
	private ImageView mChooseIv;
	private TextView mSchoolNameTv;
	private TextView mSchoolCodeTv;
	private TextView mEndTimeTv;
	private LinearLayout mRegisterInfoContainer;
	private LinearLayout mLayoutContainer;
	private LinearLayout mLayoutHeaderLl;
	private RegisteredSchoolInfoBiz mRegisteredSchoolInfoBiz;

	@Override
	public void createInit(Bundle savedInstanceState) {
	}

	@Override
	public void initData() {
		// The handler holds the activity only through a WeakReference, so pending biz replies do
		// not keep a closed screen alive.
		MyHandler myHandler = new MyHandler(new WeakReference<Activity>(this));
		mRightTv.setText(R.string.update);
		// The biz must exist before the next two calls, because both of them use it.
		mRegisteredSchoolInfoBiz = new RegisteredSchoolInfoBiz(myHandler);
		// The school header is filled before the network request starts, so it stays visible
		// whatever the request returns.
		initSchoolInfo();
		initRegisterInfo();
	}
	
	/**
	 * Entry point for both the first load and every retry; a retry button or a returning form
	 * leads back here.
	 */
	private void initRegisterInfo() {
		showLoadAnimator();
		// With no network the biz is never called, so no handler message arrives and the
		// no-network view stays until its retry click.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showNetNullLayout();
		} else {
			mRegisteredSchoolInfoBiz.initRegisterInfo();
		}
	}
	
	/**
	 * Requires Intent extras that carry a School under "school" and the child id under "childId";
	 * missing extras make this method fail.
	 */
	private void initSchoolInfo(){
		Bundle datas = getIntent().getExtras();
		School school = (School)datas.getSerializable("school");
		mRegisteredSchoolInfoBiz.setIdNumber(datas.getString("childId"));
		mRegisteredSchoolInfoBiz.setmSchool(school);
		mSchoolNameTv.setText(school.getSchoolName());
		// Appends to the label text already set by the layout, so calling this twice would repeat
		// the code; initData calls it once.
		mSchoolCodeTv.setText(mSchoolCodeTv.getText() + school.formatCode());
		mEndTimeTv.setText(mEndTimeTv.getText() + school.getEndTime());
	}

	@Override
	public void rightMenuClick() {
		// Does nothing until the biz reports loaded records; a finished registration only shows a
		// toast.
		if (mRegisteredSchoolInfoBiz.isHasRecords()) {
			if (mRegisteredSchoolInfoBiz.isFinishedRegister()) {
				DialogMessage.showToast(RegisteredSchoolInfoActivity.this,
						getString(R.string.register_finished_txt));
			} else {
			Bundle data = new Bundle();
			data.putSerializable("school", mRegisteredSchoolInfoBiz.getmSchool());
			data.putSerializable("record", mRegisteredSchoolInfoBiz.getRecord());
			data.putInt("type", 261);
			// Request code 272 is the one onActivityResult checks before reloading.
			openActivityForResult(FillRegistrationActivity.class, data, 272);
			}
		}
	}

	@Override
	public int getContentView() {
		return R.layout.activity_registered_school_info;
	}

	@Override
	public void initView() {
		mChooseIv = (ImageView)findViewById(R.id.choose_iv);
		mSchoolNameTv = (TextView)findViewById(R.id.school_name_tv);
		mSchoolCodeTv = (TextView)findViewById(R.id.school_code_tv);
		mEndTimeTv = (TextView)findViewById(R.id.end_time_tv);
		mRegisterInfoContainer = (LinearLayout)findViewById(R.id.register_info_container);
		mLayoutContainer = (LinearLayout)findViewById(R.id.layout_message);
		mLayoutHeaderLl =  (LinearLayout)findViewById(R.id.layout_header_ll);
		mChooseIv.setOnClickListener(this);
	}

	@Override
	public String getName() {
		return getString(R.string.registered_info);
	}

	@Override
	public void onClick(int id) {
	}
	
	/**
	 * Clears the message container before adding the loading view, so status views never pile up.
	 */
	private void showLoadAnimator() {
		mLayoutContainer.setVisibility(View.VISIBLE);
		mRegisterInfoContainer.setVisibility(View.GONE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addLoaddingView(this, mLayoutContainer));
	}

	private void showNoDataLayout() {
		mRegisterInfoContainer.setVisibility(View.GONE);
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addDataNullView(this, mLayoutContainer,
				getString(R.string.child_no_course_info)));
	}

	private void showNetNullLayout() {
		mRegisterInfoContainer.setVisibility(View.GONE);
		mLayoutContainer.setVisibility(View.VISIBLE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addWifiOffView(this, mLayoutContainer,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						initRegisterInfo();
					}
				}));
	}

	/**
	 * Unlike the other status methods this one leaves the container's visibility as it is; it is
	 * reached from the loading state, where the container is already visible.
	 */
	private void showLoadDataFail() {
		mRegisterInfoContainer.setVisibility(View.GONE);
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(CustomView.addLoadDataFailView(this, mLayoutContainer,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initRegisterInfo();
					}
				}));
	}
	
	/**
	 * Called only once data has arrived, to put the registration form back in view.
	 */
	private void hideLayoutContainer(){
		mLayoutContainer.removeAllViews();
		mLayoutContainer.setVisibility(View.GONE);
		mRegisterInfoContainer.setVisibility(View.VISIBLE);
	}

	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code, such as a cancelled form, leaves the shown data
		// unchanged.
		if (requestCode == 272
				&& resultCode == 256) {
			initRegisterInfo();
		}
	}
	
	public static class MyHandler extends Handler {
		private WeakReference<Activity> weakReference;

		public MyHandler(WeakReference<Activity> weakReference) {
			this.weakReference = weakReference;
		}

		@Override
		public void handleMessage(Message msg) {
			Activity ref = weakReference.get();
			// Drops the message if the activity was collected or is closing, since its views are
			// no longer usable.
			if (!(ref instanceof RegisteredSchoolInfoActivity) || ref.isFinishing()) {
				return;
			}
			RegisteredSchoolInfoActivity activity = (RegisteredSchoolInfoActivity) ref;
			switch (msg.what) {
			// The container is revealed first and the biz then draws the form into it, using the
			// application context rather than the activity.
			case 256:
				activity.hideLayoutContainer();
				activity.mRegisteredSchoolInfoBiz.drawRegisterForm(activity.mRegisterInfoContainer,activity.getApplicationContext());
				break;
			case 257:
				activity.showLoadDataFail();
				break;
			case 258:
				activity.showNoDataLayout();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
    public void back() {
		super.back();
    }
}

/*
 * Shows the app logo and version, lets the user check for an upgrade or open the service protocol,
 * and opens LogActivity after a hidden tap sequence on the logo. initData creates an
 * AboutPresenter and attaches this activity as its IAboutView, so the three show methods at the
 * end are how version-check results reach the upgrade row. The temp counter is the only state kept
 * between clicks.
 */
package com.prirator.android.mt.parent.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.LogActivity;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.biz.setting.AboutPresenter;
import com.prirator.android.mt.parent.biz.setting.IAboutView;
import com.prirator.android.mt.parent.util.ActivityUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.upgrade.ApkUpgradeManager;
import com.prirator.android.mt.parent.view.NoUnderlineSpan;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity<AboutPresenter> implements View.OnClickListener,IAboutView {
	/** app的logo */
	private ImageView mLogoIv;
	/** app版本信息 */
	private TextView mAppVersionTv;

	/** 检测升级 */
	private RelativeLayout mUpgradeLl;
	
	/** 协议 */
	private LinearLayout mServerProtocolLl;

	/** 焦点web */
	private TextView mFocusTeachWebTv;
	
	/**
	 * Upgrade marker icon; only showHaveNewVersion makes it visible, and the other two result
	 * methods hide it.
	 */
	private ImageView mCheckUpgradeIv;
	
	private TextView mHaveNewVersionTv;
	
	/**
	 * Right arrow of the upgrade row; the result methods either hide it or leave it alone, and
	 * none makes it visible.
	 */
	private ImageView mRightArrow;
	/** logo连续快速点击次数 */
	private int temp = 0;
	
	@Override
	public void initViews(Context context, View parentView, Bundle savedInstanceState) {
		mLogoIv = (ImageView) findViewById(R.id.logo_iv);
		mAppVersionTv = (TextView) findViewById(R.id.app_version_tv);
		mUpgradeLl = (RelativeLayout) findViewById(R.id.app_upgrade_ll);
		mServerProtocolLl = (LinearLayout) findViewById(R.id.service_protocol_ll);
		mFocusTeachWebTv = (TextView) findViewById(R.id.focus_web_tv);
		mCheckUpgradeIv = (ImageView) findViewById(R.id.check_upgrade_iv);
		mHaveNewVersionTv = (TextView) findViewById(R.id.have_new_version_tv);
		mRightArrow = (ImageView) findViewById(R.id.right_arrow);
		NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
		// The span can only be attached when the text is Spannable; otherwise the text is left as
		// it is. It is set over the whole current text.
		if (mFocusTeachWebTv.getText() instanceof Spannable) {
			Spannable spannable = (Spannable) mFocusTeachWebTv.getText();
			spannable.setSpan(noUnderlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public void initListeners() {
		mUpgradeLl.setOnClickListener(this);
		mServerProtocolLl.setOnClickListener(this);
		mFocusTeachWebTv.setOnClickListener(this);
		mLogoIv.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Attaching right after creation gives the presenter this activity as its IAboutView for
		// later result callbacks.
		presenter = new AboutPresenter(true);
		presenter.attachView(this);

		mAppVersionTv.setText(getString(R.string.app_name) + "V2.9.0.4");
		mHeader.setActionTitle(getName());
		//检测新版本
		ApkUpgradeManager.getInstance().checkForNewVersion(false, false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_about;
	}
	@Override
	public String getName() {
		return getString(R.string.about);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.app_upgrade_ll:
			// Without a connection no check is started, and only a failure toast is shown.
			if( NetworkUtil.isNetworkConnected() ){
				ApkUpgradeManager.getInstance().checkForUpgrade();
			} else {
				mLayerHelper.showToastFail(R.string.common_toast_net_null);
			}
			break;
		case R.id.service_protocol_ll:
			startActivity(ReadProtocolActivity.class, null);
			break;
		case R.id.logo_iv:
			// Each tap that ActivityUtil.isFastClick reports as fast adds one to temp, and any
			// slower tap resets it to 0. Only the tap that brings temp to exactly 6 opens
			// LogActivity, 50 ms later. A seventh or eighth fast tap makes temp 7 or 8 and opens
			// nothing more until a slow tap resets the count.
			if (ActivityUtil.isFastClick()) {
				temp++;
				if (temp == 6) {
					mLogoIv.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							startActivity(LogActivity.class, null);
						}
					},50);
				}

			} else {
				temp = 0;
			}
			break;
		}

	}

	@Override
	public void showHaveNewVersion() {
		mCheckUpgradeIv.setVisibility(View.VISIBLE);
		mRightArrow.setVisibility(View.GONE);
		mHaveNewVersionTv.setVisibility(View.VISIBLE);
		mHaveNewVersionTv.setText(R.string.have_new_version);
	}
	@Override
	public void showIsNewVersion() {
		mCheckUpgradeIv.setVisibility(View.GONE);
		mRightArrow.setVisibility(View.GONE);
		mHaveNewVersionTv.setVisibility(View.VISIBLE);
		mHaveNewVersionTv.setText(R.string.upgrade_already_new);
	}
	@Override
	public void showCheckUpgradeFail() {
		// The icon is changed and the text made visible, but both are hidden again below. The row
		// ends with no marker and no text, and the failure shows only as a toast.
		mCheckUpgradeIv.setImageResource(R.drawable.common_bt_open_list);
		mHaveNewVersionTv.setVisibility(View.VISIBLE);
		ToastUtil.showFocusToast(this,R.string.check_upgrade_fail);
		mCheckUpgradeIv.setVisibility(View.GONE);
		mHaveNewVersionTv.setVisibility(View.GONE);
	}
}

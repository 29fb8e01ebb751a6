/*
 * Shows a list of action strings passed in "chooseActionList" and returns the one picked. An item
 * click sets RESULT_OK with the caller's own extras plus the chosen position and text, calls
 * FillRegistrationBiz.listener when it is set, and then closes. Cancel or back just closes with no
 * result set.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.CustomDialogAdapter;
import com.prirator.android.mt.parent.biz.FillRegistrationBiz;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CustomDialogActivity extends AbstractBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mLv_action;
	private CustomDialogAdapter mAdapter;
	private TextView mTv_cancel;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_custom_dialog);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mLv_action = (ListView) findViewById(R.id.lv_custom_action_show);
		mTv_cancel = (TextView) findViewById(R.id.tv_cancel);
	}

	private void initData() {
		// Without the list extra the screen closes right away, and no adapter is attached.
		if (getIntent() == null
				|| getIntent().getStringArrayListExtra("chooseActionList") == null) {
			onBackPressed();
		} else {
			// The strings are copied into a new list, so the adapter does not hold the list that
			// came from the intent.
			ArrayList<String> list = new ArrayList<String>();
			list.addAll(getIntent().getStringArrayListExtra("chooseActionList"));
			mAdapter = new CustomDialogAdapter(this, list);
			mLv_action.setAdapter(mAdapter);
		}
	}

	private void initListener() {
		mTv_cancel.setOnClickListener(this);
		mLv_action.setOnItemClickListener(this);
	}

	/**
	 * @描述: 页面name
	 */
	@Override
	public String getName() {
		return getString(R.string.custom_dialog_activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String action = (String) parent.getItemAtPosition(position);
		// A null or empty entry sets no result and notifies no listener; the screen still closes
		// below.
		if (!StringUtils.isEmpty(action)) {
			Intent intent = new Intent();
			// All extras from the launching intent are copied back, so the caller receives its own
			// values alongside the choice.
			intent.putExtras(getIntent());
			intent.putExtra("chooseActionPosition", position);
			intent.putExtra("chooseActionDetail", action);
			setResult(RESULT_OK, intent);
			// The static listener is notified as well as the activity result, and only when one
			// has been set.
			if (FillRegistrationBiz.listener != null) {
				FillRegistrationBiz.listener.onCLick(position, action);
			}
		}
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of running the base back handling.
		finish();
	}

}

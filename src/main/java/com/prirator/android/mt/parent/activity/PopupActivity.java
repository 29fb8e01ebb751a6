/*
 * Shows a two-button popup whose labels and actions depend on the integer "tag" extra. Only tag 0
 * (POPUP_GROUPINFO) is handled; it labels the buttons for clearing chat history and for
 * cancelling. A missing bundle leaves mTag at 0, so that case applies then as well. Confirm shows
 * its label in a toast; cancel shows its label and closes the popup.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;

public class PopupActivity extends AbstractBaseActivity implements View.OnClickListener, View.OnKeyListener {

	/**
	 * The only tag value handled by initData and onClick. Any other tag keeps the layout's own
	 * labels, and both buttons then do nothing.
	 */
	private final int POPUP_GROUPINFO = 0;

	private Button btn_popup_confirm, btn_popup_cancle;
	private int mTag;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_popup);
		btn_popup_confirm = (Button) findViewById(R.id.btn_popup_confirm);
		btn_popup_cancle = (Button) findViewById(R.id.btn_popup_cancle);
		initData();
		initListener();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			mTag = bundle.getInt("tag");
		}
		switch (mTag) {
		case POPUP_GROUPINFO:
			btn_popup_confirm.setText("清空聊天记录");
			btn_popup_cancle.setText("取消");
			break;
		}
	}

	private void initListener() {
		btn_popup_confirm.setOnClickListener(this);
		btn_popup_cancle.setOnClickListener(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The back key closes the popup and reports the key as consumed; other keys return false
		// so normal handling continues.
		boolean isHandled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			isHandled = true;
			break;
		default:
			break;
		}
		return isHandled;
	}

	@Override
	public void onClick(View v) {
		switch (mTag) {
		case POPUP_GROUPINFO:
		    switch (v.getId()) {
            case R.id.btn_popup_confirm:
                Toast.makeText(PopupActivity.this, btn_popup_confirm.getText().toString(),
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_popup_cancle:
                Toast.makeText(PopupActivity.this, btn_popup_cancle.getText().toString(),
                        Toast.LENGTH_SHORT).show();
                finish();

                break;
            }
			break;
		}
	}

	@Override
	public String getName() {
		return "其他";
	}
}

/*
 * Shows a confirm dialog whose title, text, button labels and callback come from the options held
 * by AlertUtil, read once in init. The tapped button is mapped to OK or cancel through isOkOnRight
 * and the matching callback runs. The options are then cleared and the screen closes with a fade.
 * The back key either closes it the same way without calling any callback or, when isOnBackExit is
 * false, is swallowed.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.util.AlertUtil;

/**
 * AlertActivity
 * 封装弹出层
 */
public class AlertActivity extends AbstractBaseActivity implements View.OnClickListener {
	/**
	 * Fetched from AlertUtil in init and cleared on every close path, so it is only used while
	 * this screen is open.
	 */
	private AlertUtil.AlertOptions options;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_dialog_confirm);
		init();
	}

	@Override
	public void onClick(View v) {
		// The single button has its own id and falls to default, keeping this true, so it always
		// fires the OK callback.
		boolean isOkClick = true;// 确认点击标志，默认触发确认操作
		switch (v.getId()) {
		case R.id.dialog_confirm_action_left:
			// Example: with OK on the right, a left tap gives false and runs onCancelClicked; with
			// OK on the left it gives true and runs onOKClicked.
			isOkClick = options.isOkOnRight() ? false : true;// 左侧被点击，若确认按钮在右侧则为取消操作
			break;
		case R.id.dialog_confirm_action_right:
			isOkClick = options.isOkOnRight();// 右侧被点击，若确认按钮在右侧则为确认操作
			break;
		default:
			break;
		}

		// The finally block runs even when the catch returns. Options are cleared and the screen
		// closes whether the callback succeeds or throws, and any throw is logged.
		try {
			if (isOkClick) {
				options.getCallback().onOKClicked();
			} else {
				options.getCallback().onCancelClicked();
			}
		} catch (Throwable e) {
			Log.e("AlertActivity", "Alert callback failed", e);
			return;
		} finally {
			// 释放资源
			options.clear();
			finish();
			overridePendingTransition(0, R.anim.activity_fade_out);
		}
	}

	private void init() {
		View layout = findViewById(R.id.dialog_confirm_layout);
		TextView title = (TextView) findViewById(R.id.dialog_confirm_title);
		View multiAction = findViewById(R.id.dialog_confirm_action_layout);
		TextView singleAction = (TextView) findViewById(R.id.dialog_confirm_action_single);
		TextView rightAction = (TextView) findViewById(R.id.dialog_confirm_action_right);
		TextView leftAction = (TextView) findViewById(R.id.dialog_confirm_action_left);
		TextView content = (TextView) findViewById(R.id.dialog_confirm_content);

		options = AlertUtil.getOptions();
		// Alpha 100 out of 255 makes the backdrop behind the dialog partly see-through.
		layout.getBackground().setAlpha(100);

		if (options.isSingleAction()) {
			multiAction.setVisibility(View.GONE);
			singleAction.setVisibility(View.VISIBLE);
		} else {
			multiAction.setVisibility(View.VISIBLE);
			singleAction.setVisibility(View.GONE);
		}
		rightAction.setOnClickListener(this);
		leftAction.setOnClickListener(this);
		singleAction.setOnClickListener(this);

		title.setText(options.getTitle());
		singleAction.setText(options.getOkText());

		leftAction.setText(options.isOkOnRight() ? options.getCancelText() : options.getOkText());
		rightAction.setText(options.isOkOnRight() ? options.getOkText() : options.getCancelText());
		// The body text stays hidden unless it is non-null and non-empty, and the options' content
		// is set back to null right after it is shown.
		if (options.getContent() != null && !"".equals(options.getContent())) {
			content.setVisibility(View.VISIBLE);
			content.setText(options.getContent());
			options.setContent(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without finishing keeps the dialog open and skips the super call.
			if (!options.isOnBackExit())
				return false;// 阻止系统执行返回键操作
			// 退出置处理
			options.clear();
			finish();
			overridePendingTransition(0, R.anim.activity_fade_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getName() {
		return "弹出层";
	}
}

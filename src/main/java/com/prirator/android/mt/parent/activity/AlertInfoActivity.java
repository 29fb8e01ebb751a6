/*
 * Shows a questionnaire-style dialog built from the options held by AlertInfoUtil: a title, a
 * subtitle, up to three content lines and either one button or an OK/cancel pair. A tap is
 * resolved to OK or cancel through isOkOnRight and the matching callback runs. The options are
 * then cleared and the screen closes with the dialog_activity_close animation. The back key closes
 * the same way without any callback, unless isOnBackExit is false, in which case it is swallowed.
 * The options object is read once in init and relied on by both the click and key handlers.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.util.AlertInfoUtil;

/**
 * AlertInfoActivity
 * 问卷调查封装弹出层
 */
public class AlertInfoActivity extends AbstractBaseActivity implements View.OnClickListener {
	private AlertInfoUtil.AlertInfoOptions options;

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_questionnaire_dialog_commit);
		init();
	}

	@Override
	public void onClick(View v) {
		// The single button's id falls through to default, so it keeps this true and always runs
		// the OK callback.
		boolean isOkClick = true;// 确认点击标志，默认触发确认操作
		switch (v.getId()) {
		case R.id.dialog_confirm_action_left:
			// Example: OK on the right plus a left tap gives false, so onCancelClicked runs; with
			// OK on the left, the left tap counts as OK.
			isOkClick = options.isOkOnRight() ? false : true;// 左侧被点击，若确认按钮在右侧则为取消操作
			break;
		case R.id.dialog_confirm_action_right:
			isOkClick = options.isOkOnRight();// 右侧被点击，若确认按钮在右侧则为确认操作
			break;
		default:
			break;
		}

		// The finally block runs even when the catch returns. Options are cleared and the screen
		// closes with the dialog_activity_close animation whether or not the callback throws, and
		// any throw is logged.
		try {
			if (isOkClick) {
				options.getCallback().onOKClicked();
			} else {
				options.getCallback().onCancelClicked();
			}
		} catch (Throwable e) {
			Log.e("AlertInfoActivity", "Dialog callback failed", e);
			return;
		} finally {
			// 释放资源
			options.clear();
			finish();
			overridePendingTransition(0, R.anim.dialog_activity_close);
		}
	}

	private void init() {
		View layout = findViewById(R.id.dialog_confirm_layout);
		TextView title = (TextView) findViewById(R.id.dialog_confirm_title);
		TextView subtitle = (TextView) findViewById(R.id.dialog_confirm_subtitle);
		TextView firstLine = (TextView) findViewById(R.id.dialog_confirm_content_first_line);
		TextView secondLine = (TextView) findViewById(R.id.dialog_confirm_content_second_line);
		TextView thirdLine = (TextView) findViewById(R.id.dialog_confirm_content_third_line);
		TextView singleAction = (TextView) findViewById(R.id.dialog_confirm_action_single);
		View multiAction = findViewById(R.id.dialog_confirm_action_layout);
		TextView rightAction = (TextView) findViewById(R.id.dialog_confirm_action_right);
		TextView leftAction = (TextView) findViewById(R.id.dialog_confirm_action_left);

		options = AlertInfoUtil.getOptions();
		// Alpha 100 out of 255 leaves the background partly transparent.
		layout.getBackground().setAlpha(100);

		// Only one button group is visible at a time, but all three buttons get listeners
		// regardless.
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
		// The subtitle is set even when empty, unlike the three content lines below, which are
		// hidden in that case.
		subtitle.setText(options.getSubtitle());
		// Each content line is hidden when its text is null or empty and filled otherwise, so a
		// dialog with only a first line hides the second and third views.
		if (options.getFirstLine() != null && !options.getFirstLine().equals("")) {
			firstLine.setText(options.getFirstLine());
		} else {
			firstLine.setVisibility(View.GONE);
		}
		if (options.getSecondLine() != null && !options.getSecondLine().equals("")) {
			secondLine.setText(options.getSecondLine());
		} else {
			secondLine.setVisibility(View.GONE);
		}
		if (options.getThirdLine() != null && !options.getThirdLine().equals("")) {
			thirdLine.setText(options.getThirdLine());
		} else {
			thirdLine.setVisibility(View.GONE);
		}
		singleAction.setText(options.getOkText());

		leftAction.setText(options.isOkOnRight() ? options.getCancelText() : options.getOkText());
		rightAction.setText(options.isOkOnRight() ? options.getOkText() : options.getCancelText());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false here leaves the dialog open and skips both the clear and the super
			// call.
			if (!options.isOnBackExit())
				return false;// 阻止系统执行返回键操作
			// 退出置处理
			options.clear();
			finish();
			overridePendingTransition(0, R.anim.dialog_activity_close);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getName() {
		return "弹出层";
	}
}
